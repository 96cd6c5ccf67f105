// Stand-in for the device's call log, used by the tests and the example: a content provider that
// keeps the calls in memory. A run registers it for CallLog's authority (with Robolectric) and
// puts a missed call into it, which notifies the call log's observers as a phone's would.
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CallLogStandIn extends ContentProvider {

    private final List<ContentValues> calls = new ArrayList<>();

    /** A missed call from number, now, as the phone network would leave it in the call log. */
    public static void missedCall(Context context, String number) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        call.put(CallLog.Calls.DURATION, 0);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The calls, newest first, with the projection's columns. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<ContentValues> newestFirst = new ArrayList<>(calls);
        newestFirst.sort(Comparator.comparing((ContentValues call) -> call.getAsLong(CallLog.Calls.DATE)).reversed());
        for (ContentValues call : newestFirst) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = CallLog.Calls._ID.equals(projection[i]) ? calls.indexOf(call) + 1 : call.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        calls.add(new ContentValues(values));
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, calls.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
