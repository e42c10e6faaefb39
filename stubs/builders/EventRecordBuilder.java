// Compile stand-in for datatransport's EventInternal.Builder (library fragment, no job).
package builders;

import transport.EventRecord;

public class EventRecordBuilder {
    public EventRecordBuilder addMetadata(String key, String value) {
        return null;
    }

    public EventRecord build() {
        return null;
    }
}
