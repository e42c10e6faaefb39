// Compile stand-in for camera-video's DeviceQuirks (library fragment, no job).
package l0;

public class a_2 {
    public static final Quirks a = new Quirks();

    public static class Quirks { public Object b(Class<?> quirkClass) { return null; } }
}
