package util;

/**
 * Helpers behind the generated equals and hashCode of the app's value classes, plus the
 * concatenated preference key they share.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /**
     * Null-safe equality: two nulls are equal, and otherwise the first value's equals decides.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * A null value hashes to 0.
     */
    public static int hashCodeOf(Object value) {
        return value == null ? 0 : value.hashCode();
    }

    /**
     * One step of a data-class hash: adds the value's hash to the running hash, then multiplies,
     * so combineHash(a * 31, 31, b) continues the chain a, b.
     */
    public static int combineHash(int hash, int multiplier, String value) {
        return (hash + value.hashCode()) * multiplier;
    }

    /**
     * Plain concatenation, for example ("flutter.", "pelsatec.widget_payload.", id).
     */
    public static String prefixedKey(String prefix, String type, String id) {
        return prefix + type + id;
    }
}
