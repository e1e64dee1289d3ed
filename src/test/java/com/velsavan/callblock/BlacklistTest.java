/*
 * Robolectric tests of the blacklist flows: reporting a number, allowing one, downloading the
 * country's list, and reporting while offline. Each test starts a local BlacklistServer and gives
 * the phone a "us" SIM. AsyncTasks run on the calling thread, so their work is done when the click
 * returns. Results are checked in three places: the device's blocktable, the server's in-memory
 * list for the country, and the message of the latest alert dialog.
 */
package com.velsavan.callblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dratelin.telemarketer.blocker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.BlacklistServer;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

	private BlacklistServer server;

	@Before
	public void setUp() throws Exception {
		server = new BlacklistServer();
		// With a "us" SIM, the tests expect rows and server lists under country "1".
		ScreensTest.phone("us");
		// Runnable::run runs each task's background work on the calling thread. onPostExecute is
		// still posted to the main looper, which is why latestMessage idles first.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Stopping the server frees port 443 for the next test's server.
		server.stop();
	}

	/**
	 * Rows come back as "countrycode:number", for example "1:5551230001", in the order the table
	 * returns them.
	 */
	static List<String> blocked(Context context) {
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		List<String> rows = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT countrycode, blockedno FROM blocktable", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + ":" + c.getString(1));
			}
		}
		db.close();
		return rows;
	}

	private static String latestMessage() {
		// Idling runs pending main-looper work, such as dialogs and onPostExecute, before the
		// latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void reportStoresNumberAndPostsItToServer() {
		Activity block = ScreensTest.open(BlockActivity.class, null);
		ScreensTest.type(block.findViewById(R.id.ed_phone_no), "5551230001");
		block.findViewById(R.id.btn_report).performClick();
		assertEquals("5551230001 will be added to the blacklist and sent to our server.", latestMessage());
		assertEquals(Arrays.asList("1:5551230001"), blocked(block));
		assertTrue(server.list("1").contains("5551230001"));
	}

	@Test
	public void allowDeletesRowAndPostsItToServer() {
		server.list("1").add("5551230002");
		SQLiteDatabase db = new DBHelper(ScreensTest.open(MainActivity.class, null)).getWritableDatabase();
		db.execSQL("INSERT INTO blocktable VALUES (1, 5551230002)");
		// The second row must survive, which shows that allowing deletes only the matching number.
		db.execSQL("INSERT INTO blocktable VALUES (1, 5551239999)");
		db.close();
		Activity allow = ScreensTest.open(AllowActivity.class, null);
		ScreensTest.type(allow.findViewById(R.id.ed_phone_no), "5551230002");
		allow.findViewById(R.id.btn_allow).performClick();
		assertEquals("5551230002 will be removed from the blacklist on your device.", latestMessage());
		assertEquals(Arrays.asList("1:5551239999"), blocked(allow));
		assertFalse(server.list("1").contains("5551230002"));
	}

	@Test
	public void updateDownloadsCountryListRecordsTimeAndSetsReminder() {
		server.list("1").addAll(Arrays.asList("5551230003", "5551230004"));
		server.list("44").add("7911000000");
		Activity block = ScreensTest.open(BlockActivity.class, null);
		ScreensTest.touch(block.findViewById(R.id.main_layout));
		// With no update recorded yet, a touch on the main layout is expected to offer the
		// download.
		assertTrue(latestMessage().startsWith("Please download the blacklist"));
		// Taken before the click, so the alarm's trigger time is compared against now + three
		// days, with 60 s of slack.
		long before = System.currentTimeMillis();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only country "1" rows appear, and the "44" number is absent, which shows the download is
		// for the detected country.
		assertEquals(Arrays.asList("1:5551230003", "1:5551230004"), blocked(block));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) block.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		long threeDays = 3 * AlarmManager.INTERVAL_DAY;
		assertTrue(Math.abs(alarm.getTriggerAtMs() - before - threeDays) < 60_000);
		assertEquals(TimeAlarm.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// A fresh Allow screen reads the saved time in onCreate, so its touch prompt reports the
		// last update instead.
		Activity allow = ScreensTest.open(AllowActivity.class, null);
		ScreensTest.touch(allow.findViewById(R.id.main_layout));
		assertTrue(latestMessage().startsWith("Last updated: "));
	}

	@Test
	public void reportOfflineShowsAlertAndStoresNothing() {
		Activity block = ScreensTest.open(BlockActivity.class, null);
		// A null active network makes Utils.isNetworkAvailable return false.
		shadowOf((ConnectivityManager) block.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ScreensTest.type(block.findViewById(R.id.ed_phone_no), "5551230005");
		block.findViewById(R.id.btn_report).performClick();
		assertTrue(latestMessage().startsWith("No Internet connection."));
		assertTrue(blocked(block).isEmpty());
		assertTrue(server.list("1").isEmpty());
	}
}
