// Compile stand-in for a Media3 subtitle sample (library fragment, no job).
package p2;

public class g_2 {
    public g_2(long timeUs, byte[] data) {
    }
}
