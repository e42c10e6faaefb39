// Compile stand-in for CameraX's OpenGlRenderer (library fragment, no job).
package gl;

import android.view.Surface;

public class GlRenderer {
    public boolean initialized;
    public Thread glThread;
    public int externalTextureId;
    public int primaryTextureId;
    public int secondaryTextureId;

    public void registerOutputSurface(Surface surface) {}
}
