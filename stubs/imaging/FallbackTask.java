// Compile stand-in for CameraX's surface-processor failure runnable (library fragment, no job).
package imaging;

public final class FallbackTask implements Runnable {
    public FallbackTask(int kind) {
    }

    @Override
    public void run() {
    }
}
