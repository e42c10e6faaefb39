/*
 * Holds two helpers. onError logs a camera ID flow error and forwards it to the FlowMonitor only
 * while the monitor's AtomicBoolean flag is set. readPreferences builds a new preference map from
 * the given preferences plus the SharedPreferences entries they lack, taking only entries of
 * recognised types.
 */
package ixvonor

import A1.FlowMonitor
import android.content.SharedPreferences
import android.util.Log
import c1.PrefsSource
import preferencestore.MutablePreferences
import preferencestore.PreferenceKey
import k4.PreferenceKeys
import java.util.concurrent.atomic.AtomicBoolean

class IxvoNorCollector(
    monitor: FlowMonitor
) {
    private val monitor = monitor

    suspend fun onError(throwable: Throwable) {
        Log.e("IxvoNorSrc", "Error in camera ID flow collection.", throwable)
        if ((monitor.monitoring as AtomicBoolean).get()) {
            monitor.reportError(null, throwable)
        } else {
            Log.d("IxvoNorSrc", "Ignoring error because monitoring is stopped.")
        }
    }

    suspend fun readPreferences(
        source: PrefsSource,
        preferences: MutablePreferences
    ): MutablePreferences {
        // Keys already in the incoming preferences win; SharedPreferences only fills in the gaps.
        val keys = preferences.asMap().keys.map { it.name }

        val sharedPreferences: SharedPreferences = source.prefs
        val allPrefs: MutableMap<String, Any?> = mutableMapOf()
        sharedPreferences.all.forEach { (key, value) ->
            if (source.allowedKeys?.contains(key) != false) {
                allPrefs[key] = value.let {
                    if (it is Set<*>) {
                        // Set values are put into a new set, so the result does not hold the set
                        // returned by SharedPreferences.
                        it.toSet()
                    } else {
                        it
                    }
                }
            }
        }

        val missingPrefs = allPrefs.filterKeys { !keys.contains(it) }.toMutableMap()

        val mutablePreferences = MutablePreferences(preferences.asMap().toMutableMap(), false)
        // Values that are not Boolean, Float, Int, Long, String or Set are dropped without notice;
        // a Set is stored as a string set.
        missingPrefs.forEach { (key, value) ->
            when (value) {
                is Boolean -> mutablePreferences.set(PreferenceKeys.booleanKey(key), value)
                is Float -> mutablePreferences.set(PreferenceKey<Float>(key), value)
                is Int -> mutablePreferences.set(PreferenceKey<Int>(key), value)
                is Long -> mutablePreferences.set(PreferenceKeys.longKey(key), value)
                is String -> mutablePreferences.set(PreferenceKeys.stringKey(key), value)
                is Set<*> -> mutablePreferences.set(PreferenceKeys.stringSetKey(key), value as Set<String>)
            }
        }

        return MutablePreferences(mutablePreferences.asMap().toMutableMap(), true)
    }
}
