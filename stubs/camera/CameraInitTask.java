// Compile stand-in for CameraX's CameraX.initAndRetryRecursively runnable (library fragment, no job).
package camera;

import android.content.Context;
import java.util.concurrent.Executor;

public final class CameraInitTask implements Runnable {
    public CameraInitTask(Object owner, Context context, Executor executor, int attempts, Object completer, long startMs) {
    }

    @Override
    public void run() {
    }
}
