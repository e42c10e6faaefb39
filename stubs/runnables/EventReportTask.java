// Compile stand-in for Media3's MediaMetricsListener event-reporting runnable (library fragment, no job).
package runnables;

public final class EventReportTask implements Runnable {
    public EventReportTask(int kind, Object listener, Object event) {
    }

    @Override
    public void run() {
    }
}
