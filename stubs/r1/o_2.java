// Compile stand-in for Media3's Format (library fragment, no job).
package r1;

public class o_2 {
    public o_2(n_2 builder) {
    }
}
