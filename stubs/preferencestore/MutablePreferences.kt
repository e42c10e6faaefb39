// Compile stand-in for DataStore's MutablePreferences (library fragment, no job).
package preferencestore

class MutablePreferences(map: MutableMap<PreferenceKey<*>, Any?>, startFrozen: Boolean) {
    val frozen = Flag()

    fun asMap(): Map<PreferenceKey<*>, Any?> = emptyMap()

    operator fun <T> set(key: PreferenceKey<T>, value: T) {}

    class Flag { val value: Any? = null }
}
