// Compile stand-in for androidx.credentials' NoCredentialException (library fragment, no job).
package credential;

public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String message) {
        super(message);
    }
}
