// Stand-in for androidx.credentials' GetCredentialRequest under its machine name: the list of credential options.
package M0;

import java.util.List;

public final class k_2 {
    public final List a;

    public k_2(List credentialOptions) {
        this.a = credentialOptions;
    }
}
