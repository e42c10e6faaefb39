// Compile stand-in for Media3's DefaultPlaybackSessionManager (library fragment, no job).
package analytics;

import java.util.HashMap;
import media.Timeline;
import source.MediaPeriodId;

public class SessionManager {
    public MediaMetricsListener listener;
    public Timeline currentTimeline;
    public HashMap<String, SessionDescriptor> sessions;
    public String currentSessionId;

    public void clearCurrentSession(SessionDescriptor session) {
    }

    public void updateCurrentSession(EventTime eventTime) {
    }

    public void updateSessions(EventTime eventTime) {
    }

    /**
     * Null here; the library returns the id of the session it finds or creates.
     */
    public String getSessionForMediaPeriodId(Timeline timeline, MediaPeriodId mediaPeriodId) {
        return null;
    }
}
