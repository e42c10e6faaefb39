// Compile stand-in for CameraX's surface-result listener of DefaultSurfaceProcessor (library fragment, no job).
package app.task;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import camera.SurfaceBinding;

public class SurfaceResultListener {
    public SurfaceResultListener(GlSurfaceProcessor processor, SurfaceBinding request, SurfaceTexture surfaceTexture, Surface surface) {}
}
