// Compile stand-in for camera-camera2-pipe's presence fetch coroutine (library fragment, no job).
package u;

public class F_2 {
    public F_2(Object presence, Object completer, Object continuation) {
    }
}
