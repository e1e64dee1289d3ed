/*
 * Gives the Block and Allow screens their shared state when each is created: the detected country
 * code, the device's ANDROID_ID, the last update time read from the "callblock" preferences, and
 * an interstitial ad that starts loading at once. Subclasses run UpdateNumbersTask with a URL. It
 * fetches the list off the main thread and inserts each number into blocktable tagged with the
 * detected country code. Back on the main thread, a successful run saves the time under the same
 * preference key and schedules a TimeAlarm broadcast.
 */
package com.velsavan.callblock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Part of Call Block
 * What the Block and Allow screens share: the detected country, the device id, the ad and the
 * blacklist update. It adds no content, so subclasses may still request window features.
 */
public class BaseActivity extends Activity {

	public static final String TAG = "Base Activity";
	private static final String PREFS = "callblock";
	/**
	 * 3 × 86,400,000 ms = 259,200,000 ms.
	 */
	private static final long THREE_DAYS = 3 * AlarmManager.INTERVAL_DAY;

	String countrycode_detected;
	String android_id;
	int countrycode;
	String time_AsynTask_invoked;
	InterstitialAd interstitialAd;
	AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any update can run, because every downloaded row is tagged with this value.
		countrycode_detected = new IncomingCallReciever().getCountryCode(this);
		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Stays null until the first successful update, because onPostExecute is the only place
		// that writes this key.
		time_AsynTask_invoked = getSharedPreferences(PREFS, MODE_PRIVATE).getString("time_AsynTask_invoked", null);

		interstitialAd = new InterstitialAd(this);
		adRequest = new AdRequest.Builder().build();
		// Loading starts here, so a later displayInterstitial_NoTimeCheck call can find the ad
		// ready.
		interstitialAd.loadAd(adRequest);
	}

	public void displayInterstitial_NoTimeCheck() {
		// If loading has not finished, nothing is shown, and there is no wait or retry.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Downloads the country's blacklist, one number a line, into blocktable. After a successful
	 * download it records the time and sets the reminder three days on.
	 */
	public class UpdateNumbersTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// Opened before the request and closed in the finally block, so every return path
			// releases it, including the non-200 one.
			SQLiteDatabase db = new DBHelper(BaseActivity.this).getWritableDatabase();
			try {
				HttpResponse response = httpclient.execute(new HttpGet(params[0]));
				// Any status other than 200 returns false before anything is inserted, so no time
				// is recorded and no reminder is set.
				if (response.getStatusLine().getStatusCode() != 200) {
					return false;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped and numbers are trimmed, so a line " 5551230003 " is
					// stored as "5551230003".
					if (line.trim().length() > 0) {
						ContentValues cv = new ContentValues();
						cv.put("countrycode", countrycode_detected);
						cv.put("blockedno", line.trim());
						db.insert("blocktable", null, cv);
					}
				}
				reader.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				db.close();
			}
		}

		@Override
		protected void onPostExecute(Boolean updated) {
			// On failure, the stored time and any pending reminder are left as they were.
			if (!updated) {
				Log.e(TAG, "blacklist update failed");
				return;
			}
			// A locale-formatted date-time string, kept for display.
			time_AsynTask_invoked = DateFormat.getDateTimeInstance().format(new Date());
			getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("time_AsynTask_invoked", time_AsynTask_invoked).commit();

			// The request code and target are always the same, so this resolves to the same
			// PendingIntent, and setting it again replaces the earlier alarm.
			PendingIntent reminder = PendingIntent.getBroadcast(BaseActivity.this, 0,
					new Intent(BaseActivity.this, TimeAlarm.class), PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Wall-clock time that wakes the device, for example now + 259,200,000 ms.
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + THREE_DAYS, reminder);
			Log.i(TAG, "blacklist updated at " + time_AsynTask_invoked);
		}
	}
}
