// Compile stand-in for Media3's MediaMetricsListener.ErrorInfo (library fragment, no job).
package metrics;

public final class ErrorInfo {
    public int errorCode;
    public int subErrorCode;

    public ErrorInfo(int errorCode, int subErrorCode, int unused) {
    }
}
