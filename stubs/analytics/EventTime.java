// Compile stand-in for Media3's AnalyticsListener.EventTime (library fragment, no job).
package analytics;

import media.Timeline;
import source.MediaPeriodId;

public class EventTime {
    public Timeline timeline;
    public MediaPeriodId mediaPeriodId;
}
