// Compile stand-in for CameraX's Logger (library fragment, no job).
package k4;

public class w5_2 {
    public static void a(String tag, String message) {}

    public static void c(String tag, String message, Throwable error) {}

    public static void k(String tag, String message) {}
}
