// Compile stand-in for Media3's MediaSource.MediaPeriodId (library fragment, no job).
package source;

public class MediaPeriodId {
}
