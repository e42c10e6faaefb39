// Compile stand-in for CameraX's AudioSource.InternalState (library fragment, no job).
package audio;

public enum AudioInputState {
    CONFIGURED,
    STARTED,
    RELEASED
}
