package A1;

import com.pelsatec.pelsatec_app.PelsatecOfflineSyncJobService;

/**
 * The job service's 120-second limit. onStartJob posts it with that delay and finishJob removes
 * it, so it only runs for a job that is still going: Dart is asked to stop syncing and the job ends
 * as failed.
 */
public final class SyncTimeoutTask implements Runnable {
    public final int kind;
    public final PelsatecOfflineSyncJobService service;

    public SyncTimeoutTask(int kind, PelsatecOfflineSyncJobService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // startSync sends stopSync at most once and does nothing once the job is finishing. The
        // limit does not wait for Dart's answer: a stopSync left unanswered (sent now or earlier)
        // would otherwise keep the job, and the single admission, forever.
        this.service.startSync(false);
        this.service.finishJob(false);
    }
}
