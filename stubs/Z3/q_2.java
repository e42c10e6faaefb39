// Compile stand-in for Play services identity-credentials' CreateCredentialResponse (library fragment, no job).
package Z3;

public class q_2 {
}
