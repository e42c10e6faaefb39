// Compile stand-in for Media3's ExoPlayerImpl (library fragment, no job).
package exoplayer;

import media.PlaybackException;
import media.Player;
import media.Tracks;

public class PlayerImpl implements Player {
    public PlaybackInfo playbackInfo;

    public void verifyApplicationThread() {
    }

    public int getPlaybackState() {
        return 0;
    }

    public boolean getPlayWhenReady() {
        return false;
    }

    public static class PlaybackInfo {
        public TrackSelectorResult trackSelectorResult;
        public PlaybackException playbackError;
        public int suppressionReason;
    }

    public static class TrackSelectorResult {
        public Tracks tracks;
    }
}
