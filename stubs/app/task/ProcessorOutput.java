// Compile stand-in for CameraX's SurfaceOutput (library fragment, no job).
package app.task;

import android.view.Surface;
import consumers.IndexedConsumer;
import java.util.concurrent.Executor;

public class ProcessorOutput {
    public Surface obtainSurface(Executor executor, IndexedConsumer closeListener) { return null; }
}
