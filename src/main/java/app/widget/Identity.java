/*
 * Immutable value pairing a notification id with an OS event id and a pending flag, whose equality
 * and hashing cover all three fields, so two instances differing only in pending are distinct
 * keys.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

import util.HashUtils;

public final class Identity {
    public final String notificationId;
    public final String osEventId;
    public final boolean pending;

    /**
     * Both ids must be non-null; a null throws from the Intrinsics check before any field is set.
     */
    public Identity(String notificationId, String osEventId, boolean pending) {
        Intrinsics.checkNotNullParameter(notificationId, "notificationId");
        Intrinsics.checkNotNullParameter(osEventId, "osEventId");
        this.notificationId = notificationId;
        this.osEventId = osEventId;
        this.pending = pending;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Identity)) {
            return false;
        }
        Identity identity = (Identity) obj;
        if (!Intrinsics.areEqual(this.notificationId, identity.notificationId) || !Intrinsics.areEqual(this.osEventId, identity.osEventId) || this.pending != identity.pending) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the same three fields that equals compares, so equal instances get equal hashes.
        return Boolean.hashCode(this.pending) + HashUtils.combineHash(this.notificationId.hashCode() * 31, 31, this.osEventId);
    }

    @Override
    public final String toString() {
        return "Identity(notificationId=" + this.notificationId + ", osEventId=" + this.osEventId + ", pending=" + this.pending + ")";
    }
}
