// Compile stand-in for CameraX's surface-processor GlRenderer init runnable (library fragment, no job).
package support;

import camera.DynamicRange;

public final class RendererInitTask implements Runnable {
    public RendererInitTask(Object owner, DynamicRange dynamicRange, Object completer) {
    }

    @Override
    public void run() {
    }
}
