// Compile stand-in for androidx.credentials' CredentialProviderGetSignInIntentController (library fragment, no job).
package signinintent;

import java.util.concurrent.Executor;

public class SignInIntentController {
    public Executor getExecutor() {
        return null;
    }
}
