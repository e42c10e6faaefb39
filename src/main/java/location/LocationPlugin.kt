/*
 * Serves location calls from a Flutter method channel on Android: one-shot current-position
 * requests, permission queries, a background-permission request flow and shortcuts into system
 * settings. A position request is validated, registered in activeRequests under its id, checked
 * for location service, Play services and permission, then handed to a fused-location client while
 * a main-thread timeout races it. finishRequest is the one exit for every request: it removes the
 * entry, stops the other racers and answers the Result. Activity lifecycle callbacks and plugin
 * detach events track whether the bound activity is resumed, and they cancel all active requests
 * when it pauses, stops or goes away. The background-permission flow holds a single pending Result
 * across one or two permission dialogs until onRequestPermissionsResult or a detach answers it.
 */
package location

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.WorkSource
import android.provider.Settings
import com.google.android.gms.common.api.ApiException
import api.ApiOptions
import api.ApiSettings
import checks.Preconditions
import fusedlocation.FusedLocationClient
import locationrequest.CurrentLocationRequest
import locationrequest.Priority
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import permissions.PermissionCompat
import playservices.GoogleApiAvailability
import playservices.PlayServicesVersion
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class LocationPlugin: FlutterPlugin, ActivityAware, MethodCallHandler,
    Application.ActivityLifecycleCallbacks, RequestPermissionsResultListener {
    private var channel: MethodChannel? = null
    private var context: Context? = null
    private var application: Application? = null
    private var activity: Activity? = null
    /**
     * Gates position requests, the background-permission request and settings launches; it is set
     * true only by onActivityResumed for the bound activity or by window focus at attach time.
     */
    private var activityResumed = false
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * At most one background-permission flow runs at a time; while this is non-null, further
     * requests are rejected with location_cancelled.
     */
    private var pendingPermissionResult: Result? = null
    /**
     * Set when the activity pauses during a permission dialog, so a later denial answers false
     * instead of the location_permission_denied_forever error.
     */
    private var pausedDuringPermissionRequest = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by the caller's requestId; finishRequest compares by identity, so a stale object with
     * a reused id cannot finish the newer entry.
     */
    private val activeRequests = mutableMapOf<String, ActiveRequest>()

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        context = binding.applicationContext
        // If the context is not an Application, no lifecycle callbacks are registered, and
        // activityResumed then changes only through activity attach and detach.
        application = context as? Application
        application?.registerActivityLifecycleCallbacks(this)
        channel = MethodChannel(binding.binaryMessenger, "exampleapp/location_sdk/current")
            .also { it.setMethodCallHandler(this) }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "currentPosition" -> {
                val requestId = call.argument<String>("requestId")
                // Any numeric argument is accepted and truncated, e.g. 1500.7 becomes 1500.
                val durationMilliseconds = (call.argument<Number>("durationMillis"))?.toLong()
                val maxUpdateAgeMilliseconds =
                    (call.argument<Number>("maxUpdateAgeMillis"))?.toLong() ?: 0L
                // Fused location priorities: 100 high accuracy, 102 balanced power, 104 low power
                val priority = when (call.argument<String>("accuracy")) {
                    "best" -> 100
                    "high" -> 100
                    "medium" -> 102
                    "low" -> 104
                    else -> null
                }
                // All bad input shares one error code: the id must be 1 to 20 ASCII digits ("42"
                // passes, "-1" and "" fail), the duration must be 1..60000 inclusive, the max age
                // 0..60000 (0 when absent), and an unknown accuracy leaves priority null.
                if (
                    requestId == null ||
                    !requestId.matches(Regex("^[0-9]{1,20}$")) ||
                    durationMilliseconds == null || durationMilliseconds !in 1..60000 ||
                    maxUpdateAgeMilliseconds !in 0..60000 || priority == null
                ) {
                    result.error("location_invalid_deadline", "Invalid location request.", null)
                    return
                }
                // A duplicate id is rejected without touching the request already running under
                // it.
                if (activeRequests.containsKey(requestId)) {
                    result.error("location_request_duplicate", "Location request already active.", null)
                    return
                }
                val currentContext = context
                val foregroundActivity = activity
                // Requests start only while the bound activity is resumed, because a pause later
                // cancels them anyway.
                if (
                    currentContext == null || foregroundActivity == null || !activityResumed
                ) {
                    result.error("location_cancelled", "Foreground activity required.", null)
                    return
                }
                // Registered before any check, so every exit below goes through finishRequest and
                // the Result is answered exactly once.
                val activeRequest = ActiveRequest(
                    requestId,
                    result,
                    call.argument<Boolean>("diagnostics") == true
                ).also {
                    activeRequests[requestId] = it
                }
                try {
                    sendDiagnostic(activeRequest, "service", "pending")
                    val locationManager =
                        currentContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // Before Android P, location counts as enabled when either the GPS or the
                    // network provider is on.
                    val locationServiceEnabled =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            locationManager.isLocationEnabled
                        else locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    if (!locationServiceEnabled) {
                        sendDiagnostic(activeRequest, "service", "failure")
                        finishRequest(activeRequest, "location_service_off")
                        return
                    }
                    val googlePlay =
                        GoogleApiAvailability.INSTANCE.isGooglePlayServicesAvailable(
                            currentContext,
                            PlayServicesVersion.VERSION_CODE
                        )
                    // 0 means the services are available
                    if (googlePlay != 0) {
                        sendDiagnostic(activeRequest, "service", "failure")
                        finishRequest(activeRequest, "location_service_disabled")
                        return
                    }
                    sendDiagnostic(activeRequest, "service", "success")
                    sendDiagnostic(activeRequest, "permission", "pending")
                    val precise = PermissionCompat.checkSelfPermission(
                        currentContext,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    val approximate = PermissionCompat.checkSelfPermission(
                        currentContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    // Either grant is enough; only when both fine and coarse are missing does the
                    // request fail.
                    if (
                        precise != PackageManager.PERMISSION_GRANTED
                        && approximate != PackageManager.PERMISSION_GRANTED
                    ) {
                        sendDiagnostic(activeRequest, "permission", "failure")
                        finishRequest(activeRequest, "location_permission_denied")
                        return
                    }
                    sendDiagnostic(activeRequest, "permission", "success")
                    // Time already spent on the checks is taken from the caller's budget, e.g.
                    // durationMillis 5000 with 30 ms passed since startedAtMillis leaves 4970 ms
                    // for both the request and the timeout.
                    val remainingMilliseconds =
                        durationMilliseconds -
                                (SystemClock.elapsedRealtime() - activeRequest.startedAtMillis)
                    if (remainingMilliseconds <= 0L) {
                        finishRequest(activeRequest, "location_timeout")
                        return
                    }
                    // These repeat earlier validation against the library's own rules; anything
                    // thrown here lands in the catch below and is mapped by mapErrorCode.
                    Priority.validate(priority)
                    Preconditions.checkArgument(
                        "maxUpdateAgeMillis must be greater than or equal to 0",
                        maxUpdateAgeMilliseconds >= 0L
                    )
                    Preconditions.checkArgument(
                        "durationMillis must be greater than 0",
                        remainingMilliseconds > 0L
                    )
                    val request = CurrentLocationRequest(
                        maxUpdateAgeMilliseconds, 0, priority, remainingMilliseconds,
                        false, 0, WorkSource(null), null
                    )
                    // The timeout and the location task race; whichever reaches finishRequest
                    // first wins, and finishRequest then removes this runnable and cancels the
                    // task's token.
                    activeRequest.timeout = Runnable {
                        finishRequest(
                            activeRequest,
                            "location_timeout"
                        )
                    }
                    mainHandler.postDelayed(
                        activeRequest.timeout!!,
                        remainingMilliseconds
                    )
                    sendDiagnostic(activeRequest, "position", "pending")
                    // A delivered location or a failure finishes the request here. If nothing
                    // arrives, the posted timeout does.
                    FusedLocationClient(
                        currentContext,
                        null,
                        FusedLocationClient.API,
                        ApiOptions.NO_OPTIONS,
                        ApiSettings.DEFAULT
                    )
                        .getCurrentLocation(request, activeRequest.cancellation.token)
                        .addOnSuccessListener { location ->
                            finishRequest(
                                activeRequest,
                                location = location
                            )
                        }
                        .addOnFailureListener { error ->
                            finishRequest(activeRequest, mapErrorCode(error))
                        }
                } catch (error: Exception) {
                    // Covers synchronous failures from service lookup, permission checks and
                    // request building; if the timeout was already posted, finishRequest removes
                    // it.
                    finishRequest(activeRequest, mapErrorCode(error))
                }
            }
            "cancel" -> {
                (call.argument<String>("requestId"))?.let(activeRequests::get)
                    ?.let { finishRequest(it, "location_cancelled") }
                result.success(null)
            }
            "permissionDetails" -> result.success(mapOf(
                "precise" to hasPermission(Manifest.permission.ACCESS_FINE_LOCATION),
                "background" to (
                        (
                                hasPermission(
                                    Manifest.permission.ACCESS_FINE_LOCATION
                                ) ||
                                        hasPermission(
                                            Manifest.permission.ACCESS_COARSE_LOCATION
                                        )
                                ) &&
                                (
                                        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                                                hasPermission(
                                                    Manifest.permission
                                                        .ACCESS_BACKGROUND_LOCATION
                                                )
                                        )
                        )
            ))
            "backgroundPermission" -> result.success(hasBackgroundLocation())
            "requestBackgroundPermission" -> {
                // With background access already held, or with no foreground grant at all, the
                // current state is answered without a dialog; with only coarse granted the flow
                // starts and first asks for fine.
                val requestActivity = activity
                if (
                    hasBackgroundLocation() || !(
                            hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
                                    hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                            )
                ) result.success(hasBackgroundLocation())
                else if (
                    requestActivity == null || !activityResumed ||
                    pendingPermissionResult != null
                ) result.error("location_cancelled", "Foreground activity required.", null)
                else {
                    // Stored before the dialog so onRequestPermissionsResult can answer this call.
                    pendingPermissionResult = result
                    requestBackgroundPermission(requestActivity)
                }
            }
            "openPermissionSettings" -> openSettings(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context?.packageName, null)
                ), result
            )
            "openServiceSettings" -> openSettings(
                Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS
                ), result
            )
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Activity teardown runs first, while the channel still exists, so cancelled requests can
        // still send diagnostics.
        onDetachedFromActivity()
        application?.unregisterActivityLifecycleCallbacks(this)
        application = null
        channel?.setMethodCallHandler(null)
        channel = null
        context = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // Window focus serves as the initial resumed state, since a resume callback may already
        // have passed before attachment.
        activityResumed = binding.activity.hasWindowFocus()
        activityBinding = binding
        binding.addRequestPermissionsResultListener(this)
    }

    /**
     * A configuration change is treated as a full detach, cancelling active requests and answering
     * any pending permission call.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        activityResumed = false
        // The values are copied because finishRequest removes entries from the map during the
        // loop.
        activeRequests.values.toList().forEach {
            finishRequest(it, "location_cancelled")
        }
        activityBinding?.removeRequestPermissionsResultListener(this)
        activityBinding = null
        // A permission flow cut short by detach is answered with the grant state at this moment.
        pendingPermissionResult?.success(hasBackgroundLocation())
        pendingPermissionResult = null
        activity = null
    }

    override fun onActivityResumed(activity: Activity) {
        // Callbacks for other activities in the application are ignored.
        if (activity == this.activity) activityResumed = true
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity == this.activity) {
            activityResumed = false
            if (pendingPermissionResult != null) pausedDuringPermissionRequest = true
            // Leaving the foreground cancels every active position request with
            // location_cancelled.
            activeRequests.values.toList().forEach {
                finishRequest(it, "location_cancelled")
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity == this.activity) onDetachedFromActivity()
    }

    /**
     * A stop is handled like a pause, so requests are cancelled even if the pause callback was
     * missed.
     */
    override fun onActivityStopped(activity: Activity) {
        if (activity == this.activity) onActivityPaused(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ): Boolean {
        // Returning false for other codes leaves those results to other listeners; with no pending
        // Result the event is still consumed.
        if (requestCode != BACKGROUND_REQUEST_CODE && requestCode != PRECISE_LOCATION_REQUEST_CODE) return false
        val result = pendingPermissionResult ?: return true
        val requestActivity = activity
        // If background access is now complete, the flow ends with true whichever dialog returned.
        if (hasBackgroundLocation()) {
            pendingPermissionResult = null
            result.success(true)
            return true
        }
        // After the fine dialog grants fine, a second dialog asks for background; after the
        // background dialog, a grant of background without fine loops back and asks for fine.
        if (
            hasPermission(
                if (requestCode == PRECISE_LOCATION_REQUEST_CODE)
                    Manifest.permission.ACCESS_FINE_LOCATION
                else Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) && requestActivity != null
        ) {
            requestBackgroundPermission(requestActivity)
            return true
        }
        // Any other outcome ends the flow: false if the activity paused during the dialog,
        // otherwise the denied-forever error.
        pendingPermissionResult = null
        if (pausedDuringPermissionRequest) result.success(false)
        else result.error(
            "location_permission_denied_forever",
            "Android no longer asks for this location access.", null
        )
        return true
    }

    private fun finishRequest(
        request: ActiveRequest,
        errorCode: String? = null,
        location: Location? = null
    ) {
        // Only the request currently registered under its id may finish. A late timeout, location
        // callback or catch after cancellation finds it gone and returns, so each Result is
        // answered exactly once.
        if (activeRequests[request.requestId] !== request) return
        activeRequests.remove(request.requestId)
        // Stopping the timeout and cancelling the token keep the losing path from doing further
        // work; the identity check above already makes any late call a no-op.
        request.timeout?.let(mainHandler::removeCallbacks)
        request.cancellation.cancel()
        sendDiagnostic(request, "cancel", "success")
        if (errorCode != null) {
            sendDiagnostic(
                request,
                "position",
                if (errorCode == "location_cancelled") "cancelled" else "failure"
            )
            request.result.error(errorCode, "Location request did not complete.", null)
        } else if (location?.hasAccuracy() == true) {
            sendDiagnostic(request, "position", "success")
            // Android S added isMock; older versions use the isFromMockProvider flag.
            val isMockLocation =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock
                else location.isFromMockProvider
            // Time is sent as a double of epoch milliseconds and the mock flag as the integer 1 or
            // 0.
            request.result.success(
                mapOf(
                    "latitude" to location.latitude,
                    "longitude" to location.longitude,
                    "accuracy" to location.accuracy.toDouble(),
                    "time" to location.time.toDouble(),
                    "isMock" to if (isMockLocation) 1 else 0
                )
            )
        } else {
            sendDiagnostic(request, "position", "failure")
            request.result.error(
                "location_position_incomplete", "Location response is incomplete.", null
            )
        }
    }

    private fun sendDiagnostic(request: ActiveRequest, stage: String, outcome: String) {
        // A no-op unless the caller asked for diagnostics or once the channel is gone; events are
        // sent without waiting for any reply.
        if (!request.diagnostics) return
        channel?.invokeMethod(
            "diagnostic", mapOf(
                "stage" to stage,
                "outcome" to outcome,
                "elapsedMilliseconds" to SystemClock.elapsedRealtime() - request.startedAtMillis
            ), null
        )
    }

    /**
     * Only SecurityException and the three listed status codes get specific codes; every other
     * failure becomes location_unavailable.
     */
    private fun mapErrorCode(error: Exception): String = when (error) {
        is SecurityException -> "location_permission_denied"
        // Status codes: 15 timeout, 16 canceled, 17 API not connected
        is ApiException -> when (error.status.statusCode) {
            15 -> "location_timeout"
            16 -> "location_cancelled"
            17 -> "location_service_disabled"
            else -> "location_unavailable"
        }
        else -> "location_unavailable"
    }

    /**
     * A null context counts as not granted.
     */
    private fun hasPermission(permission: String): Boolean =
        context?.let { PermissionCompat.checkSelfPermission(it, permission) } ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Needs fine access; before Android Q there is no separate background permission, so fine
     * alone is enough.
     */
    private fun hasBackgroundLocation(): Boolean = hasPermission(
        Manifest.permission.ACCESS_FINE_LOCATION
    ) &&
            (
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                            hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    )

    /**
     * Settings open only from a resumed foreground activity; a failure to launch becomes
     * location_settings_unavailable rather than an exception.
     */
    private fun openSettings(intent: Intent, result: Result) {
        val currentActivity = activity
        if (currentActivity == null || !activityResumed) result.error(
            "location_cancelled", "Foreground activity required.", null
        )
        else try {
            currentActivity.startActivity(intent)
            result.success(null)
        } catch (_: Exception) {
            result.error(
                "location_settings_unavailable",
                "Location settings could not be opened.",
                null
            )
        }
    }

    /**
     * Resets the pause flag for the new dialog; fine and coarse are asked first, and background
     * only once fine is held, since both are never asked in a single dialog.
     */
    private fun requestBackgroundPermission(requestActivity: Activity) {
        pausedDuringPermissionRequest = false
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            requestActivity.requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                PRECISE_LOCATION_REQUEST_CODE
            )
        else requestActivity.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            BACKGROUND_REQUEST_CODE
        )
    }

    /**
     * The two codes tell onRequestPermissionsResult which dialog returned and keep results for
     * other codes with other listeners.
     */
    private companion object {
        const val BACKGROUND_REQUEST_CODE = 4711
        const val PRECISE_LOCATION_REQUEST_CODE = 4712
    }
}
