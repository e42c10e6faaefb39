// Compile stand-in for camera-camera2's CaptureRequestOptions (library fragment, no job).
package z;

public class CaptureSettings {
    public CaptureSettings(P.ImmutableOptions options) {}
}
