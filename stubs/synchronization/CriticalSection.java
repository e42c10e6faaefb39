// Compile stand-in for datatransport's SynchronizationGuard.CriticalSection (library fragment, no job).
package synchronization;

public interface CriticalSection {
    Object execute();
}
