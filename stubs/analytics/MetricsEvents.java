// Compile stand-in for the android.media.metrics event builders of Media3's MediaMetricsListener (library fragment, no job).
package analytics;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;

public final class MetricsEvents {
    public static void setDrmType(PlaybackMetrics.Builder builder, int drmType) {
    }

    public static PlaybackErrorEvent.Builder newErrorEventBuilder() {
        return null;
    }

    public static NetworkEvent.Builder newNetworkEventBuilder() {
        return null;
    }

    public static PlaybackStateEvent.Builder newStateEventBuilder() {
        return null;
    }
}
