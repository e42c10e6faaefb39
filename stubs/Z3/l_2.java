// Compile stand-in for Play services identity-credentials' GetCredentialResponse (library fragment, no job).
package Z3;

public class l_2 {
}
