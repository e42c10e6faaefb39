// Compile stand-in for a CameraX state-observer interface (library fragment, no job).
package J;

public interface O0_2 {
    void a(l_2 state);
}
