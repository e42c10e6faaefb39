// Compile stand-in for Play services identity-credentials' CredentialResponse (library fragment, no job).
package Z3;

public class c_2 {
}
