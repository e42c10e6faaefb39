// Compile stand-in for CameraX's AudioSource (library fragment, no job).
package audio;

import encoder.BufferSupply;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioInput {
    public AudioInputState state;
    public BufferSupply bufferSupply;
    public Stream silentStream;
    public Stream captureStream;
    public double amplitude;

    public static class Stream { public AtomicBoolean released; public Executor executor; }

    public void attachBufferSupply(BufferSupply bufferSupply) {}

    public void stopSending() {}

    /**
     * Leaves state unchanged here; CameraX's setState stores it.
     */
    public void setState(AudioInputState state) {}
}
