// Compile stand-in for camera-video's EncoderImpl.InternalState (library fragment, no job).
package n0;

public enum y_2 {
    CONFIGURED, PENDING_START, PENDING_START_PAUSED, PENDING_RELEASE, ERROR
}
