// Stand-in for androidx.credentials' GetCredentialResponse under its machine name (a = the credential).
package M0;

public final class l_2 {
    public final H.t_2 a;

    public l_2(H.t_2 credential) {
        this.a = credential;
    }
}
