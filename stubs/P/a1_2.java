// Compile stand-in for CameraX's Timebase (library fragment, no job).
package P;

public class a1_2 {
}
