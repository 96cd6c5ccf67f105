/*
 * Watches the call log as a content observer, and on each change reads only the newest row by
 * date. If that row is a missed call with a non-empty number dated after lastCallTime, it asks the
 * verifier's repository to confirm the session with that number. The response arrives through
 * VerifierResultCallback.
 */
package jaldador;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import java.util.Date;

import cytevia.FlashVerifier;
import cytevia.VerifierResultCallback;

public final class CallLogObserver extends ContentObserver {

    /**
     * Static, so one flag is shared by every observer instance; FlashVerifier checks and clears it
     * before unregistering.
     */
    public static boolean registered = false;

    /**
     * Calls dated at or before this time, in epoch milliseconds, are ignored.
     */
    public long lastCallTime;

    public final CallLogListener listener;
    public final ContentResolver contentResolver;
    public final Context context;

    public CallLogObserver(Context context, 
            Handler handler, CallLogListener listener) {
        super(handler);
		this.context = context;
        this.listener = listener;
        this.contentResolver = context.getContentResolver();
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        CallLogEntry entry = null;

        String[] projection = new String[] {
                CallLog.Calls._ID,CallLog.Calls.NUMBER,CallLog.Calls.DATE,
                CallLog.Calls.DURATION,CallLog.Calls.TYPE};

        // Descending date order puts the most recent call first, so a single moveToNext reads the
        // latest entry.
        String sortOrder = CallLog.Calls.DATE + " DESC";
        Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI,
                projection, null, null, sortOrder);
        // A null cursor ends the callback without any action.
        if (cursor == null) return;
        if (cursor.moveToNext()) {
            int numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int dateColumn = cursor.getColumnIndex(CallLog.Calls.DATE);
            int typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);

            Date date = new Date(cursor.getLong(dateColumn));
            String number = cursor.getString(numberColumn);
            int callType = cursor.getInt(typeColumn);
            entry = new CallLogEntry(number, date, callType);
        }

        // The cursor is closed before validation so it is released on both the valid and the
        // ignored path.
        cursor.close();

        // Example: with lastCallTime 1000, a missed call dated 1500 passes, while one dated
        // exactly 1000 or an incoming call of any date does not.
        boolean valid = entry != null && entry.type == CallLog.Calls.MISSED_TYPE
                && entry.number != null && !entry.number.isEmpty() && entry.date != null
                && entry.date.getTime() > lastCallTime;

        if (valid) {
            // The cast means the listener must be a FlashVerifier, otherwise this throws
            // ClassCastException.
            FlashVerifier verifier = (FlashVerifier) listener;
            verifier.repository.confirmWithRefresh(verifier.sessionId, verifier.phoneNumber,
                    entry.number, new VerifierResultCallback(verifier));
        }
    }
}
