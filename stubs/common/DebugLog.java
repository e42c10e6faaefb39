// Compile stand-in for flutter_image_compress's log helper (pub.dev plugin fragment, no job).
package common;

public class DebugLog {
    public static void log(Object message) {}
}
