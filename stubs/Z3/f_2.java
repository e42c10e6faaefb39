// Compile stand-in for Play services identity-credentials' ClearCredentialStateResponse (library fragment, no job).
package Z3;

public class f_2 {
}
