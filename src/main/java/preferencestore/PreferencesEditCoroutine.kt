package preferencestore

import java.util.concurrent.atomic.AtomicBoolean

class PreferencesEditCoroutine(
    val transform: suspend (MutablePreferences) -> MutablePreferences
) {
    suspend fun edit(current: MutablePreferences): MutablePreferences {
        val transformed = transform(current)
        // Freeze the result so it can no longer be modified.
        (transformed.frozen.value as AtomicBoolean).set(true)
        return transformed
    }
}
