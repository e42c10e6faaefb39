// Compile stand-in for the record plugin's RecordState (pub.dev plugin fragment, no job).
package capture;

public enum RecordState {
    PAUSE
}
