// Compile stand-in for camera-video's VideoEncoderConfig builder (library fragment, no job).
package n0;

public class c_2 {
    public Object a, b, c, d, e, f, g, h, i, j_2;

    public n0.d_2 b() { return null; }
}
