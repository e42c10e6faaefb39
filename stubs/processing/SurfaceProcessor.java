// Compile stand-in for CameraX's DefaultSurfaceProcessor (library fragment, no job).
package processing;

public class SurfaceProcessor {
    public void executeSafely(Runnable task, Runnable onFailure) {
    }
}
