// Compile stand-in for CameraX's CameraX (library fragment, no job).
package camera;

import java.util.concurrent.Executor;

public class CameraX {
    public Executor cameraExecutor;
}
