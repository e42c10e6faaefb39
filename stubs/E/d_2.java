// Compile stand-in for camera-video's VideoEncoderSession (library fragment, no job).
package E;

public class d_2 {
    public Object c, g, h, i, k;

    public d_2(Object encoderFactory, java.util.concurrent.Executor sequentialExecutor, Object executor) {}
}
