/*
 * Binder callback contract through which a remote peer returns create, get, credential and clear
 * results, each paired with a Status.
 */
package identity.credentials.ipc;

import Z3.l_2;
import Z3.q_2;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface IdentityCredentialCallback extends IInterface {
    void onCreateResult(Status status, q_2 response);

    void onGetResult(Status status, l_2 response);

    void onCredentialResult(Status status, Z3.c_2 response);

    void onClearResult(Status status, Z3.f_2 response);
}
