// Compile stand-in for a CameraX mutable state observable (library fragment, no job).
package P;

public class J0_2 extends I0_2 {
}
