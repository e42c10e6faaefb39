// Compile stand-in for camera-camera2-pipe's camera presence source (library fragment, no job).
package A1;

public class h_2 {
    public Object w;
}
