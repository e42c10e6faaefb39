// Compile stand-in for camera-video's VideoEncoderConfig supplier from encoder profiles (library fragment, no job).
package S4;

public class c_2 implements java.util.function.Supplier<Object> {
    public c_2(Object mimeType, Object timebase, Object videoSpec, Object size, Object profile, Object dynamicRange, Object frameRate) {}

    @Override
    public Object get() { return null; }
}
