// Compile stand-in for CameraX's Futures utility (library fragment, no job).
package U;

public class g_2 {
    public static void a(Object future, Object callback, java.util.concurrent.Executor executor) {}

    public static Object e(Object future) { return null; }
}
