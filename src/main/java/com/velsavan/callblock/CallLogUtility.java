/*
 * Finds and deletes the call-log entry left by a blocked call, and adds a placeholder entry in its
 * place. getCallDetails scans incoming calls newest first and stops at the first entry whose
 * number equals the given number, or equals it with a "0" in front. It deletes only that one row
 * and returns text listing the rows scanned before it. AddNumToCallLog then inserts an
 * incoming-call row whose number is the fixed label "CALL_BLOCK_ed" rather than the caller's
 * number. The receiver calls getCallDetails first and AddNumToCallLog second.
 */
package com.velsavan.callblock;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

public class CallLogUtility {

	public static final String TAG = "Call Log Utility";
	static String phNumber;
	Context context;

	/**
	 * The matched row is never added to the returned text, because break skips the append, so the
	 * text holds only newer non-matching rows; when nothing matches it lists every incoming call
	 * and nothing is deleted.
	 */
	public static String getCallDetails(Context context, String incomingno) {
		boolean istobedeleted = false;

		StringBuffer stringBuffer = new StringBuffer();
		Log.i(TAG, "stringBuffer intialise");

		// A null projection returns all columns, the selection keeps only INCOMING_TYPE rows, and
		// DATE DESC puts the newest call first, so the first match found is the most recent one.
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + "=?",
				new String[] { Integer.toString(CallLog.Calls.INCOMING_TYPE) }, CallLog.Calls.DATE + " DESC");

		Log.i(TAG, "cursor query called");
		int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
		Log.i(TAG, "column index number");
		int id = cursor.getColumnIndex(CallLog.Calls._ID);

		Log.i(TAG, "column index ID");

		// log_id always holds the id of the last row read; after a break that is the matched row,
		// which the delete below depends on.
		String log_id = "";
		while (cursor.moveToNext()) {
			Log.i(TAG, "cursor moved next");
			String phNumber = cursor.getString(number);
			Log.i(TAG, phNumber);
			log_id = cursor.getString(id);
			Log.i(TAG, "get id");

			if (incomingno.equals(phNumber)) {
				Log.i(TAG, "1st condition");
				istobedeleted = true;
				break;
			} else if (("+" + incomingno).equals("+" + phNumber)) {
				Log.i(TAG, "2nd condition");
				istobedeleted = true;
				break;
			} else if (("0" + incomingno).equals(phNumber)) {
				Log.i(TAG, "3rd condition");
				istobedeleted = true;
				break;
			}

			Log.i(TAG, "Checking fininsh");

			stringBuffer.append("\nPhone Number:--- " + phNumber + " \nLog_id " + log_id);
			stringBuffer.append("\n----------------------------------");

		}
		cursor.close();

		if (istobedeleted) {
			Log.i("if condition istobedeleted", "true");
			String todelete = "NUMBER=" + phNumber;
			Log.i("if condition istobedeleted", todelete);

			// Deleting by _ID removes just the one matched row, not every call from that number.
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[] { log_id });
		} else {
			Log.i("TAG", "Number not deleted boolean false");
		}
		return stringBuffer.toString();

	}

	/**
	 * Each hyphen is cut out one at a time, e.g. "555-12-34" becomes "5551234"; the stripped
	 * number appears only in the debug log, since the stored number is the fixed label.
	 */
	public void AddNumToCallLog(ContentResolver cr, String strNum, int intCallType, long lCallTime) {

		while (strNum.contains("-")) {

			strNum = strNum.substring(0, strNum.indexOf('-')) + strNum.substring(strNum.indexOf('-') + 1, strNum.length());

		}
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, "CALL_BLOCK_ed");
		cv.put(CallLog.Calls.DATE, lCallTime);
		cv.put(CallLog.Calls.DURATION, 0);

		cv.put(CallLog.Calls.TYPE, intCallType);

		// NEW set to 1 marks the entry as not yet seen.
		cv.put(CallLog.Calls.NEW, 1);
		cv.put(CallLog.Calls.CACHED_NAME, "");
		cv.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		cv.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");

		Log.d(TAG, "Inserting call log placeholder for " + strNum);

		// With a null resolver the values are built but nothing is inserted.
		if (cr != null) {
			cr.insert(CallLog.Calls.CONTENT_URI, cv);
		}
	}
}
