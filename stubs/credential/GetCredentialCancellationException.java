// Compile stand-in for androidx.credentials' GetCredentialCancellationException (library fragment, no job).
package credential;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
