// Compile stand-in for CameraX's CameraCaptureMetaData.AeState (library fragment, no job).
package P;

public enum u_2 {
    UNKNOWN
}
