// Compile stand-in for a camera-video Recorder future callback (library fragment, no job).
package X6;

public class s {
    public s(int kind, Object first, Object second) {}
}
