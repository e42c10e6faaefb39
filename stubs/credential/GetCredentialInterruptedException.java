// Compile stand-in for androidx.credentials' GetCredentialInterruptedException (library fragment, no job).
package credential;

public class GetCredentialInterruptedException extends GetCredentialException {
    public GetCredentialInterruptedException(String message) {
        super(message);
    }
}
