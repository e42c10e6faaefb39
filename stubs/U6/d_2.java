// Compile stand-in for the firebase_crashlytics Flutter plugin class (library fragment, no job).
package U6;

public class d_2 {
    public static Object a(d_2 plugin, D4.g_2 app) { return null; }
}
