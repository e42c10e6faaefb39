// Compile stand-in for CameraX's direct executor getter (library fragment, no job).
package k4;

import java.util.concurrent.Executor;

public class Y6_2 {
    public static Executor a() {
        return null;
    }
}
