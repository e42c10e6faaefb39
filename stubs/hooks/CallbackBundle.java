// Compile stand-in for a CameraX Recorder callback pair (library fragment, no job).
package hooks;

public class CallbackBundle {
    public Object first;
    public Object second;
}
