// Compile stand-in for a Play services Api.AbstractClientBuilder (merged by kind; library fragment, no job).
package C3;

public class b_2 {
    public b_2(int kind) {
    }
}
