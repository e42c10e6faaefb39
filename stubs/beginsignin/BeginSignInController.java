// Compile stand-in for androidx.credentials' CredentialProviderBeginSignInController (library fragment, no job).
package beginsignin;

import java.util.concurrent.Executor;

public class BeginSignInController {
    public Executor getExecutor() {
        return null;
    }
}
