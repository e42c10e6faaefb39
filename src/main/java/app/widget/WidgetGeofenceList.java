/*
 * Holds a fetched set of geofence branches together with card ids, an optional owner id, and fetch
 * and expiry times in milliseconds. Equality and hashing span every field, so two lists with the
 * same branches but different fetch times are unequal.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class WidgetGeofenceList {
    public final List<WidgetGeofenceBranch> branches;
    public final List<String> cardIds;
    public final String ownerAuthUserId;
    public final long expiresAtMillis;
    /**
     * fetchedAtMillis is compared last in equals and added last in hashCode, with no further
     * multiply.
     */
    public final long fetchedAtMillis;

    public WidgetGeofenceList(long expiresAtMillis, List<WidgetGeofenceBranch> branches, String ownerAuthUserId,
                              List<String> cardIds, long fetchedAtMillis) {
        this.expiresAtMillis = expiresAtMillis;
        this.branches = branches;
        this.ownerAuthUserId = ownerAuthUserId;
        this.cardIds = cardIds;
        this.fetchedAtMillis = fetchedAtMillis;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetGeofenceList)) {
            return false;
        }
        WidgetGeofenceList other = (WidgetGeofenceList) o;
        if (expiresAtMillis != other.expiresAtMillis) {
            return false;
        }
        // Branch lists compare element by element, in order, through WidgetGeofenceBranch.equals.
        if (!Intrinsics.areEqual(branches, other.branches)) {
            return false;
        }
        if (!Intrinsics.areEqual(ownerAuthUserId, other.ownerAuthUserId)) {
            return false;
        }
        if (!Intrinsics.areEqual(cardIds, other.cardIds)) {
            return false;
        }
        return fetchedAtMillis == other.fetchedAtMillis;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode XORs the high and low 32 bits together, so times that differ only in the
        // upper half still change the hash.
        int result = Long.hashCode(expiresAtMillis) * 31;
        int withBranches = (branches.hashCode() + result) * 31;
        // Only ownerAuthUserId is null-checked; branches and cardIds must be non-null or hashCode
        // throws.
        int withOwner = (withBranches + (ownerAuthUserId == null ? 0 : ownerAuthUserId.hashCode())) * 31;
        int withCardIds = (cardIds.hashCode() + withOwner) * 31;
        return Long.hashCode(fetchedAtMillis) + withCardIds;
    }

    @Override
    public final String toString() {
        return "PelsatecWidgetGeofenceList(expiresAtMillis=" + expiresAtMillis + ", branches=" + branches
                + ", ownerAuthUserId=" + ownerAuthUserId + ", cardIds=" + cardIds + ", fetchedAtMillis="
                + fetchedAtMillis + ")";
    }
}
