/*
 * Runs one of many unrelated small jobs through a single Runnable, choosing the body by the
 * integer kind and reading its three arguments from the untyped slots first, second and third.
 * Each branch casts the slots to the types it expects, so whoever builds a task must put matching
 * objects in the right order. Kinds with no branch do nothing when run. The branches cover audio
 * track teardown, result and error delivery, a Flutter background sync engine started from a job
 * service, and video and audio encoder state changes.
 */
package dispatch

import A1.F_2
import A1.M_2
import D.WidgetChannelPlugin
import J.P0_2
import P.I0_2
import P.J0_2
import P.a1_2
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.media.AudioTrack
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import com.pelsatec.pelsatec_app.PelsatecOfflineSyncJobService
import java.util.AbstractMap
import java.util.ArrayList
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import k4.b1_2
import k4.t6_2
import k4.w5_2
import l4.a3_2
import app.widget.AuthSessionStorage
import app.widget.NotificationCustodyBridge
import app.widget.OfflineDatabaseKeyStore
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.common.MethodChannel
import app.widget.NotificationMethodDispatcher
import app.widget.OfflineSyncPlugin
import app.widget.SyncAdmissionRegistry

/**
 * Runnable whose body is selected by [kind]; [first], [second] and [third] hold that body's arguments.
 */
class DispatchTask(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Stores kind 5, whose branch casts the slots in this same order.
     */
    constructor(owner: Z.g_2?, surface: J.G_2?, completer: t0.h_2?) : this(owner, surface, completer, 5)

    /**
     * Same slot layout as the kind 5 constructor, but kind 9 reads owner as a0.d_2.
     */
    constructor(owner: a0.d_2?, surface: J.G_2?, completer: t0.h_2?) : this(owner, surface, completer, 9)

    /**
     * Only state, reason and cause are kept, in the order branch 18 casts them; code is not stored
     * in any slot.
     */
    constructor(state: n0.m_2?, code: Int, reason: String?, cause: Throwable?) : this(state, reason, cause, 18)

    /**
     * Each branch's casts throw ClassCastException if the slots were filled for another kind.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val audioTrack = first as AudioTrack
                val primaryHandler = second as Handler
                val callback = third as u1.l_2
                try {
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // The callback is posted only while the handler's looper thread is alive;
                    // posting to a finished looper would never run it.
                    if (primaryHandler.looper.thread.isAlive) {
                        primaryHandler.post(F_2(0, callback))
                    }
                    // Release steps share a counter and pool guarded by the M_2.r lock; the last
                    // task to bring M_2.t to zero shuts down the pool and nulls M_2.s. Example:
                    // with M_2.t at 2, the first task leaves 1 and the pool running, the second
                    // reaches 0 and stops it.
                    synchronized(M_2.r) {
                        if (--M_2.t == 0) {
                            val pool = M_2.s
                            pool.shutdown()
                            M_2.s = null
                        }
                    }
                }
            }
            // Delivers either the error or the result, never both; a null result with no error
            // still goes to a().
            1 -> {
                val error = first as Throwable?
                val pending = second as P.a_2
                val result = third as List<*>?
                if (error != null) {
                    pending.b.onError(error)
                } else {
                    pending.b.a(result)
                }
            }
            // Linear search for the first profile whose j() equals entitlement; later duplicates
            // are ignored and an empty list leaves match null so nothing is called.
            2 -> {
                val profiles = first as ArrayList<*>
                val observer = second as androidx.lifecycle.D_2
                val entitlement = third as String
                try {
                    var match: P.G_2? = null
                    val size = profiles.size
                    var index = 0
                    while (index < size) {
                        val candidate = profiles[index]
                        index++
                        if ((candidate as P.G_2).j() == entitlement) {
                            match = candidate
                            break
                        }
                    }
                    // Both the match and R() may be null, and either one skips the call to
                    // j(observer).
                    match?.R()?.j(observer)
                } catch (e: IllegalArgumentException) {
                    // ignored
                }
            }
            // Reports collection state back through resultQueue; any exception, including one from
            // app.a(), is passed to resultQueue.a instead of being thrown.
            3 -> {
                val plugin = first as U6.d_2
                val resultQueue = second as t4.j
                val app = third as D4.g_2
                try {
                    val enabledFlag: AbstractMap<String, Any?> = C6.T_2(0)
                    app.a()
                    // The key is added only for the app named "[DEFAULT]"; any other app gets an
                    // empty map.
                    if (app.b == "[DEFAULT]") {
                        enabledFlag["isCrashlyticsCollectionEnabled"] = U6.d_2.a(plugin, D4.g_2.e())
                    }
                    resultQueue.b(enabledFlag)
                } catch (e: Exception) {
                    resultQueue.a(e)
                }
            }
            // Applies the new collection setting first, then reports the value recomputed
            // afterwards, so the caller sees the state after the change.
            4 -> {
                val plugin = first as U6.d_2
                val params = second as Map<*, *>
                val resultQueue = third as t4.j
                try {
                    val newConfig = params["enabled"]
                    // A missing "enabled" entry throws NullPointerException and a non-Boolean
                    // value throws ClassCastException; both are caught below and sent to
                    // resultQueue.a.
                    Objects.requireNonNull(newConfig)
                    I4.c_2.a().b(newConfig as Boolean)

                    val enabledFlag: AbstractMap<String, Any?> = C6.T_2(0)
                    enabledFlag["isCrashlyticsCollectionEnabled"] = U6.d_2.a(plugin, D4.g_2.e())
                    resultQueue.b(enabledFlag)
                } catch (e: Exception) {
                    resultQueue.a(e)
                }
            }
            // Completes registrationTask with null on success or with the RuntimeException on
            // failure; other throwables are not caught.
            5 -> {
                val appContext = first as Z.g_2
                val defaultApp = second as J.G_2
                val emptyList = Collections.EMPTY_MAP
                val registrationTask = third as t0.h_2
                try {
                    appContext.q.e(defaultApp)
                    registrationTask.a(null)
                } catch (e: RuntimeException) {
                    registrationTask.c(e)
                }
            }
            // Runs exactly one of the two runnables, picked by appContext.z.
            6 -> {
                val appContext = first as Z.g_2
                val runnableMain = second as Runnable
                val runnableBackground = third as Runnable
                if (appContext.z) {
                    runnableMain.run()
                } else {
                    runnableBackground.run()
                }
            }
            // Job-service entry that starts a headless Flutter engine for background sync, or
            // finishes the job right away when it cannot or should not run.
            8 -> {
                val self = first as PelsatecOfflineSyncJobService
                val params = second as JobParameters
                val callbackInfo = third as FlutterLoader

                // A service already destroyed, finishing or already asked to sync does not start
                // another engine.
                if (self.destroyed || self.finishing || self.syncRequested) {
                    self.awaitingSync = false
                    self.finishJob(true)
                    return
                }

                // The engine is started only when no owner is registered in SyncAdmissionRegistry;
                // otherwise the job ends.
                if (SyncAdmissionRegistry.admittedOwners.isEmpty()) {
                    try {
                        // Stays true below API 28, where no network binding is tried.
                        var jobNetworkBound = true
                        // On API 28+ the process is bound to the job's network before the engine starts.
                        if (Build.VERSION.SDK_INT >= 28) {
                            // A job with no network, or a bind that fails, ends the job before any
                            // engine is created. The previously bound network is saved into
                            // boundNetwork first.
                            val jobNetwork = params.network
                            if (jobNetwork != null) {
                                val cm = self.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                self.boundNetwork = cm.boundNetworkForProcess
                                self.networkBound = cm.bindProcessToNetwork(jobNetwork)
                                jobNetworkBound = self.networkBound
                            } else {
                                jobNetworkBound = false
                            }
                        }

                        if (!jobNetworkBound) {
                            self.awaitingSync = false
                            self.finishJob(true)
                            return
                        }

                        val engine = FlutterEngine(self.applicationContext, null)
                        val executor = engine.dartExecutor
                        // syncHandle is set right after creation so the catch below can tell
                        // whether an engine exists.
                        self.syncHandle = engine

                        // Every plugin and method channel is registered before the Dart entrypoint
                        // runs, so handlers exist when the Dart code first calls them.
                        val syncPlugin = OfflineSyncPlugin(4, self.applicationContext, false)
                        self.sessionChannel = syncPlugin
                        syncPlugin.attachToEngine(engine)

                        AuthSessionStorage(self.applicationContext).attachToEngine(engine)

                        val custodyHandler = NotificationCustodyBridge(self.applicationContext)
                        val custodyMessenger = executor.binaryMessenger
                        // The channel name must match the name used on the Dart side;
                        // NotificationMethodDispatcher with 2 routes calls to the custody bridge.
                        MethodChannel(custodyMessenger, "com.pelsatec/notification_custody").setMethodCallHandler(
                            NotificationMethodDispatcher(2, custodyHandler)
                        )

                        o5.ModuleHolder(self.applicationContext).attachToEngine(engine)

                        val offlineKeyStore = A1.OfflineDatabaseModule(OfflineDatabaseKeyStore(self.applicationContext))
                        val messenger = executor.binaryMessenger
                        MethodChannelBinding@ run {
                            // Same pattern as the custody channel, with dispatcher kind 4 wrapping
                            // the offline database module.
                            MethodChannel(messenger, "pelsatec/offline_database_key_store").setMethodCallHandler(
                                NotificationMethodDispatcher(4, offlineKeyStore)
                            )
                        }

                        WidgetChannelPlugin(self.applicationContext).attachToEngine(engine)

                        // awaitingSync is cleared on every exit path, including the early returns and
                        // the catch.
                        self.awaitingSync = false

                        // The entrypoint name must match a top-level Dart function in the app
                        // bundle found by the loader.
                        val libraryPath = callbackInfo.findAppBundlePath()
                        executor.executeDartEntrypoint(DartExecutor.DartEntrypoint(libraryPath, "pelsatecBackgroundSyncMain"), null)
                    } catch (e: Exception) {
                        self.awaitingSync = false
                        // Without an engine the job just finishes; once an engine exists,
                        // startSync(true) is called instead.
                        if (self.syncHandle == null) {
                            self.finishJob(true)
                        } else {
                            self.startSync(true)
                        }
                    }
                } else {
                    self.awaitingSync = false
                    self.finishJob(true)
                }
            }
            // Same registration and completion flow as kind 5, using a0.d_2 as the owner.
            9 -> {
                val appContext = first as a0.d_2
                val defaultApp = second as J.G_2
                val emptyList = Collections.EMPTY_MAP
                val registrationTask = third as t0.h_2
                try {
                    appContext.q.e(defaultApp)
                    registrationTask.a(null)
                } catch (e: RuntimeException) {
                    registrationTask.c(e)
                }
            }
            // Runs exactly one of the two runnables, picked by appContext.v.
            10 -> {
                val appContext = first as a0.d_2
                val runnableMain = second as Runnable
                val runnableBackground = third as Runnable
                if (appContext.v) {
                    runnableMain.run()
                } else {
                    runnableBackground.run()
                }
            }
            // Handles a new surface request for the recorder: it may ignore the request, or build
            // a new encoder session, pick an encoder config and configure that session.
            12 -> {
                val sessionWrapper = first as g0.E_2
                val surfaceRequest = second as P0_2
                val inputTimebase = third as a1_2

                // A request that is already serviced is always ignored.
                var ignoreRequest = surfaceRequest.h.r.isDone
                if (!ignoreRequest) {
                    val sessionState = sessionWrapper.g.e0
                    // For state ordinals 1 and 3 the request is ignored only when the current
                    // session already holds this same request and s() is false; ordinals 0, 2 and
                    // 4 go on, and any other ordinal throws.
                    when ((sessionState.h as g0.U_2).ordinal) {
                        0, 2, 4 -> Unit
                        1, 3 -> {
                            if (sessionState.g === surfaceRequest && !sessionWrapper.g.s()) {
                                ignoreRequest = true
                            }
                        }
                        else -> {
                            throw IllegalStateException("State ${sessionState.h as g0.U_2} is not handled")
                        }
                    }
                }

                if (ignoreRequest) {
                    w5_2.k(
                        "Recorder",
                        "Ignore the SurfaceRequest " + surfaceRequest + " isServiced: " + surfaceRequest.h.r.isDone +
                            " VideoEncoderSession: " + sessionWrapper.g.e0 +
                            " has been configured with a persistent in-progress recording."
                    )
                    return
                }

                val recorder = sessionWrapper.g
                // A fresh session is built from the recorder's e, d and c; it replaces the current
                // one in e0 further down.
                val pendingSession = E.d_2(recorder.e, recorder.d, recorder.c)

                val rawCodecProfile = sessionWrapper.g.E
                val codecProfile = g0.G_2.o(rawCodecProfile) as g0.p_2
                val dynamicRange = surfaceRequest.c
                val resolvedCodecProfile = m0.f_2.c(dynamicRange, codecProfile, sessionWrapper.g.v)

                val videoSpec = codecProfile.a
                val surfaceSize = surfaceRequest.b
                val frameRateRange = surfaceRequest.d
                val encoderProfile = resolvedCodecProfile.b

                // With an encoder profile the config comes from S4.c_2, otherwise from m0.g_2
                // without one; both take the same time base, spec, size, dynamic range and frame
                // rate range.
                val configFuture = if (encoderProfile != null) {
                    S4.c_2(
                        resolvedCodecProfile.a,
                        inputTimebase,
                        videoSpec,
                        surfaceSize,
                        encoderProfile,
                        dynamicRange,
                        frameRateRange
                    )
                } else {
                    m0.g_2(
                        resolvedCodecProfile.a,
                        inputTimebase,
                        videoSpec,
                        surfaceSize,
                        dynamicRange,
                        frameRateRange
                    )
                }

                // get() blocks this thread until the config is ready.
                val selectedEncoderConfig = configFuture.get() as n0.d_2
                val enableMediaCodecDataSpaceQuirk = sessionWrapper.g.m0

                // The config is rebuilt only when its f equals n0.e_2.d, the recorder flag m0 is
                // set and the quirk is present; the copy keeps every field except j_2, which
                // becomes n0.e_2.f.
                val activeEncoderConfig = if (selectedEncoderConfig.f == n0.e_2.d) {
                    val quirk = MediaCodecDefaultDataSpaceQuirk::class.java
                    val hasQuirk = (l0.a_2.a.b(quirk) as MediaCodecDefaultDataSpaceQuirk?) != null
                    if (enableMediaCodecDataSpaceQuirk && hasQuirk) {
                        val builtBuilder = n0.c_2()
                        builtBuilder.a = selectedEncoderConfig.a
                        builtBuilder.b = selectedEncoderConfig.b
                        builtBuilder.h = selectedEncoderConfig.c
                        builtBuilder.i = selectedEncoderConfig.d
                        builtBuilder.c = selectedEncoderConfig.e
                        // This copied value is overwritten a few lines later by n0.e_2.f.
                        builtBuilder.j_2 = selectedEncoderConfig.f
                        builtBuilder.d = selectedEncoderConfig.g
                        builtBuilder.e = selectedEncoderConfig.h
                        builtBuilder.f = selectedEncoderConfig.i
                        builtBuilder.g = selectedEncoderConfig.j
                        builtBuilder.j_2 = n0.e_2.f
                        builtBuilder.b()
                    } else {
                        selectedEncoderConfig
                    }
                } else {
                    selectedEncoderConfig
                }

                sessionWrapper.g.f0 = activeEncoderConfig

                // configure proceeds only when the new session's state ordinal is 0; otherwise the
                // result is a failed value holding an IllegalStateException.
                val configureResult = if ((pendingSession.h as g0.U_2).ordinal != 0) {
                    val message = "configure() shouldn't be called in ${pendingSession.h as g0.U_2}"
                    val exception = IllegalStateException(message)
                    U.i_2(1, exception)
                } else {
                    // State and surface request are set before the futures are created, since
                    // those futures read the session.
                    pendingSession.h = g0.U_2.INITIALIZING
                    pendingSession.g = surfaceRequest
                    w5_2.a("VideoEncoderSession", "Create VideoEncoderSession: $pendingSession")
                    pendingSession.i = a3_2.a(
                        g0.T_2(pendingSession, 0)
                    )
                    pendingSession.k = a3_2.a(
                        g0.T_2(pendingSession, 1)
                    )
                    val settingsFuture = a3_2.a(
                        K1.H_2(pendingSession, surfaceRequest, activeEncoderConfig, 6)
                    )
                    // When settingsFuture finishes, a4.h_2(2, pendingSession) runs on the
                    // session's executor c.
                    U.g_2.a(settingsFuture, a4.h_2(2, pendingSession), pendingSession.c as Executor)
                    U.g_2.e(settingsFuture)
                }

                val owner = sessionWrapper.g
                // The new session is published before configuration finishes; the X6.s(14, …)
                // callback runs on owner.d when configureResult completes.
                owner.e0 = pendingSession
                U.g_2.a(configureResult, X6.s(14, sessionWrapper, pendingSession), owner.d)
            }
            // Cancels a surface-update listener; the check fails with the given message unless
            // t6_2.b() is true.
            13 -> {
                val surfaceListenerSet = first as AtomicBoolean
                val dispatchQueue: I0_2 = second as J0_2
                val unregisteredListener = third as g0.N_2

                b1_2.f("Surface update cancellation should only occur on main thread.", t6_2.b())
                // The flag is set before removal so code reading it sees the cancellation even
                // while the listener is still being removed.
                surfaceListenerSet.set(true)
                (dispatchQueue.b.s as ArrayList<Any?>).remove(unregisteredListener)
                dispatchQueue.e.remove(unregisteredListener)
            }
            // The audio callback can be stored only in state ordinal 0; ordinals 1 and 2 throw
            // AssertionError, and any other ordinal does nothing.
            14 -> {
                val audioSource = first as j0.d_2
                val lifecycleExecutor = second as Executor
                val pcmCallback = third as X6.s
                when (audioSource.g.ordinal) {
                    0 -> {
                        audioSource.j = lifecycleExecutor
                        audioSource.k = pcmCallback
                    }
                    1, 2 -> {
                        throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                    }
                }
            }
            // callback.b(null) runs in the finally, so the callback completes even when receiver.b
            // throws; the exception is still thrown after that.
            17 -> {
                val receiver = first as m5.g_2
                val intent = second as Intent
                val callback = third as t4.j
                try {
                    receiver.b(intent)
                } finally {
                    callback.b(null)
                }
            }
            // Wraps the reason and cause in n0.h_2 and passes them to the state's d().
            18 -> {
                val audioInputState = first as n0.m_2
                val reason = second as String
                val throwable = third as Throwable
                val errorDescription = n0.h_2(reason, throwable)
                audioInputState.d(errorDescription)
            }
            // Runs after encoding stops: it stops or flushes the codec unless it is in ERROR, runs
            // the success callback, then moves to the next state.
            19 -> {
                val mediaCodecWrapper = first as n0.C_2
                val pendingBuffers = second as ArrayList<*>
                val onSuccessCallback = third as Runnable

                if (mediaCodecWrapper.v != n0.y_2.ERROR) {
                    if (pendingBuffers.isNotEmpty()) {
                        w5_2.a(mediaCodecWrapper.a, "encoded data and input buffers are returned")
                    }

                    // For an n0.B_2 input with D unset and no crash quirk, the codec is stopped
                    // when s is true and flushed otherwise, and C marks that this was done; every
                    // other case just stops it.
                    if (mediaCodecWrapper.f is n0.B_2 && !mediaCodecWrapper.D &&
                        l0.a_2.a.b(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null
                    ) {
                        if (mediaCodecWrapper.s) {
                            w5_2.a(mediaCodecWrapper.a, "mMediaCodec.stop()")
                            mediaCodecWrapper.e.stop()
                        } else {
                            w5_2.a(mediaCodecWrapper.a, "mMediaCodec.flush()")
                            mediaCodecWrapper.e.flush()
                        }
                        mediaCodecWrapper.C = true
                    } else {
                        w5_2.a(mediaCodecWrapper.a, "mMediaCodec.stop()")
                        mediaCodecWrapper.e.stop()
                    }
                }

                // The callback runs before the state changes below, and it also runs when the
                // codec is in ERROR.
                onSuccessCallback.run()

                // Example: with previousState PENDING_START_PAUSED, C false: h() runs, the state
                // becomes CONFIGURED, then l() and e() run; PENDING_RELEASE instead goes straight
                // to f().
                val previousState = mediaCodecWrapper.v
                if (previousState == n0.y_2.PENDING_RELEASE) {
                    mediaCodecWrapper.f()
                } else {
                    if (!mediaCodecWrapper.C) {
                        mediaCodecWrapper.h()
                    }
                    mediaCodecWrapper.j(n0.y_2.CONFIGURED)

                    if (previousState == n0.y_2.PENDING_START || previousState == n0.y_2.PENDING_START_PAUSED) {
                        mediaCodecWrapper.l()
                        if (previousState == n0.y_2.PENDING_START_PAUSED) {
                            mediaCodecWrapper.e()
                        }
                    }
                }
            }
            // Tells the surface listener about an error on the given executor, unless the codec is
            // already in ERROR.
            21 -> {
                val mediaCodecWrapper = first as n0.A_2
                val errorExecutor = second as Executor
                val surfaceListener = third as n0.m_2?

                val codec = mediaCodecWrapper.l
                if (codec.v != n0.y_2.ERROR) {
                    try {
                        // A null listener throws NullPointerException here, which the catch below
                        // does not handle.
                        Objects.requireNonNull(surfaceListener)
                        errorExecutor.execute(n0.z_2(surfaceListener, 1))
                    } catch (e: RejectedExecutionException) {
                        // A rejected post is only logged under the codec's tag, so the listener is
                        // never told.
                        w5_2.c(
                            codec.a,
                            "Unable to post to the supplied executor.",
                            e
                        )
                    }
                }
            }
        }
    }
}
