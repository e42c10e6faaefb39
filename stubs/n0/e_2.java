// Compile stand-in for camera-video's VideoEncoderDataSpace constants (library fragment, no job).
package n0;

public class e_2 {
    public static final Object d = new Object(), f = new Object();
}
