// Stand-in for googleid's GetSignInWithGoogleOption under its machine name.
package u4;

import java.util.List;

public final class c_2 {
    public final String serverClientId;
    public final String hostedDomainFilter;
    public final String nonce;
    public final List claims;

    public c_2(String serverClientId, String hostedDomainFilter, String nonce, List claims) {
        this.serverClientId = serverClientId;
        this.hostedDomainFilter = hostedDomainFilter;
        this.nonce = nonce;
        this.claims = claims;
    }
}
