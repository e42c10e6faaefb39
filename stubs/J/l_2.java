// Compile stand-in for a CameraX state value (library fragment, no job).
package J;

public class l_2 {
}
