// Compile stand-in for androidx.credentials' GetCredentialException (library fragment, no job).
package credential;

public class GetCredentialException extends Exception {
    public GetCredentialException(String message) {
    }
}
