package app.widget

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.pelsatec.pelsatec_app.PelsatecOfflineSyncJobService
import io.flutter.plugin.common.MethodChannel

object SyncAdmissionRegistry {
    /**
     * Insertion order decides which owner takes over when the active owner is released.
     */
    @JvmField
    val admittedOwners = LinkedHashSet<OfflineSyncPlugin>()
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    var activeOwner: OfflineSyncPlugin? = null
    @JvmField
    var pendingOwner: OfflineSyncPlugin? = null
    @JvmField
    val pendingReplies = LinkedHashMap<OfflineSyncPlugin, MethodChannel.Result>()
    @JvmField
    var ownerSettled = true
    @Volatile var jobPending = false
    var syncService: PelsatecOfflineSyncJobService? = null
    var syncEnabled: Boolean? = null

    fun requestReplay(owner: OfflineSyncPlugin, result: MethodChannel.Result) {
        // During an unsettled handoff, the current owner's own request is refused and not
        // reconfirmed.
        if (activeOwner === owner && !ownerSettled && pendingOwner != null) {
            result.error(
                "offline_sync_handoff_pending",
                "Replay ownership is being transferred.",
                null,
            )
            return
        }
        val current = activeOwner
        if (current == null || current === owner) {
            activeOwner = owner
            ownerSettled = true
            result.success(mapOf("replayOwner" to true))
            return
        }
        // Ownership moves only from a disabled owner to an enabled requester.
        if (!owner.enabled || current.enabled) {
            result.success(mapOf("replayOwner" to false))
            return
        }
        // An enabled runtime asks the disabled current owner to yield; only one handoff runs at a time.
        pendingReplies[owner] = result
        // Only the first waiting requester starts a handoff. Later ones stay queued until it
        // settles or a release replays them.
        if (pendingOwner != null) return
        pendingOwner = owner
        ownerSettled = false
        current.replayOwnership(
            false,
            {
                // A late success after a timeout, a release or another owner change is ignored.
                if (pendingOwner === owner && activeOwner === current) {
                    activeOwner = owner
                    pendingOwner = null
                    ownerSettled = true
                    pendingReplies.remove(owner)?.success(mapOf("replayOwner" to true))
                    replayQueuedRequests()
                }
            },
            {
                val handoffEnded = pendingOwner === owner
                if (handoffEnded) {
                    pendingOwner = null
                    ownerSettled = true
                }
                cancelPendingReply(owner)
                if (handoffEnded) replayQueuedRequests()
            },
        )
        // After 30 s an unfinished handoff is dropped with an error reply. Once it has settled
        // (success, failure or release) this does nothing, so a reply parked later for the same
        // owner (a running job's) keeps its own limit.
        mainHandler.postDelayed({
            if (pendingOwner === owner) {
                pendingOwner = null
                ownerSettled = true
                cancelPendingReply(owner)
                replayQueuedRequests()
            }
        }, 30_000)
    }

    /**
     * Replays the waiting requests once what held them (a handoff or a job) has ended, so each one
     * is answered; a retired runtime's gets an error.
     */
    @JvmStatic
    fun replayQueuedRequests() {
        // The replies are copied and cleared first, because requestReplay may queue entries
        // again while this loop runs.
        val replies = pendingReplies.toMap()
        pendingReplies.clear()
        replies.forEach { (waiting, reply) ->
            if (waiting in admittedOwners) requestReplay(waiting, reply)
            else reply.error("offline_sync_runtime_retired", "Runtime admission was retired.", null)
        }
    }

    @JvmStatic
    fun cancelPendingReply(owner: OfflineSyncPlugin) {
        pendingReplies.remove(owner)?.error(
            "offline_sync_handoff_pending",
            "The previous replay owner has not settled.",
            null,
        )
    }

    fun scheduleSyncJob(context: Context, enabled: Boolean): Boolean {
        syncEnabled = enabled
        // While a service instance exists, only the flag is updated. The job is neither scheduled
        // nor cancelled.
        if (syncService != null) return true
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // 4279056 is the id of the persisted sync job.
        if (!enabled) {
            scheduler.cancel(4279056)
            return true
        }
        // An already pending job counts as success. Retries back off exponentially from 30 s.
        return scheduler.getPendingJob(4279056) != null ||
            scheduler.schedule(
                JobInfo.Builder(
                    4279056,
                    ComponentName(context, PelsatecOfflineSyncJobService::class.java),
                )
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .setBackoffCriteria(30_000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .build(),
            ) == JobScheduler.RESULT_SUCCESS
    }

    @JvmStatic
    fun releaseAdmission(owner: OfflineSyncPlugin) {
        val wasActive = activeOwner === owner
        // The owner is removed first so it cannot be picked as its own successor.
        admittedOwners.remove(owner)
        pendingReplies.remove(owner)?.error(
            "offline_sync_runtime_retired",
            "Runtime admission was retired.",
            null,
        )
        if (activeOwner === owner) {
            activeOwner = null
            // This stays false until the new owner confirms; with no candidate, activeOwner stays
            // null.
            ownerSettled = false
            val candidate = admittedOwners.firstOrNull { it.enabled } ?: admittedOwners.firstOrNull()
            candidate?.let {
                activeOwner = it
                it.replayOwnership(true, { if (activeOwner === it) ownerSettled = true }, {})
            }
        }
        // A handoff that the released owner requested, or that waits on it as the retired active
        // owner, is abandoned and its queued requests are replayed.
        if (pendingOwner === owner || (wasActive && pendingOwner != null)) {
            pendingOwner = null
            replayQueuedRequests()
        }
        val service = syncService
        if (service != null && service.sessionChannel === owner && service.syncHandle == null) service.finishJob(true)
    }

    /**
     * This is synchronized so two callers cannot both see no pending job and schedule it twice.
     */
    @Synchronized
    fun scheduleReplayJob(context: Context) {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // 4279057 is the id of the one-off replay job.
        if (scheduler.getPendingJob(4279057) != null) {
            jobPending = true
            return
        }
        val builder = JobInfo.Builder(
            4279057,
            ComponentName(context, PelsatecOfflineSyncJobService::class.java),
        ).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Try an expedited job first; fall back to a regular job if it is rejected.
            try {
                // An exception or a rejected expedited schedule falls through to a regular job.
                // The builder is reused, so the flag is reset.
                if (scheduler.schedule(builder.setExpedited(true).build()) == JobScheduler.RESULT_SUCCESS) return
            } catch (ignored: Exception) {
            }
            builder.setExpedited(false)
        }
        scheduler.schedule(builder.build())
    }
}
