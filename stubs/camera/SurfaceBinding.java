// Compile stand-in for CameraX's SurfaceRequest (library fragment, no job).
package camera;

import android.util.Size;
import android.view.Surface;
import java.util.concurrent.Executor;

public class SurfaceBinding {
    public Size resolution;
    public boolean isPrimary;

    public void setTransformListener(Executor executor, Object listener) {}

    public void provide(Surface surface, Executor executor, Object resultListener) {}
}
