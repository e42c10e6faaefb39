// Compile stand-in for datatransport's Logging (library fragment, no job).
package l4;

public class u3_2 {
    public static String c(String tag) {
        return null;
    }

    public static void a(String tag, String format, Object argument) {
    }

    public static void b(String tag, String message, Throwable error) {
    }
}
