// Compile stand-in for CameraX's TagBundle (library fragment, no job).
package P;

public class Z0 {
}
