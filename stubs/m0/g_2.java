// Compile stand-in for camera-video's default VideoEncoderConfig supplier (library fragment, no job).
package m0;

public class g_2 implements java.util.function.Supplier<Object> {
    public g_2(Object mimeType, Object timebase, Object videoSpec, Object size, Object dynamicRange, Object frameRate) {}

    @Override
    public Object get() { return null; }
}
