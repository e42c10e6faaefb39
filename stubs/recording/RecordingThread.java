// Compile stand-in for the record plugin's RecordThread (pub.dev plugin fragment, no job).
package recording;

import capture.RecordConfig;
import kotlin.Pair;

public class RecordingThread {
    public Object listener;
    public Object config;
    public Object reader;
    public Object encoder;
    public Object pausedFlag;
    public Object resumeSignal;

    public interface EncoderFactory { Pair<Object, Object> create(RecordConfig config, RecordingThread thread); }

    public EncoderFactory encoderFactory() { return null; }

    public void onRecordingStarted() {}

    public boolean isRecording() { return false; }

    public void stopAndRelease() {}
}
