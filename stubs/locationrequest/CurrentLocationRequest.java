// Stand-in for Play services' CurrentLocationRequest, under the name and full constructor the location code calls.
package locationrequest;

import android.os.WorkSource;

/**
 * Keeps only the max update age, priority and duration and drops the other constructor arguments,
 * which Play services keeps.
 */
public final class CurrentLocationRequest {
    private final long maxUpdateAgeMillis;
    private final int priority;
    private final long durationMillis;

    public CurrentLocationRequest(long maxUpdateAgeMillis, int granularity, int priority, long durationMillis,
            boolean bypass, int throttleBehavior, WorkSource workSource, Object impersonation) {
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
        this.priority = priority;
        this.durationMillis = durationMillis;
    }

    public long getMaxUpdateAgeMillis() {
        return maxUpdateAgeMillis;
    }

    public int getPriority() {
        return priority;
    }

    public long getDurationMillis() {
        return durationMillis;
    }
}
