// Compile stand-in for Media3's CueEncoder.encode under its machine name (library fragment, no job).
package x5;

public final class a_2 {
    public static byte[] e(Object cues, long durationUs) {
        return null;
    }
}
