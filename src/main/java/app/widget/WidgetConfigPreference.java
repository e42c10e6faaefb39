/*
 * Bundles a stored widget configuration record: a required storage key, an encrypted string, its
 * parsed JSON form and an optional owner id. Equality and hashing use all four values.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

import m4.s2_2;

import org.json.JSONObject;

public final class WidgetConfigPreference {
    public final String storageKey;
    public final String encryptedValue;
    public final JSONObject config;
    public final String ownerAuthUserId;

    public WidgetConfigPreference(String storageKey, String encryptedValue, JSONObject config,
                                  String ownerAuthUserId) {
        // Only storageKey is checked for null. The other three may be null, and hashCode relies on
        // storageKey being non-null.
        Intrinsics.checkNotNullParameter(storageKey, "storageKey");
        this.storageKey = storageKey;
        this.encryptedValue = encryptedValue;
        this.config = config;
        this.ownerAuthUserId = ownerAuthUserId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetConfigPreference)) {
            return false;
        }
        WidgetConfigPreference other = (WidgetConfigPreference) o;
        if (!Intrinsics.areEqual(storageKey, other.storageKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(encryptedValue, other.encryptedValue)) {
            return false;
        }
        // org.json.JSONObject does not override equals or hashCode. Two configs therefore match
        // only when both refer to the same object or both are null, even if their contents are
        // identical.
        if (!Intrinsics.areEqual(config, other.config)) {
            return false;
        }
        if (!Intrinsics.areEqual(ownerAuthUserId, other.ownerAuthUserId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = s2_2.b(storageKey.hashCode() * 31, 31, encryptedValue);
        // A null config or owner hashes as 0, as equals allows both to be null.
        int withConfig = ((config == null ? 0 : config.hashCode()) + result) * 31;
        return (ownerAuthUserId == null ? 0 : ownerAuthUserId.hashCode()) + withConfig;
    }

    @Override
    public final String toString() {
        return C.o_2.p("PelsatecWidgetConfigPreference(storageKey=", storageKey, ", encryptedValue=",
                encryptedValue, ", config=").append(config).append(", ownerAuthUserId=").append(ownerAuthUserId)
                .append(")").toString();
    }
}
