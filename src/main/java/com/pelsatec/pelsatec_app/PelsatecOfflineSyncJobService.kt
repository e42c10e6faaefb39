/*
 * Runs one offline sync job at a time through SyncAdmissionRegistry, driving a Flutter method
 * channel on the main looper. onStartJob admits the job, resets the per-run flags, arms a timeout
 * and posts the start work. runSync asks the channel to run "runSync". startSync is the stop path:
 * it asks the channel to stop and ends in finishJob. finishJob is the single teardown point: it
 * cancels the timeout, releases the network and engine, clears admission, replays queued requests
 * and reports to JobScheduler unless the service was already stopped or destroyed.
 */
package com.pelsatec.pelsatec_app

import A1.SyncTimeoutTask
import D.SyncFailureCallback
import io.flutter.embedding.engine.FlutterEngine
import G7.RunSyncCallback
import app.widget.ChannelResultCallback
import app.task.TaskRunnable
import app.widget.OfflineSyncPlugin
import app.widget.SyncAdmissionRegistry
import app.widget.SyncJobTask
import android.app.job.JobParameters
import android.app.job.JobService
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper

class PelsatecOfflineSyncJobService : JobService() {
    var workName: String? = null
    @JvmField
    var syncHandle: FlutterEngine? = null
    @JvmField
    var sessionChannel: OfflineSyncPlugin? = null
    var jobParameters: JobParameters? = null
    var boundNetwork: Network? = null
    var networkBound = false
    val mainHandler = Handler(Looper.getMainLooper())
    val timeoutTask = SyncTimeoutTask(28, this)
    @JvmField
    var awaitingSync = false
    @JvmField
    var finishing = false
    var destroyed = false
    @JvmField
    var syncRequested = false
    var requestPending = false
    var syncDispatched = false
    @JvmField
    var allSucceeded = true

    override fun onStartJob(params: JobParameters): Boolean {
        // While another instance holds admission, the job is refused; for job 4279057 the registry
        // remembers it so finishJob can schedule a replay once admission is free.
        if (SyncAdmissionRegistry.syncService != null) {
            if (params.jobId == 4279057) {
                SyncAdmissionRegistry.jobPending = true
            }
            return false
        }
        SyncAdmissionRegistry.syncService = this
        // Only the two listed job ids get a work name; any other id runs without one, and only
        // such runs can be rescheduled.
        workName = when (params.jobId) {
            4279057 -> "chat_preview"
            4279058 -> "widget_geofences"
            else -> null
        }
        jobParameters = params
        finishing = false
        destroyed = false
        syncRequested = false
        requestPending = false
        syncDispatched = false
        allSucceeded = true
        // The timeout is armed before the start task is posted and is removed only in finishJob,
        // so it stays in place however the run ends.
        mainHandler.postDelayed(timeoutTask, 120_000L)
        mainHandler.post(TaskRunnable(4, this, params))
        // true keeps the job open until finishJob calls jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        destroyed = true
        startSync(true)
        // Reschedule is requested only without a work name and when syncEnabled is not explicitly
        // false; null counts as allowed.
        return workName == null && SyncAdmissionRegistry.syncEnabled != false
    }

    override fun onDestroy() {
        destroyed = true
        startSync(true)
        super.onDestroy()
    }

    fun startSync(result: Boolean) {
        requestPending = true
        allSucceeded = allSucceeded && result
        if (finishing) return
        // If the run is waiting and no engine exists yet, there is nothing to stop, so the job
        // finishes at once.
        if (awaitingSync && syncHandle == null) {
            awaitingSync = false
            finishJob(result)
            return
        }
        // syncRequested makes the stop request happen at most once per run; later calls only fold
        // their result into allSucceeded.
        if (syncRequested) return
        syncRequested = true
        releaseNetwork()
        val channel = sessionChannel
        if (channel == null) {
            finishJob(result)
            return
        }

        channel.stopSync(SyncJobTask(this, channel, 0), SyncFailureCallback(3, this))
    }

    fun runSync(channel: OfflineSyncPlugin) {
        // syncDispatched limits the "runSync" call to once per run; the argument is {"work":
        // name}, or null when there is no work name.
        if (syncDispatched) return
        syncDispatched = true
        val work = workName
        val failure = RunSyncCallback(5, this, channel)
        val result = SyncJobTask(this, channel, 1)
        val invoke = channel.channel
        val callback = ChannelResultCallback(result, failure, 2)
        invoke.invokeMethod("runSync", work?.let { mapOf("work" to it) }, callback)
    }

    fun releaseNetwork() {
        // No-op unless a binding was recorded; the recorded network is cleared afterwards so a
        // second call does nothing.
        if (!networkBound) return
        val manager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.bindProcessToNetwork(boundNetwork)
        networkBound = false
        boundNetwork = null
    }

    fun finishJob(result: Boolean) {
        // Several paths (stop, destroy, channel callbacks) can reach this method; the finishing
        // flag makes teardown run once.
        if (finishing) return
        finishing = true
        mainHandler.removeCallbacks(timeoutTask)
        releaseNetwork()
        syncHandle?.let {
            sessionChannel?.detachFromEngine()
            it.destroy()
            syncHandle = null
        }
        sessionChannel = null
        awaitingSync = false
        // Admission is cleared before the replies parked for the job are replayed.
        if (SyncAdmissionRegistry.syncService === this) {
            SyncAdmissionRegistry.syncService = null
            SyncAdmissionRegistry.replayQueuedRequests()
        }
        // After onStopJob or onDestroy, jobFinished is skipped; for a stop, onStopJob's return
        // value already answers the reschedule question.
        if (!destroyed) {
            jobParameters?.let {
                // Only runs without a fixed work name are rescheduled.
                val reschedule = workName == null &&
                    (SyncAdmissionRegistry.syncEnabled == true ||
                        (result && SyncAdmissionRegistry.syncEnabled != false))
                jobFinished(it, reschedule)
            }
        }
        jobParameters = null
        // A job refused earlier is scheduled again only once no instance holds admission; a
        // scheduling failure leaves jobPending false.
        if (SyncAdmissionRegistry.jobPending && SyncAdmissionRegistry.syncService == null) {
            SyncAdmissionRegistry.jobPending = false
            try {
                SyncAdmissionRegistry.scheduleReplayJob(applicationContext)
            } catch (e: Exception) {
                // Scheduling failures are ignored.
            }
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
