// Compile stand-in for CameraX's Recorder (library fragment, no job).
package video;

import encoder.MediaEncoder;
import java.util.concurrent.Future;

public class VideoRecorder {
    public VideoSourceState videoSourceState;
    public Object activeSurface;
    public RetryTask retryTask;
    public boolean needsReset;
    public RecordingEntry inProgressRecording;
    public Future<?> nonStreamingTimeout;
    public MediaEncoder videoEncoder;
    public double audioAmplitude;

    public static class RetryTask { public boolean cancelled; public Future<?> future; }

    public void resetState(boolean release) {}

    public void onRecordingError(RecordingEntry recording, int error, Throwable cause) {}

    public static void notifySourceStopped(MediaEncoder encoder) {}
}
