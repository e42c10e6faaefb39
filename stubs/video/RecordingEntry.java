// Compile stand-in for CameraX's Recorder.RecordingRecord (library fragment, no job).
package video;

import java.util.function.Consumer;

public class RecordingEntry {
    public Consumer<RecordingEvent> eventListener;
    public boolean isPersistent;
}
