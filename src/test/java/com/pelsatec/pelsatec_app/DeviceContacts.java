package com.pelsatec.pelsatec_app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts provider (authority com.android.contacts), which Robolectric does not
 * have: the data rows a run inserts (display_name, mimetype, data1), each read back through its
 * data URI content://com.android.contacts/data/ID, the URI a contact picker hands back.
 */
public final class DeviceContacts extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rows.size());
    }

    /** A data URI gives its one row in the asked columns; other URIs and unknown ids give no rows. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {ContactsContract.Data.DISPLAY_NAME_PRIMARY, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1};
        MatrixCursor cursor = new MatrixCursor(columns);
        String id = uri.getLastPathSegment();
        if (id != null && id.matches("[0-9]{1,9}") && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= rows.size()) {
            ContentValues row = rows.get(Integer.parseInt(id) - 1);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
