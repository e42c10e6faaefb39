/*
 * Binder-side callback that completes its task from exactly one result method, chosen by kind, by
 * passing status, response and task to B5_2.a. Every other method checks that status is non-null
 * and then throws UnsupportedOperationException.
 */
package identity.credentials.ipc;

import Z3.l_2;
import Z3.q_2;

import com.google.android.gms.common.api.Status;

import k4.B5_2;

import t4.j;

import kotlin.jvm.internal.Intrinsics;

public final class IdentityCredentialCallbackImpl extends b4.h_2 implements IdentityCredentialCallback {
    // 0 completes the task from onCredentialResult, 1 from onGetResult.
    public final int kind;
    public final j task;

    public IdentityCredentialCallbackImpl(int kind, j task) {
        this.kind = kind;
        this.task = task;
        // Registers this object under the descriptor, so a queryLocalInterface lookup in the same
        // process returns it directly instead of a proxy.
        attachInterface(this, "com.google.android.gms.identitycredentials.internal.IIdentityCredentialCallbacks");
    }

    @Override
    public void onCreateResult(Status status, q_2 response) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onGetResult(Status status, l_2 response) {
        // Only kind 1 accepts get results; kind 0 throws here.
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(status, "status");
                B5_2.a(status, response, this.task);
                return;
            default:
                Intrinsics.checkNotNullParameter(status, "status");
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void onCredentialResult(Status status, Z3.c_2 response) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(status, "status");
                B5_2.a(status, response, this.task);
                return;
            default:
                Intrinsics.checkNotNullParameter(status, "status");
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void onClearResult(Status status, Z3.f_2 response) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }
}
