// Stand-in for androidx.credentials' GetCredentialCancellationException under its machine name.
package N0;

public final class d_2 extends f_2 {
    public d_2(String message) {
        super(message);
    }
}
