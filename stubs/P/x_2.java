// Compile stand-in for CameraX's CameraCaptureMetaData.AfState (library fragment, no job).
package P;

public enum x_2 {
    UNKNOWN
}
