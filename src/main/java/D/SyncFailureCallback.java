package D;

import com.pelsatec.pelsatec_app.PelsatecOfflineSyncJobService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Failure callback of the job service's `stopSync` call. Dart did not confirm the stop, so the job
 * finishes as failed; finishJob ignores repeated calls.
 */
public final class SyncFailureCallback implements Function0 {
    public final int kind;
    public final PelsatecOfflineSyncJobService service;

    public SyncFailureCallback(int kind, PelsatecOfflineSyncJobService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.service.finishJob(false);
        return Unit.INSTANCE;
    }
}
