// Compile stand-in for a CameraX AudioStream runnable (library fragment, no job).
package audio;

public class StreamRunnable implements Runnable {
    public StreamRunnable(AudioInput.Stream stream, int kind) {}

    @Override
    public void run() {}
}
