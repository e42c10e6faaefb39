// Compile stand-in for camera-core's StreamSharing use case (library fragment, no job).
package camera.config;

public class CameraTarget {
}
