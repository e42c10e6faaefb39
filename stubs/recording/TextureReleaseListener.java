// Compile stand-in for CameraX's surface-result listener of DualSurfaceProcessor (library fragment, no job).
package recording;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import dual.DualInputProcessor;

public class TextureReleaseListener {
    public TextureReleaseListener(DualInputProcessor processor, SurfaceTexture surfaceTexture, Surface surface) {}
}
