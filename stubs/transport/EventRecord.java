// Compile stand-in for datatransport's EventInternal (library fragment, no job).
package transport;

import builders.EventRecordBuilder;

public class EventRecord {
    public EventRecordBuilder toBuilder() {
        return null;
    }
}
