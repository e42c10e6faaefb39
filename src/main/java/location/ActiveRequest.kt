package location

import android.os.SystemClock
import com.google.android.gms.tasks.CancellationTokenSource
import io.flutter.plugin.common.MethodChannel

/**
 * One running currentPosition call, registered under its requestId until finishRequest answers
 * it. startedAtMillis (elapsed realtime at creation) is the base of the remaining budget and of
 * the diagnostics' elapsed times; timeout is the posted deadline runnable, and cancellation stops
 * the location request when the call finishes any other way.
 */
class ActiveRequest(
    val requestId: String,
    val result: MethodChannel.Result,
    val diagnostics: Boolean
) {
    val startedAtMillis: Long = SystemClock.elapsedRealtime()
    var timeout: Runnable? = null
    val cancellation = CancellationTokenSource()
}
