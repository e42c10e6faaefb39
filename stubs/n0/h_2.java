// Compile stand-in for camera-video's EncodeException (library fragment, no job).
package n0;

public class h_2 {
    public h_2(String reason, Throwable cause) {}
}
