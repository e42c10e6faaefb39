// Compile stand-in for a Media3 cue consumer (library fragment, no job).
package y4;

public class x_2 {
    public void b(Object cues) {
    }
}
