/*
 * Callback for a job-service session tied to one OfflineSyncPlugin. Each kind acts only while the
 * service is not finishing and its sessionChannel is still this owner, so a late callback from an
 * earlier session does nothing.
 */
package app.widget;

import com.pelsatec.pelsatec_app.PelsatecOfflineSyncJobService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SyncJobTask implements Function0 {
    public final int kind;
    public final PelsatecOfflineSyncJobService service;
    public final OfflineSyncPlugin owner;

    public SyncJobTask(PelsatecOfflineSyncJobService pelsatecOfflineSyncJobService, OfflineSyncPlugin offlineSyncPlugin, int kind) {
        this.kind = kind;
        this.service = pelsatecOfflineSyncJobService;
        this.owner = offlineSyncPlugin;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // Kind 0 ends the job with the service's aggregate allSucceeded flag.
                if (!service.finishing && service.sessionChannel == this.owner) {
                    service.finishJob(service.allSucceeded);
                    break;
                }
                break;
            default:
                if (!service.finishing && service.sessionChannel == this.owner && !service.syncRequested) {
                    // When no sync was requested: if the service is awaiting sync or a sync handle
                    // exists, a sync is started; otherwise the job finishes as succeeded.
                    if (!service.awaitingSync) {
                        if (service.syncHandle != null) {
                            service.startSync(true);
                            break;
                        } else {
                            service.finishJob(true);
                            break;
                        }
                    } else {
                        service.startSync(true);
                        break;
                    }
                }
                break;
        }
        return unit;
    }
}
