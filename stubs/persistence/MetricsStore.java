// Compile stand-in for datatransport's ClientHealthMetricsStore (library fragment, no job).
package persistence;

public interface MetricsStore {
}
