// Stand-in for androidx.credentials' GetCredentialProviderConfigurationException under its machine name.
package N0;

public final class h_2 extends f_2 {
    public h_2(String message) {
        super(message);
    }
}
