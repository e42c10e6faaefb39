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
        // startSync sends stopSync at most once and does nothing once the job is finishing. With no
        // session bound yet it finishes the job at once.
        this.service.startSync(false);
    }
}
