// Compile stand-in for datatransport's SQLiteEventStore.Function (library fragment, no job).
package persistence;

public interface StoreFunction {
    Object applyToDatabase(Object input);
}
