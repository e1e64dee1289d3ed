/*
 * Reacts to phone-state broadcasts. When a call rings, it looks up the caller in the
 * blocked-number table, first as given and then with the country code, a leading "+" and a leading
 * "0" stripped in turn. On a match it silences the ringer, ends the call through reflection, and
 * swaps the call's log entry for a placeholder. It then puts back the ringer mode that was read at
 * the start. getCountryCode turns the SIM's country ISO into a dialing code from a string-array
 * resource, and getAllBlockedContacts reads the whole table into a map.
 */
package com.velsavan.callblock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dratelin.telemarketer.blocker.R;

import java.lang.reflect.Method;
import java.util.HashMap;

public class IncomingCallReciever extends BroadcastReceiver {

	public static final String TAG = "IncomingCallReciever";

	/**
	 * Set on the first RINGING broadcast and cleared when the number is not blocked or when an
	 * OFFHOOK or IDLE state arrives; after a block it stays true until one of those states comes.
	 */
	private boolean isChecking = false;
	private AudioManager am = null;

	@Override
	public void onReceive(Context mContext, Intent intent) {
		Log.e(TAG, "in onReceive of call recevier");
		am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Read before any change so every exit path can restore it.
		int ringerMode = am.getRingerMode();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			try {
				String state = bundle.getString(TelephonyManager.EXTRA_STATE);
				// If EXTRA_STATE is missing, state is null and this throws. The catch below
				// handles it by restoring the user's ringer mode.
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

					// Skips the lookup while a ringing call is already being checked.
					if (!isChecking) {
						isChecking = true;
						String incomingNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
						Log.v(TAG, "Receving...." + incomingNumber);

						boolean isBlockedNumber = checkForBlockedNumber(incomingNumber, mContext);
						if (isBlockedNumber) {
							// Silenced before endCall so the phone does not ring while the call is
							// being ended.
							am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
							endCall(mContext);
							// insertCallLog sleeps two seconds on this thread, so onReceive does
							// not return until the log has been updated.
							insertCallLog(incomingNumber, mContext);
						} else {
							isChecking = false;
							am.setRingerMode(ringerMode);
						}
					}
				} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					isChecking = false;
					Log.v(TAG, "Call State OffHook");
				} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					isChecking = false;
					Log.v(TAG, "Call State Idle");
				}
				// The user's ringer mode is restored on every path, including after a block, so
				// silencing lasts only for this broadcast.
				am.setRingerMode(ringerMode);

			} catch (Exception e) {
				e.printStackTrace();
				am.setRingerMode(ringerMode);
			}
		}
		// Also runs when the intent has no extras.
		am.setRingerMode(ringerMode);
	}

	/**
	 * Each resource entry has the form "code,ISO", and the first entry whose ISO equals the
	 * upper-cased SIM ISO supplies the code; e.g. "33,FR" with SIM ISO "fr" gives "33". Returns ""
	 * when nothing matches. An entry with no comma makes g[1] throw.
	 */
	public String getCountryCode(Context mContext) {
		String CountryID = "";
		String CountryZipCode = "";
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		CountryID = manager.getSimCountryIso().toUpperCase();
		String[] rl = mContext.getResources().getStringArray(R.array.CountryCodes);
		for (int i = 0; i < rl.length; i++) {
			String[] g = rl[i].split(",");
			if (g[1].trim().equals(CountryID.trim())) {
				CountryZipCode = g[0];
				break;
			}
		}
		Log.i("TAG", CountryZipCode + " is Country code detected");
		return CountryZipCode;
	}

	/**
	 * Every stripping step works on the number as already changed by earlier steps. Example with
	 * code "44": "+445551234" misses exactly, misses the code check because it starts with "+",
	 * becomes "445551234" after the "+" is removed, then "5551234" after the code is removed; each
	 * form is queried in turn.
	 */
	private boolean checkForBlockedNumber(String incomingNumber, Context mContext) {

		// Stays true through each matching return and is set false only after every attempt
		// misses.
		boolean isBlockedNumber = true;
		String BLOCKED_SQL = "SELECT * FROM blocktable where blockedno = ?";
		DBHelper dbhelper = new DBHelper(mContext);
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(BLOCKED_SQL, new String[] { incomingNumber });
		if (cursor != null && cursor.getCount() > 0) {
			Log.e("CallBlock", "Exact Number Match " + incomingNumber);
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			// If the code is "", startsWith is true and nothing is removed, so the same number is
			// simply queried again.
			String countryCode = getCountryCode(mContext);
			if (incomingNumber.startsWith(countryCode)) {
				// Because startsWith held, index is 0 and exactly the code prefix is dropped.
				int index = incomingNumber.indexOf(countryCode);
				incomingNumber = incomingNumber.substring(index + countryCode.length(), incomingNumber.length());
				Log.e("CallBlock", "Country Code Removed " + incomingNumber);
				cursor = db.rawQuery(BLOCKED_SQL, new String[] { incomingNumber });
				if (cursor != null && cursor.getCount() > 0) {
					Log.e("CallBlock", "Number Match after removal of country code ");
					cursor.close();
					db.close();
					return isBlockedNumber;
				}
			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (incomingNumber.startsWith("+")) {
				int index = incomingNumber.indexOf("+");
				incomingNumber = incomingNumber.substring(index + 1, incomingNumber.length());
				Log.e("CallBlock", "+ Removed " + incomingNumber);

				cursor = db.rawQuery(BLOCKED_SQL, new String[] { incomingNumber });
				if (cursor != null && cursor.getCount() > 0) {
					Log.e("CallBlock", "Number Match after removal of (+) ");
					cursor.close();
					db.close();
					return isBlockedNumber;
				}

				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (incomingNumber.startsWith(countryCode)) {
					int index2 = incomingNumber.indexOf(countryCode);
					incomingNumber = incomingNumber.substring(index2 + countryCode.length(), incomingNumber.length());
					Log.e("CallBlock", "Country Code Removed " + incomingNumber);
					cursor = db.rawQuery(BLOCKED_SQL, new String[] { incomingNumber });
					if (cursor != null && cursor.getCount() > 0) {
						Log.e("CallBlock", "Number Match after removal of country code & (+) ");
						cursor.close();
						db.close();
						return isBlockedNumber;
					}
				}
			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

			// Drops one leading "0" and then tries removing the code again, e.g. "05551234"
			// becomes "5551234".
			if (incomingNumber.startsWith("0")) {
				int index3 = incomingNumber.indexOf("0");
				incomingNumber = incomingNumber.substring(index3 + 1, incomingNumber.length());
				Log.e("CallBlock", "0 Removed " + incomingNumber);

				cursor = db.rawQuery(BLOCKED_SQL, new String[] { incomingNumber });
				if (cursor != null && cursor.getCount() > 0) {
					Log.e("CallBlock", "Number Match after removal of (0) ");
					cursor.close();
					db.close();
					return isBlockedNumber;
				}

				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (incomingNumber.startsWith(countryCode)) {
					int index4 = incomingNumber.indexOf(countryCode);
					incomingNumber = incomingNumber.substring(index4 + countryCode.length(), incomingNumber.length());
					Log.e("CallBlock", "Country Code Removed " + incomingNumber);
					cursor = db.rawQuery(BLOCKED_SQL, new String[] { incomingNumber });
					if (cursor != null && cursor.getCount() > 0) {
						Log.e("CallBlock", "Number Match after removal of country code & (0) ");
						cursor.close();
						db.close();
						return isBlockedNumber;
					}
				}
			}

			if (cursor != null) {
				cursor.close();
			}
			isBlockedNumber = false;
		}

		db.close();
		return isBlockedNumber;
	}

	/**
	 * Gets the hidden ITelephony object from TelephonyManager and calls its endCall. Any exception
	 * is only printed, so the call is not ended, but the ringer stays silent until onReceive
	 * restores it.
	 */
	private void endCall(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Get the getITelephony() method
			Class<?> classTelephony = Class.forName(telephonyManager.getClass().getName());
			Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");

			// Disable access check
			methodGetITelephony.setAccessible(true);

			// Invoke getITelephony() to get the ITelephony interface
			Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

			// Get the endCall method from ITelephony
			Class<?> telephonyInterfaceClass = Class.forName(telephonyInterface.getClass().getName());
			Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

			// Invoke endCall()
			methodEndCall.invoke(telephonyInterface);

		} catch (Exception ex) { // Many things can go wrong with reflection
									// calls
			ex.printStackTrace();
		}
	}

	/**
	 * The two-second pause gives the call log time to record the ended call before getCallDetails
	 * searches it; if the sleep is interrupted, the stack trace is printed and the method goes on.
	 */
	private void insertCallLog(String incomingNumber, Context mContext) {
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CallLogUtility utility = new CallLogUtility();
		// Deletes the newest matching incoming entry; the returned text is only logged.
		String delete_number = CallLogUtility.getCallDetails(mContext, incomingNumber);
		Log.i("Main Check", delete_number);
		long nCallTimeInMiliSecond = System.currentTimeMillis();
		// The placeholder entry is logged as an incoming call.
		utility.AddNumToCallLog(mContext.getContentResolver(), incomingNumber, CallLog.Calls.INCOMING_TYPE, nCallTimeInMiliSecond);
	}

	/**
	 * Maps each blocked number to its country code with "+" in front. Returns null when the table
	 * is empty or the read throws. Keys cannot repeat because blockedno is the primary key.
	 */
	public HashMap<String, String> getAllBlockedContacts(Context context) {

		HashMap<String, String> contactlist = null;

		String selectQuery = "SELECT * FROM blocktable";
		DBHelper dbhelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			dbhelper = new DBHelper(context);
			db = dbhelper.getWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				contactlist = new HashMap<String, String>();
				do {
					String countrycode = "+" + cursor.getString(cursor.getColumnIndex("countrycode"));
					String blockedno = cursor.getString(cursor.getColumnIndex("blockedno"));
					contactlist.put(blockedno, countrycode);
				} while (cursor.moveToNext());
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
			if (dbhelper != null)
				dbhelper.close();
		}
		return contactlist;
	}

}
