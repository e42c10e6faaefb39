// Compile stand-in for androidx.credentials' GetCredentialUnknownException (library fragment, no job).
package credential;

public class GetCredentialUnknownException extends GetCredentialException {
    public GetCredentialUnknownException(String message) {
        super(message);
    }
}
