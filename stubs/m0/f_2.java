// Compile stand-in for camera-video's encoder-profile resolver (library fragment, no job).
package m0;

public class f_2 {
    public static Resolved c(Object dynamicRange, Object mediaSpec, Object capabilities) { return null; }

    public static class Resolved { public Object a, b; }
}
