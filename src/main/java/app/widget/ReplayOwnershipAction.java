/*
 * Packs several registry operations for one OfflineSyncPlugin into a single no-argument function
 * chosen by kind, so they can be passed as reply callbacks. Kind 0 chains into stopSync and kind 1
 * releases admission. Kinds 2 and 4 settle or promote the owner only while it still holds the
 * expected registry slot and admission. Every other kind cancels the owner's pending reply.
 */
package app.widget;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class ReplayOwnershipAction implements Function0 {
    public final int kind;
    public final OfflineSyncPlugin owner;

    public ReplayOwnershipAction(OfflineSyncPlugin owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        OfflineSyncPlugin owner = this.owner;
        switch (i) {
            case 0:
                // Asks Dart to stop syncing. Admission is released only when `stopSync` succeeds;
                // on failure, `S6.NoOpCallback(5)` runs instead.
                ReplayOwnershipAction releaseAction = new ReplayOwnershipAction(owner, 1);
                S6.NoOpCallback ignoreFailure = new S6.NoOpCallback(5);
                owner.stopSync(releaseAction, ignoreFailure);
                break;
            case 1:
                SyncAdmissionRegistry.releaseAdmission(owner);
                break;
            case 2:
                // If the owner has since lost the active slot or its admission, nothing changes.
                if (SyncAdmissionRegistry.activeOwner == owner && SyncAdmissionRegistry.admittedOwners.contains(owner)) {
                    SyncAdmissionRegistry.ownerSettled = true;
                }
                break;
            case 3:
                SyncAdmissionRegistry.cancelPendingReply(owner);
                break;
            case 4:
                // Promotion moves the owner from pending to active and answers the parked Dart
                // call with replayOwner true. Removing the reply from the map means it is sent at
                // most once.
                if (SyncAdmissionRegistry.pendingOwner == owner && SyncAdmissionRegistry.admittedOwners.contains(owner)) {
                    SyncAdmissionRegistry.activeOwner = owner;
                    SyncAdmissionRegistry.pendingOwner = null;
                    SyncAdmissionRegistry.ownerSettled = true;
                    MethodChannel.Result channelResult = SyncAdmissionRegistry.pendingReplies.remove(owner);
                    if (channelResult != null) {
                        channelResult.success(MapsKt.mapOf(new Pair("replayOwner", Boolean.TRUE)));
                    }
                }
                break;
            default:
                SyncAdmissionRegistry.cancelPendingReply(owner);
                break;
        }
        return unit;
    }
}
