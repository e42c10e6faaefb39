// Compile stand-in for DataStore's Preferences.Key (library fragment, no job).
package preferencestore

class PreferenceKey<T>(val name: String)
