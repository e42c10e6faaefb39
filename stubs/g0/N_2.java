// Compile stand-in for camera-video's stream-update observer (library fragment, no job).
package g0;

public class N_2 {
    public N_2(Object completed, Object completer, Object streamState) {
    }
}
