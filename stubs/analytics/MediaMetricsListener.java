// Compile stand-in for Media3's MediaMetricsListener (library fragment, no job).
package analytics;

import android.content.Context;
import android.media.metrics.PlaybackMetrics;
import formats.PendingFormatUpdate;
import java.util.concurrent.Executor;
import media.Format;
import media.PlaybackException;
import media.Timeline;
import source.MediaPeriodId;

public class MediaMetricsListener {
    public SessionManager sessionManager;
    public int discontinuityReason;
    public PlaybackMetrics.Builder metricsBuilder;
    public int audioUnderruns;
    public PlaybackException pendingPlayerError;
    public Context context;
    public int ioErrorType;
    public Executor executor;
    public boolean hasReportedEvent;
    public long startTimeMs;
    public Format currentVideoFormat;
    public Format currentAudioFormat;
    public Format currentTextFormat;
    public PendingFormatUpdate pendingVideoFormat;
    public PendingFormatUpdate pendingAudioFormat;
    public PendingFormatUpdate pendingTextFormat;
    public int networkType;
    public boolean isSeeking;
    public boolean hasFatalError;
    public int playbackState;

    public void updateTimelineMetrics(Timeline timeline, MediaPeriodId mediaPeriodId) {
    }

    public void reportTrackChange(int type, long timeMs, Format format, int reason) {
    }

    /**
     * Always false in this stub, so no pending format ever counts as reportable; the Media3 check
     * can return true.
     */
    public boolean canReportPendingFormat(PendingFormatUpdate update) {
        return false;
    }

    public void onSessionFinished(EventTime eventTime, String sessionId) {
    }
}
