// Compile stand-in for Media3's HeifSniffer (library fragment, no job).
package k4;

public final class o7_2 {
    public static boolean a(S1.k_2 input, boolean sniffMotionPhoto) { return false; }
}
