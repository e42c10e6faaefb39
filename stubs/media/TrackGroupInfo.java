// Compile stand-in for Media3's Tracks.Group (library fragment, no job).
package media;

public class TrackGroupInfo {
    public int length;
    public boolean[] selected;
    public TrackGroup mediaTrackGroup;

    public static class TrackGroup {
        public Format[] formats;
    }
}
