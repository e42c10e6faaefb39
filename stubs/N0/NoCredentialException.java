// Stand-in for androidx.credentials' NoCredentialException (its machine name is not used by the code).
package N0;

public final class NoCredentialException extends f_2 {
    public NoCredentialException(String message) {
        super(message);
    }
}
