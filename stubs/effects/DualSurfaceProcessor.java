// Compile stand-in for CameraX's DualSurfaceProcessor (library fragment, no job).
package effects;

public class DualSurfaceProcessor {
    public void executeSafely(Runnable task, Runnable onFailure) {
    }
}
