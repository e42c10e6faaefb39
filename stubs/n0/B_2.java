// Compile stand-in for camera-video's EncoderImpl surface input (library fragment, no job).
package n0;

public class B_2 {
}
