/*
 * Robolectric tests of what happens when a call comes in. Each test registers a fresh call-log
 * provider under CallLog.AUTHORITY. It seeds blocktable through DBHelper and the call log through
 * the content resolver, then plays a call with ring, which sends a RINGING and then an IDLE
 * phone-state broadcast. The tests check the call log, the ringer mode, the reminder notification
 * posted for a TimeAlarm broadcast, and the blocked-contacts map returned by IncomingCallReciever.
 */
package com.velsavan.callblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CallLogProvider;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	private Application app;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Must be registered before any query on CallLog.Calls.CONTENT_URI. Each test gets a new
		// provider whose table starts empty.
		Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
	}

	private void block(String countryCode, String number) {
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		// Bound arguments store both values exactly as the strings given.
		db.execSQL("INSERT INTO blocktable VALUES (?, ?)", new Object[] { countryCode, number });
		db.close();
	}

	private void logCall(String number, long date) {
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, number);
		cv.put(CallLog.Calls.DATE, date);
		cv.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		resolver.insert(CallLog.Calls.CONTENT_URI, cv);
	}

	/**
	 * Rows are ordered by _id, which is insertion order, and read as "number@type". Type 1 is
	 * CallLog.Calls.INCOMING_TYPE.
	 */
	private List<String> callLog() {
		List<String> rows = new ArrayList<>();
		try (Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls._ID)) {
			while (c.moveToNext()) {
				rows.add(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)) + "@"
						+ c.getString(c.getColumnIndex(CallLog.Calls.TYPE)));
			}
		}
		return rows;
	}

	/** The phone's broadcasts for one call: it rings, then it is over. */
	static void ring(Context context, String number) {
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		context.sendBroadcast(ringing);
		// Idling after each broadcast lets the receiver finish with RINGING before IDLE arrives.
		shadowOf(Looper.getMainLooper()).idle();
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void blockedCallReplacesItsNewestLogEntryWithPlaceholderAndKeepsRingerMode() {
		ScreensTest.phone("us");
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		block("1", "5551110000");
		logCall("5551110000", 1000);
		logCall("5552220000", 2000);
		// Two entries share the blocked number, so the test can tell which one the receiver
		// replaces.
		logCall("5551110000", 3000);
		ring(app, "5551110000");
		// Only the newest 5551110000 entry (date 3000) becomes the placeholder. The older entry
		// and the unrelated one stay in place.
		assertEquals(Arrays.asList("5551110000@1", "5552220000@1", "CALL_BLOCK_ed@1"), callLog());
		// Vibrate was set before the call and must still be set afterwards.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void unblockedCallLeavesLogAsItWas() {
		ScreensTest.phone("us");
		block("1", "5551110000");
		logCall("5553330000", 1000);
		ring(app, "5553330000");
		// An unblocked number leaves the single entry exactly as logged.
		assertEquals(Arrays.asList("5553330000@1"), callLog());
	}

	@Test
	public void matchesStoredNumberWithOrWithoutCountryCodePlusOrLeadingZero() {
		ScreensTest.phone("in");
		block("91", "9876543210");
		// Each form is the stored number plus a country code, a "+", or a leading zero. The log
		// starts empty, so growing by one row per ring shows each form was treated as blocked.
		String[] incoming = { "9876543210", "919876543210", "+919876543210", "09876543210" };
		for (int i = 0; i < incoming.length; i++) {
			ring(app, incoming[i]);
			assertEquals(incoming[i], i + 1, callLog().size());
		}
	}

	@Test
	public void reminderNotificationOpensMainActivity() {
		// The explicit intent delivers the reminder broadcast straight to TimeAlarm.
		app.sendBroadcast(new Intent(app, TimeAlarm.class));
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, posted.size());
		assertTrue(posted.get(0).tickerText.toString().contains("Please Update Contact List!"));
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void blockedContactsMapNumbersToPlusCountryCodeOrNullWhenEmpty() {
		IncomingCallReciever reciever = new IncomingCallReciever();
		// An empty table gives null, not an empty map.
		assertNull(reciever.getAllBlockedContacts(app));
		block("1", "5551110000");
		block("44", "7911000000");
		HashMap<String, String> expected = new HashMap<>();
		expected.put("5551110000", "+1");
		expected.put("7911000000", "+44");
		// Keys are the stored numbers and values are "+" plus the row's country code, for example
		// "7911000000" → "+44".
		assertEquals(expected, reciever.getAllBlockedContacts(app));
	}
}
