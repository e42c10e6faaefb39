// Compile stand-in for CameraX's GLUtils checks (library fragment, no job).
package gl;

public class GlChecks {
    public static void checkInitialized(boolean initialized, boolean expected) {}

    public static void checkGlThread(Thread glThread) {}
}
