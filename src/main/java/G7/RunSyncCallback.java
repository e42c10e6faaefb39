package G7;

import app.widget.OfflineSyncPlugin;
import com.pelsatec.pelsatec_app.PelsatecOfflineSyncJobService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Failure callback of the job service's `runSync` call on `channel`. It mirrors the success
 * callback (SyncJobTask kind 1) with a failed result: nothing happens once the service is
 * finishing, bound to another runtime or already stopping.
 */
public final class RunSyncCallback implements Function0 {
    public final int kind;
    public final PelsatecOfflineSyncJobService service;
    public final OfflineSyncPlugin channel;

    public RunSyncCallback(int kind, PelsatecOfflineSyncJobService service, OfflineSyncPlugin channel) {
        this.kind = kind;
        this.service = service;
        this.channel = channel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        PelsatecOfflineSyncJobService service = this.service;
        if (!service.finishing && service.sessionChannel == this.channel && !service.syncRequested) {
            // A headless engine (starting or running) is told to stop before the job ends; a
            // foreground runtime keeps running and the job simply finishes as failed.
            if (service.awaitingSync || service.syncHandle != null) {
                service.startSync(false);
            } else {
                service.finishJob(false);
            }
        }
        return Unit.INSTANCE;
    }
}
