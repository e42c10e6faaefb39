// Stand-in for androidx.credentials' GetCredentialException under its machine name.
package N0;

public class f_2 extends Exception {
    public f_2(String message) {
        super(message);
    }
}
