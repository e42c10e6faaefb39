// Compile stand-in for datatransport's PersistedEvent (library fragment, no job).
package persistence;

import transport.EventRecord;
import transport.TransportContext;

public class PersistedEvent {
    public long id;
    public TransportContext transportContext;
    public EventRecord event;

    public PersistedEvent(long id, TransportContext transportContext, EventRecord event) {
    }
}
