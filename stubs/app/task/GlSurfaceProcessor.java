// Compile stand-in for CameraX's DefaultSurfaceProcessor (library fragment, no job).
package app.task;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import gl.GlRenderer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class GlSurfaceProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public List<SnapshotRequest> pendingSnapshots;
    public Executor glExecutor;
    public Handler glHandler;
    public GlRenderer renderer;
    public Map<ProcessorOutput, Surface> outputSurfaces;
    public int inputSurfaceCount;

    /**
     * Empty here; CameraX draws each frame to the output surfaces.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {}
}
