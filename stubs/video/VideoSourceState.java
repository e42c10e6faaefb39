// Compile stand-in for CameraX's Recorder.VideoSourceState (library fragment, no job).
package video;

public enum VideoSourceState {
    INACTIVE,
    ACTIVE_NON_STREAMING
}
