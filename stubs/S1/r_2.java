// Compile stand-in for Media3's SeekMap.Unseekable (library fragment, no job).
package S1;

public class r_2 {
    public r_2(long durationUs) {
    }
}
