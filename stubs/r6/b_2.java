// Compile stand-in for a Media3 extra renderer (library fragment, no job).
package r6;

public class b_2 implements y1.f0_2 {
    public b_2(d_2 factory) {
    }
}
