// Stand-in for androidx.credentials' ClearCredentialProviderConfigurationException under its machine name.
package N0;

public final class a_2 extends Exception {
    public a_2() {
        super("clearCredentialStateAsync no provider dependencies found - please ensure the desired provider dependencies are added");
    }
}
