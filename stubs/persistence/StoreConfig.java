// Compile stand-in for datatransport's EventStoreConfig (library fragment, no job).
package persistence;

public class StoreConfig {
    public int loadBatchSize;
}
