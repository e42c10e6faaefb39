/*
 * Runs the read action on a new MutablePreferences with its own map copy and returns that copy, so
 * the caller's map is left unchanged.
 */
package preferencestore

class PreferencesReadCoroutine(
    val initialReadAction: suspend (MutablePreferences) -> Unit
) {
    suspend fun readPreferences(preferences: MutablePreferences): MutablePreferences {
        val copy = MutablePreferences(preferences.asMap().toMutableMap(), false)
        initialReadAction(copy)
        return copy
    }
}
