// Compile stand-in for camera-pipe integration's camera-presence monitor (library fragment, no job).
package A1

class FlowMonitor {
    val monitoring: Any? = null

    suspend fun reportError(source: Any?, error: Throwable) {}
}
