// Compile stand-in for DataStore's booleanKey/longKey/stringKey/stringSetKey (library fragment, no job).
package k4;

import preferencestore.PreferenceKey;

/**
 * Each key builder returns null here, while DataStore returns a key of that name.
 */
public final class PreferenceKeys {
    public static PreferenceKey<Boolean> booleanKey(String name) { return null; }

    public static PreferenceKey<Long> longKey(String name) { return null; }

    public static PreferenceKey<String> stringKey(String name) { return null; }

    public static PreferenceKey<java.util.Set<String>> stringSetKey(String name) { return null; }
}
