// Compile stand-in for datatransport's LogEventDropped.Reason (library fragment, no job).
package logging;

public enum DropReason {
    INVALID_PAYLOD
}
