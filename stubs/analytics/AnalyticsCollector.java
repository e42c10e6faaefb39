// Compile stand-in for Media3's DefaultAnalyticsCollector (library fragment, no job).
package analytics;

import android.util.SparseArray;

public class AnalyticsCollector {
    public SparseArray eventTimes;
}
