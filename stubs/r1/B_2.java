// Compile stand-in for Media3's Metadata (library fragment, no job).
package r1;

public class B_2 {
    public B_2(A_2[] entries) {
    }
}
