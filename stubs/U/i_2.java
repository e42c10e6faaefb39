// Compile stand-in for CameraX's failed ImmediateFuture (library fragment, no job).
package U;

public class i_2 {
    public i_2(int kind, Exception cause) {}
}
