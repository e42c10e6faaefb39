// Compile stand-in for Media3's DefaultPlaybackSessionManager.SessionDescriptor (library fragment, no job).
package analytics;

import media.Timeline;

public class SessionDescriptor {
    public String sessionId;
    public boolean isCreated;
    public boolean isActive;

    public boolean tryResolvingToNewTimeline(Timeline oldTimeline, Timeline newTimeline) {
        return false;
    }

    public boolean isFinishedAt(EventTime eventTime) {
        return false;
    }
}
