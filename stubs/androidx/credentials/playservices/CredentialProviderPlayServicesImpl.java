// Compile stand-in for androidx.credentials' CredentialProviderPlayServicesImpl (library fragment, no job).
package androidx.credentials.playservices;

public class CredentialProviderPlayServicesImpl {
    public static final Object Companion = null;
}
