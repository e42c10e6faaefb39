// Compile stand-in for androidx.credentials' CredentialManagerCallback (onResult; o = onError).
package M0;

public interface CredentialManagerCallback {
    void onResult(Object response);

    void o(Object error);
}
