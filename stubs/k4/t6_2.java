// Compile stand-in for CameraX's Threads utility (library fragment, no job).
package k4;

public class t6_2 {
    public static boolean b() { return false; }
}
