// Compile stand-in for DataStore SharedPreferencesMigration's source (library fragment, no job).
package c1;

public class PrefsSource {
    public android.content.SharedPreferences prefs;
    public java.util.Set<String> allowedKeys;
}
