// Compile stand-in for a Media3 renderers factory wrapper (library fragment, no job).
package r6;

public class d_2 {
    public Object q;
}
