// Compile stand-in for camera-video's EncoderImpl surface input holder (library fragment, no job).
package n0;

public class A_2 {
    public C_2 l;
}
