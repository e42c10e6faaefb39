// Compile stand-in for CameraX's Logger (library fragment, no job).
package logging;

public class LogHelper {
    public static void debug(String tag, String message) {}

    public static void error(String tag, String message, Throwable cause) {}
}
