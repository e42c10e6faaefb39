package S6;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A callback that does nothing. Kind 5 is the failure callback of the `replayOwnership(false)` and
 * `stopSync` calls sent when an offline sync runtime detaches (OfflineSyncPlugin.detachFromEngine):
 * as with the empty failure callback in SyncAdmissionRegistry.releaseAdmission, a failed reply is
 * ignored.
 */
public final class NoOpCallback implements Function0 {
    public final int kind;

    public NoOpCallback(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
