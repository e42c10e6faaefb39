/*
 * Runnable form of registry steps for one owner, for posting to a Handler. Kind 0 releases
 * admission; any other kind cancels the pending reply, but only while this owner is still the
 * pending one.
 */
package app.widget;

public final class ServiceSyncRunnable implements Runnable {
    public final int kind;
    public final OfflineSyncPlugin owner;

    public ServiceSyncRunnable(OfflineSyncPlugin owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                SyncAdmissionRegistry.releaseAdmission(this.owner);
                break;
            default:
                if (SyncAdmissionRegistry.pendingOwner == this.owner) {
                    SyncAdmissionRegistry.cancelPendingReply(this.owner);
                }
                break;
        }
    }
}
