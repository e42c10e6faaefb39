// Compile stand-in for androidx.credentials' CredentialProvider (the get and clear entry points).
package M0;

import android.content.Context;
import android.os.CancellationSignal;
import java.util.concurrent.Executor;

public interface CredentialProvider {
    void onGetCredential(Context context, k_2 request, CancellationSignal cancellationSignal, Executor executor, CredentialManagerCallback callback);

    void onClearCredential(a_2 request, CancellationSignal cancellationSignal, Executor executor, CredentialManagerCallback callback);
}
