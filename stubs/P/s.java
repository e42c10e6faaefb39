// Compile stand-in for CameraX's CameraCaptureMetaData.FlashState (library fragment, no job).
package P;

public enum s {
    UNKNOWN
}
