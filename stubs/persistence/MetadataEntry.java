// Compile stand-in for datatransport's SQLiteEventStore.Metadata (library fragment, no job).
package persistence;

public class MetadataEntry {
    public String name;
    public String value;

    public MetadataEntry(String name, String value) {
    }
}
