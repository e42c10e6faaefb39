// Compile stand-in for Media3's DecoderInputBuffer (library fragment, no job).
package x1;

public class e_2 {
    public e_2(int bufferReplacementMode) {
    }
}
