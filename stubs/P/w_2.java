// Compile stand-in for CameraX's CameraCaptureMetaData.AwbState (library fragment, no job).
package P;

public enum w_2 {
    UNKNOWN
}
