// Compile stand-in for CameraX's DualSurfaceProcessor (library fragment, no job).
package dual;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import app.task.ProcessorOutput;
import gl.GlRenderer;
import java.util.Map;
import java.util.concurrent.Executor;

public class DualInputProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public Executor glExecutor;
    public Handler glHandler;
    public GlRenderer renderer;
    public Map<ProcessorOutput, Surface> outputSurfaces;
    public int inputSurfaceCount;
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;

    /**
     * Arriving frames are ignored here, while CameraX's processor draws each one to its output
     * surfaces.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {}
}
