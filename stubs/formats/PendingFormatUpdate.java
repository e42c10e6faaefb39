// Compile stand-in for Media3's MediaMetricsListener.PendingFormatUpdate (library fragment, no job).
package formats;

public final class PendingFormatUpdate {
    public Object format;
    public int selectionReason;

    public PendingFormatUpdate(Object format, int selectionReason, String sessionId) {
    }
}
