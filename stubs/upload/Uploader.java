// Compile stand-in for datatransport's Uploader (library fragment, no job).
package upload;

import persistence.MetricsStore;

public class Uploader {
    public Object eventStore;
    public MetricsStore metricsStore;
}
