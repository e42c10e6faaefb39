// Compile stand-in for the record plugin's RecorderStateStreamHandler listener (pub.dev plugin fragment, no job).
package record;

import events.EventEmitter;

public class RecordListener {
    public EventEmitter stateEmitter;

    public void onError(Exception exception) {}
}
