/*
 * Lets the user take a number off the device's blacklist and report that to the server. onCreate
 * wires the views: a text watcher reformats the number as it is typed, using
 * checkCountryforPattern for country codes 1, 82, 44, 852 and 81 and setNumberPattern for all
 * others, and enables the Allow button once the text is long enough. Pressing Allow strips the
 * formatting, deletes the number from the local blocktable and starts ReportAllowNumber, which
 * posts it to the server in the background. Touching the main layout either hides an open keyboard
 * or offers to download the blacklist with UpdateNumbersTask. The formatting methods and the
 * report task pass data through instance fields such as final_number and number_to_url rather than
 * through arguments.
 */
package com.velsavan.callblock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelin.telemarketer.blocker.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AllowActivity extends BaseActivity {
	String[] quotes;
	private SQLiteDatabase db;
	private EditText ed_phone_no;
	private Button btn_allow, btn_share;
	/**
	 * Holds the report URL and the pieces of a number being formatted; the format methods
	 * overwrite one, two and three on every call.
	 */
	private String report_to_server, one, two,
			three, four, five, six, seven;
	/**
	 * final_number is the last result of the format methods; number_to_url is the parsed number
	 * that allowNumber sets before starting ReportAllowNumber, which reads it on its background
	 * thread.
	 */
	private String final_number, number_to_url;
	public RelativeLayout logo_layout;
	BlockActivity ba;
	private TextView tv_quote, tv_countrycode;
	private String trimmed_text;
	int i = 0;
	/**
	 * Written by the global layout listener in checkKeyboardState and read by the main layout
	 * touch handler to choose between hiding the keyboard and showing the update dialog.
	 */
	boolean keyboardStateOpen = false;
	private LinearLayout main_layout;
	public static final String TAG = "Allow Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allow);
		ba = new BlockActivity();
		Log.i(TAG,
				"User tabed to Allow Activity, showing allow activity");
		btn_share = (Button) findViewById(R.id.btn_share);
		tv_quote = (TextView) findViewById(R.id.tv_quote);
		ed_phone_no = (EditText) findViewById(R.id.ed_phone_no);
		btn_allow = (Button) findViewById(R.id.btn_allow);
		tv_countrycode = (TextView) findViewById(R.id.tv_country_code);
		// countrycode_detected comes from BaseActivity and is shown as a prefix label beside the
		// number field.
		tv_countrycode.setText(countrycode_detected);
		updateQuote();
		DBHelper dbHandler = new DBHelper(this);
		// The writable database stays open for the activity's lifetime and is closed in onDestroy.
		db = dbHandler.getWritableDatabase();
		
		// GET URL for the blacklist download, carrying the detected country code and the device
		// id; it is passed to UpdateNumbersTask from the update dialog.
		String mainurl = "https://server.example/DPServerRoot/CBBlacklist.php"
				+ "?c="
				+ countrycode_detected
				+ "&id=ANDROID_"
				+ android_id;
		// Endpoint for ReportAllowNumber and reportNumber, which post the number as form fields
		// rather than in the query string.
		report_to_server = "https://server.example/DPServerRoot/CBNumberAllow.php";

		ed_phone_no.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on the raw edit, before afterTextChanged reformats it; the listener is
				// detached during the reformatting setText, so this does not run again for the
				// formatted text.
				enableAllowIfReady();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Kept in a field because checkCountryforPattern hands trimmed_text to
				// setNumberPattern when the country code has no rule of its own.
				trimmed_text = s.toString().trim();
				// These five codes get country-specific grouping; any other code uses the generic
				// spacing of setNumberPattern.
				if (countrycode_detected.equals("1")
						|| countrycode_detected.equals("82")
						|| countrycode_detected.equals("44")
						|| countrycode_detected.equals("852")
						|| countrycode_detected.equals("81")) {
					String check = checkCountryforPattern(trimmed_text);
					Log.e("when checkCountryforPattern called", check);
					// setText would fire this watcher again and reformat its own output
					// recursively, so the listener is removed around it; setSelection then moves
					// the cursor to the end of the new, usually longer text.
					ed_phone_no.removeTextChangedListener(this);
					ed_phone_no.setText(check);
					ed_phone_no.setSelection(check.length());
					ed_phone_no.addTextChangedListener(this);
				} else {
					String check = setNumberPattern(trimmed_text);
					Log.e("when setNumberPattern called", check);
					ed_phone_no.removeTextChangedListener(this);
					ed_phone_no.setText(check);
					ed_phone_no.setSelection(check.length());
					ed_phone_no.addTextChangedListener(this);
				}
			}
		});

		/*
		 * hide the keyboard when the user touches the logo area
		 */
		logo_layout = (RelativeLayout) findViewById(R.id.mine_layout);
		logo_layout.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Returns false so the touch is not consumed and further handling of it still
				// runs.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});

		// main layout of the page
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		checkKeyboardState();
		main_layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the keyboard is closed, each touch that reaches this handler opens the
				// update dialog.
				if (keyboardStateOpen) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AllowActivity.this);
					alertDialog.setTitle("Confirm Blacklist Update");
					// A null time_AsynTask_invoked gets the first-download message; otherwise the
					// stored time is shown as the last update.
					if (time_AsynTask_invoked == null) {
						alertDialog
								.setMessage("Please download the blacklist from our server.\nWould you like to download it now?");
					} else {
						alertDialog.setMessage("Last updated: "
								+ time_AsynTask_invoked
								+ "\nUpdate the list now?");
					}

					alertDialog.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (Utils
											.isNetworkAvailable(AllowActivity.this)) {
										Log.i(TAG,
												"Yes selected from the Last seen alert box to update the numbers fron allow activity");
										// mainurl comes from onCreate; the task is started only
										// after the network check reports a connection.
										new UpdateNumbersTask()
												.execute(mainurl);
									} else {
										AlertDialog alertDialog = new AlertDialog.Builder(
												AllowActivity.this).create();
										alertDialog.setTitle("Alert");
										alertDialog
												.setMessage("No Internet connection.  Please check your connection to import the blacklist or report a number.");
										alertDialog.setCancelable(false);
										alertDialog
												.setButton(
														"OK",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														});

										alertDialog.show();
									}
								}
							});

					alertDialog.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining shows an interstitial ad, loads the next one with
									// the shared adRequest and closes the dialog.
									displayInterstitial_NoTimeCheck();
									interstitialAd.loadAd(adRequest);
									dialog.cancel();
								}
							});

					alertDialog.show();
				}

				return false;
			}
		});

		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a plain-text subject and message through the system chooser so the user
				// picks the sharing app.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent
						.putExtra(Intent.EXTRA_SUBJECT,
								"Call Block for iPhone & Android: Silence All Telemarketers");
				final String dummylink = "http://share.example/app";
				SpannableString content = new SpannableString(dummylink);
				content.setSpan(new UnderlineSpan(), 0, dummylink.length(), 0);
				String shareMessage = "Check out this app!  I am using Call Block to block all telemarketers calls.";
				shareIntent.putExtra(
						Intent.EXTRA_TEXT, shareMessage + " " +  content);
				startActivity(Intent.createChooser(shareIntent,
						"Spread the Word!"));
			}
		});

		btn_allow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The network is checked here and again inside allowNumber; when it is down the
				// alert is shown and the input is cleared.
				if (Utils.isNetworkAvailable(AllowActivity.this))
					allowNumber();
				else {
					AlertDialog alertDialog = new AlertDialog.Builder(
							AllowActivity.this).create();
					alertDialog.setTitle("Alert");
					alertDialog
							.setMessage("No Internet connection.  Please check your connection to import the blacklist or report a number.");
					alertDialog.setCancelable(false);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					alertDialog.show();
					ed_phone_no.setText("");
				}
			}

			private void allowNumber() {
				try {
					// Removes the characters the watcher inserts, so (555) 123-4567 becomes
					// 5551234567.
					String new_number = ed_phone_no.getText().toString();
					if (new_number.contains("("))
						new_number = new_number.replace("(", "");
					if (new_number.contains(")"))
						new_number = new_number.replace(")", "");
					if (new_number.contains(" "))
						new_number = new_number.replace(" ", "");
					if (new_number.contains("-"))
						new_number = new_number.replace("-", "");
					Log.e("final number edited", new_number);
					if (Utils
							.isNetworkAvailable(AllowActivity.this)) {
						// parseLong throws on empty text or on anything besides digits, such as a
						// period the formatter keeps; the NumberFormatException lands in the catch
						// below, so nothing is deleted or reported and no dialog appears. Leading
						// zeros are dropped: 07911123456 becomes 7911123456.
						final long phoneno = Long.parseLong(new_number);
						number_to_url = String.valueOf(phoneno);
						// Deletes every blocktable row whose blockedno equals the parsed number,
						// written into the where clause as a plain integer; a number that is not
						// stored removes nothing.
						db.delete("blocktable", "blockedno="
								+ phoneno, null);
						// number_to_url must be set before execute because the task reads that
						// field, not its argument.
						new ReportAllowNumber().execute(report_to_server);

						AlertDialog alertDialog = new AlertDialog.Builder(
								AllowActivity.this).create();
						alertDialog.setMessage(new_number + " "
								+ "will be removed from the blacklist on your device.");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						alertDialog.show();
						// Clearing the field runs the watcher, which disables Allow because the
						// empty text is shorter than seven characters.
						ed_phone_no.setText("");
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(
								AllowActivity.this).create();
						alertDialog.setTitle("Alert");
						alertDialog
								.setMessage("No Internet connection.  Please check your connection to import the blacklist or report a number.");
						alertDialog.setCancelable(false);
						alertDialog
								.setButton(
										"OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
						alertDialog.show();
						ed_phone_no.setText("");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts the allowed number to report_to_server on a background thread while a non-cancelable
	 * progress dialog covers the screen; the execute argument is not used.
	 */
	public class ReportAllowNumber extends AsyncTask<String, Void, Void> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.pDialog = new ProgressDialog(AllowActivity.this);
			this.pDialog.setMessage("Reporting to our server. please wait...");
			this.pDialog.setCancelable(false);
			this.pDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Sends form fields c (country code), id (ANDROID_ plus the device id) and n (the
			// number); the response is not read.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(report_to_server);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);
				nameValuePairs.add(new BasicNameValuePair("c",
						countrycode_detected));
				nameValuePairs.add(new BasicNameValuePair("id", "ANDROID_"
						+ android_id));
				nameValuePairs.add(new BasicNameValuePair("n", number_to_url));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			this.pDialog.dismiss();
		}

	}

	/*
	 * checkKeyboardState(): records whether the soft keyboard is open.
	 */
	public void checkKeyboardState() {
		// Listens to every layout pass of main_layout; the keyboard counts as open when the root
		// view is more than 100 pixels taller than the visible window frame, e.g. a 1920-pixel
		// root with a 1200-pixel visible frame gives 720 and counts as open.
		final View activityRootView = findViewById(R.id.main_layout);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);
						int heightDiff = activityRootView.getRootView()
								.getHeight() - (r.bottom - r.top);
						if (heightDiff > 100) { // if more than 100 pixels, its
												// probably a keyboard...

							keyboardStateOpen = true;

						} else {
							keyboardStateOpen = false;
						}
					}
				});
	}

	public void enableAllowIfReady() {
		// Counts all characters, spaces and punctuation included, of the text as it stands when
		// onTextChanged fires; with country code 1, typing a fifth digit after (555) 1 gives (555)
		// 12, eight characters, which enables the button.
		boolean isReady = ed_phone_no.getText().toString().length() >= 7;
		if (isReady) {
			btn_allow.setEnabled(true);
			// Green text marks the enabled button, grey the disabled one.
			btn_allow.setTextColor(Color.parseColor("#1ae81a"));
		} else {
			btn_allow.setEnabled(false);
			btn_allow.setTextColor(Color.parseColor("#999999"));
		}
	}

	private void updateQuote() {
		// nextInt throws when the array is empty, so planets_array needs at least one entry.
		quotes = getResources().getStringArray(R.array.planets_array);
		Random random = new Random();
		int rand = random.nextInt(quotes.length);
		tv_quote.setText(quotes[rand]);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Closes the database opened in onCreate; setting db to null makes a later call skip the
		// close.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Posts the same form fields as ReportAllowNumber on the calling thread, with the id prefixed
	 * android_ in lower case; protocol and IO errors are dropped and the response is only logged.
	 */
	public void reportNumber() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(report_to_server);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("c", countrycode_detected));
			nameValuePairs.add(new BasicNameValuePair("id", "android_"
					+ android_id));
			nameValuePairs.add(new BasicNameValuePair("n", number_to_url));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			Log.e("check response", "" + response);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
	}

	/**
	 * Keeps only the digits of the input, picks a layout from the digit count for the detected
	 * country, stores it in final_number and returns it; short input passes through unchanged.
	 */
	public String checkCountryforPattern(String number_to_check) {
		// Strips everything except digits and periods, so reformatting an already formatted string
		// starts again from its digits.
		String num_to_check = number_to_check.replaceAll("[^\\d.]", "");
		int length = num_to_check.length();
		// Code 1: up to three digits unchanged, four to six as (AAA) B..., seven to nine as (AAA)
		// BBB-C..., e.g. 5551234567 gives (555) 123-4567.
		if (countrycode_detected.equals("1")) {
			switch (length) {
			case 0:
				final_number = num_to_check;
				break;
			case 1:
				final_number = num_to_check;
				break;
			case 2:
				final_number = num_to_check;
				break;
			case 3:
				final_number = num_to_check;
				break;
			case 4:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 4);
				final_number = "(" + one + ") " + two;
				break;
			case 5:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 5);
				final_number = "(" + one + ") " + two;
				break;
			case 6:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 6);
				final_number = "(" + one + ") " + two;
				break;
			case 7:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 6);
				three = num_to_check.substring(6, 7);
				final_number = "(" + one + ") " + two + "-" + three;
				break;
			case 8:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 6);
				three = num_to_check.substring(6, 8);
				final_number = "(" + one + ") " + two + "-" + three;
				break;
			case 9:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 6);
				three = num_to_check.substring(6, 9);
				final_number = "(" + one + ") " + two + "-" + three;
				break;
			// Covers ten or more digits; substring(6, 10) keeps exactly ten, so an eleventh typed
			// digit disappears on the next reformat.
			default:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 6);
				three = num_to_check.substring(6, 10);
				final_number = "(" + one + ") " + two + "-" + three;
				break;
			}
		} else if (countrycode_detected.equals("82"))

		{
			// Code 82: up to four digits unchanged, five to eight split after the fourth (12345678
			// gives 1234-5678), nine and ten as (AAA) BBB-C..., eleven or more as (AAA) BBBB-CCCC
			// cut to eleven digits.
			switch (length) {
			case 0:
				final_number = num_to_check;
				break;
			case 1:
				final_number = num_to_check;
				break;
			case 2:
				final_number = num_to_check;
				break;
			case 3:
				final_number = num_to_check;
				break;
			case 4:
				final_number = num_to_check;
				break;
			case 5:
				one = num_to_check.substring(0, 4);
				two = num_to_check.substring(4, num_to_check.length());
				final_number = one + "-" + two;
				break;
			case 6:
				one = num_to_check.substring(0, 4);
				two = num_to_check.substring(4, num_to_check.length());
				final_number = one + "-" + two;
				break;
			case 7:
				one = num_to_check.substring(0, 4);
				two = num_to_check.substring(4, num_to_check.length());
				final_number = one + "-" + two;
				break;
			case 8:
				one = num_to_check.substring(0, 4);
				two = num_to_check.substring(4, num_to_check.length());
				final_number = one + "-" + two;
				break;

			case 9:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 6);
				three = num_to_check.substring(6, num_to_check.length());
				final_number = "(" + one + ") " + two + "-" + three;
				break;
			case 10:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 6);
				three = num_to_check.substring(6, num_to_check.length());
				final_number = "(" + one + ") " + two + "-" + three;
				break;
			default:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 7);
				three = num_to_check.substring(7, 11);
				final_number = "(" + one + ") " + two + "-" + three;
				break;
			}
		} else if (countrycode_detected.equals("44")) {

			// Code 44: three and the rest for four to seven digits, then three, four and the rest
			// up to eleven (07911123456 gives 079 1112 3456); twelve or more become four, four and
			// four, cut to twelve digits.
			switch (length) {
			case 0:
				final_number = num_to_check;
				break;
			case 1:
				final_number = num_to_check;
				break;
			case 2:
				final_number = num_to_check;
				break;
			case 3:
				final_number = num_to_check;
				break;
			case 4:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, num_to_check.length());
				final_number = one + " " + two;
				break;
			case 5:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, num_to_check.length());
				final_number = one + " " + two;
				break;
			case 6:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, num_to_check.length());
				final_number = one + " " + two;
				break;
			case 7:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, num_to_check.length());
				final_number = one + " " + two;
				break;
			case 8:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 7);
				three = num_to_check.substring(7, num_to_check.length());
				final_number = one + " " + two + " " + three;
				break;
			case 9:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 7);
				three = num_to_check.substring(7, num_to_check.length());
				final_number = one + " " + two + " " + three;
				break;

			case 10:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 7);
				three = num_to_check.substring(7, num_to_check.length());
				final_number = one + " " + two + " " + three;
				break;
			case 11:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 7);
				three = num_to_check.substring(7, num_to_check.length());
				final_number = one + " " + two + " " + three;
				break;
			default:
				one = num_to_check.substring(0, 4);
				two = num_to_check.substring(4, 8);
				three = num_to_check.substring(8, 12);
				final_number = one + " " + two + " " + three;
				break;
			}
		} else if (countrycode_detected.equals("852")) {
			// Code 852: up to five digits unchanged; from six on, two groups of four with Math.min
			// capping the second, so 12345678 gives 1234 5678 and digits past the eighth are
			// dropped.
			switch (length) {
			case 0:
				final_number = num_to_check;
				break;
			case 1:
				final_number = num_to_check;
				break;
			case 2:
				final_number = num_to_check;
				break;
			case 3:
				final_number = num_to_check;
				break;
			case 4:
				final_number = num_to_check;
				break;
			case 5:
				final_number = num_to_check;
				break;

			default:
				one = num_to_check.substring(0, 4);
				two = num_to_check.substring(4, Math.min(8,
						num_to_check.length()));

				final_number = one + " " + two;
				break;
			}
		} else if (countrycode_detected.equals("81")) {
			// Code 81: up to four digits unchanged, five to eight split after the fourth, nine and
			// ten as (AAA) BBB-C... (0312345678 gives (031) 234-5678), and from eleven (AAA)
			// BBBB-... with Math.min keeping at most twelve digits.
			switch (length) {
			case 0:
				final_number = num_to_check;
				break;
			case 1:
				final_number = num_to_check;
				break;
			case 2:
				final_number = num_to_check;
				break;
			case 3:
				final_number = num_to_check;
				break;
			case 4:
				final_number = num_to_check;
				break;
			case 5:
				one = num_to_check.substring(0, 4);
				two = num_to_check.substring(4, num_to_check.length());
				final_number = one + "-" + two;
				break;
			case 6:
				one = num_to_check.substring(0, 4);
				two = num_to_check.substring(4, num_to_check.length());
				final_number = one + "-" + two;
				break;
			case 7:
				one = num_to_check.substring(0, 4);
				two = num_to_check.substring(4, num_to_check.length());
				final_number = one + "-" + two;
				break;
			case 8:
				one = num_to_check.substring(0, 4);
				two = num_to_check.substring(4, num_to_check.length());
				final_number = one + "-" + two;
				break;

			case 9:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 6);
				three = num_to_check.substring(6, num_to_check.length());
				final_number = "(" + one + ") " + two + "-" + three;
				break;
			case 10:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 6);
				three = num_to_check.substring(6, num_to_check.length());
				final_number = "(" + one + ") " + two + "-" + three;
				break;
			default:
				one = num_to_check.substring(0, 3);
				two = num_to_check.substring(3, 7);
				three = num_to_check.substring(7, Math.min(12,
						num_to_check.length()));
				final_number = "(" + one + ") " + two + "-" + three;
				break;
			}
		}

		else {
			// The generic layout's result reaches final_number as a side effect, and that is what
			// the return hands back; it is built from trimmed_text rather than the argument.
			setNumberPattern(trimmed_text);
		}
		return final_number;
	}

	/**
	 * Generic spacing for country codes without their own rule; it shares the one, two, three and
	 * final_number fields with checkCountryforPattern.
	 */
	public String setNumberPattern(String number_to_check) {
		String num_to_check = number_to_check.replaceAll("[^\\d.]", "");
		int length = num_to_check.length();
		// Group sizes change with the digit count: four to six as three and the rest, seven as
		// 3-3-rest, eight as 4-4, nine as 2-3-rest (123456789 gives 12 345 6789), ten as 3-3-4 and
		// eleven as 3-4-4.
		switch (length) {
		case 0:
			final_number = num_to_check;
			break;
		case 1:
			final_number = num_to_check;
			break;
		case 2:
			final_number = num_to_check;
			break;
		case 3:
			final_number = num_to_check;
			break;
		case 4:
			one = num_to_check.substring(0, 3);
			two = num_to_check.substring(3, num_to_check.length());
			final_number = one + " " + two;
			break;
		case 5:
			one = num_to_check.substring(0, 3);
			two = num_to_check.substring(3, num_to_check.length());
			final_number = one + " " + two;
			break;
		case 6:
			one = num_to_check.substring(0, 3);
			two = num_to_check.substring(3, num_to_check.length());
			final_number = one + " " + two;
			break;
		case 7:
			one = num_to_check.substring(0, 3);
			two = num_to_check.substring(3, 6);
			three = num_to_check.substring(6, num_to_check.length());
			final_number = one + " " + two + " " + three;
			break;
		case 8:
			one = num_to_check.substring(0, 4);
			two = num_to_check.substring(4, 8);
			final_number = one + " " + two;
			break;
		case 9:
			one = num_to_check.substring(0, 2);
			two = num_to_check.substring(2, 5);
			three = num_to_check.substring(5, num_to_check.length());
			final_number = one + " " + two + " " + three;
			break;

		case 10:
			one = num_to_check.substring(0, 3);
			two = num_to_check.substring(3, 6);
			three = num_to_check.substring(6, num_to_check.length());
			final_number = one + " " + two + " " + three;
			break;
		case 11:
			one = num_to_check.substring(0, 3);
			two = num_to_check.substring(3, 7);
			three = num_to_check.substring(7, num_to_check.length());
			final_number = one + " " + two + " " + three;
			break;
		// Twelve or more digits: two groups of four and a last group capped by Math.min, so at
		// most thirteen digits remain.
		default:
			one = num_to_check.substring(0, 4);
			two = num_to_check.substring(4, 8);
			three = num_to_check.substring(8, Math.min(num_to_check.length(),
					13));
			final_number = one + " " + two + " " + three;
			break;
		}
		return final_number;
	}
}
