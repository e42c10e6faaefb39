// Compile stand-in for datatransport's SQLiteEventStore (library fragment, no job).
package persistence;

import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import logging.DropReason;
import transport.TransportContext;

/**
 * Every method returns null or does nothing, unlike datatransport's SQLite event store.
 */
public class EventStore {
    public StoreConfig config;

    public SQLiteDatabase getDatabase() {
        return null;
    }

    public static String toIdList(Iterable ids) {
        return null;
    }

    public void recordLogEventDropped(long count, DropReason reason, String logSource) {
    }

    public ArrayList loadEvents(SQLiteDatabase database, TransportContext context, int limit) {
        return null;
    }
}
