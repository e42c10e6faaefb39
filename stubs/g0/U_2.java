// Compile stand-in for camera-video's VideoEncoderSession state enum (library fragment, no job).
package g0;

public enum U_2 {
    INITIALIZING
}
