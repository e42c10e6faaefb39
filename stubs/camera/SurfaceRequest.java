// Compile stand-in for CameraX's SurfaceRequest (library fragment, no job).
package camera;

public class SurfaceRequest {
}
