// Compile stand-in for camera-video's VideoEncoderConfig (library fragment, no job).
package n0;

public class d_2 {
    public Object a, b, c, d, e, f, g, h, i, j;
}
