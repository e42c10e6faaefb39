// Compile stand-in for datatransport's TransportContext (library fragment, no job).
package transport;

import priority.Priority;

public class TransportContext {
    public Priority priority;

    public TransportContext withPriority(Priority priority) {
        return null;
    }
}
