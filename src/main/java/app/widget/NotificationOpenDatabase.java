/*
 * Keeps a SQLite journal of notification opens: notification_opens holds rows keyed by event_key
 * with capture time and admission scope, and notification_open_completions holds finished opens
 * with their completion time. onCreate builds that layout directly, onUpgrade accepts only version
 * 1 to 2 and onDowngrade only version 3 to 2, and any other version pair throws. onOpen creates
 * the completions table on every open if it is absent, so it exists whichever path the database
 * took.
 */
package app.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationOpenDatabase extends SQLiteOpenHelper {
    @Override
    public final void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // admission_scope defaults to the empty string, the same default the upgrade gives old
        // rows.
        db.execSQL("CREATE TABLE notification_opens (\n  event_key TEXT PRIMARY KEY NOT NULL,\n  value TEXT NOT NULL,\n  captured_at INTEGER NOT NULL,\n  admission_scope TEXT NOT NULL DEFAULT ''\n)");
        db.execSQL("CREATE INDEX notification_opens_order ON notification_opens (captured_at,event_key)");
        db.execSQL("CREATE INDEX notification_opens_scope ON notification_opens (admission_scope)");
        db.execSQL("CREATE TABLE IF NOT EXISTS notification_open_completions (\n  event_key TEXT PRIMARY KEY NOT NULL,\n  value TEXT NOT NULL,\n  completed_at INTEGER NOT NULL\n)");
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        if (oldVersion != 3 || newVersion != 2) {
            throw new IllegalStateException("Unsupported notification open journal downgrade.");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS notification_open_completions (\n  event_key TEXT PRIMARY KEY NOT NULL,\n  value TEXT NOT NULL,\n  completed_at INTEGER NOT NULL\n)");
        // Completed rows (state = 1) are copied into the completions table, using captured_at when
        // completed_at is null; OR IGNORE keeps any completion already stored for the same key.
        db.execSQL("INSERT OR IGNORE INTO notification_open_completions (event_key,value,completed_at) SELECT event_key,value,COALESCE(completed_at,captured_at) FROM notification_opens WHERE state = 1");
        // Every copied row is then checked against the completion row for its key; a differing
        // value, e.g. one kept by OR IGNORE, throws before any row is deleted, and since the
        // platform runs this hook in a transaction nothing is committed.
        Cursor cursorRawQuery = db.rawQuery("SELECT p.event_key,p.value,c.value FROM notification_opens p JOIN notification_open_completions c ON c.event_key = p.event_key WHERE p.state = 1", null);
        try {
            while (cursorRawQuery.moveToNext()) {
                if (!Intrinsics.areEqual(cursorRawQuery.getString(1), cursorRawQuery.getString(2))) {
                    throw new IllegalStateException("Check failed.");
                }
            }
        } catch (Throwable th) {
            CloseableKt.closeFinally(cursorRawQuery, th);
            throw th;
        }
        CloseableKt.closeFinally(cursorRawQuery, null);
        // Only after the check passes are completed rows removed from the open journal.
        db.delete("notification_opens", "state = 1", null);
        db.execSQL("DROP INDEX IF EXISTS notification_opens_pending_order");
        // The scope index is dropped first so it can be recreated without IF NOT EXISTS; the
        // pending-order index is removed and the order index used by onCreate is restored.
        db.execSQL("DROP INDEX IF EXISTS notification_opens_scope");
        db.execSQL("CREATE INDEX IF NOT EXISTS notification_opens_order ON notification_opens (captured_at,event_key)");
        db.execSQL("CREATE INDEX notification_opens_scope ON notification_opens (admission_scope)");
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        super.onOpen(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS notification_open_completions (\n  event_key TEXT PRIMARY KEY NOT NULL,\n  value TEXT NOT NULL,\n  completed_at INTEGER NOT NULL\n)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        if (oldVersion != 1 || newVersion != 2) {
            throw new IllegalStateException("Unsupported notification open journal upgrade.");
        }
        // Existing rows receive the empty-string scope through the column default.
        db.execSQL("ALTER TABLE notification_opens ADD COLUMN admission_scope TEXT NOT NULL DEFAULT ''");
        db.execSQL("CREATE INDEX notification_opens_scope ON notification_opens (admission_scope)");
        db.execSQL("CREATE TABLE IF NOT EXISTS notification_open_completions (\n  event_key TEXT PRIMARY KEY NOT NULL,\n  value TEXT NOT NULL,\n  completed_at INTEGER NOT NULL\n)");
    }

    public NotificationOpenDatabase(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }
}
