// Compile stand-in for Media3's TrackOutput (library fragment, no job).
package S1;

public interface F_2 {
    void f(r1.o_2 format);
}
