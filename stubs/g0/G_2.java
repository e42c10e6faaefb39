// Compile stand-in for camera-video's MediaSpec/VideoSpec accessors (library fragment, no job).
package g0;

public class G_2 {
    public static Object o(Object mediaSpec) { return null; }

    public Object u;
}
