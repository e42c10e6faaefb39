// Compile stand-in for CameraX's DynamicRange (library fragment, no job).
package camera;

public class DynamicRange {
}
