// Compile stand-in for camera-video's MediaSpec (library fragment, no job).
package g0;

public class p_2 {
    public Object a;
}
