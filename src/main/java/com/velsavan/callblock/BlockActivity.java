/*
 * Screen where the user types a phone number, sees it reformatted as they type according to the
 * detected country code, and reports it by storing the digits in the local blocktable and posting
 * them to the report endpoint on a background task. A TextWatcher sends each edit through
 * checkCountryforPattern for five country codes and through setNumberPattern otherwise. Both
 * formatters write into the shared fields one, two, three and final_number and return
 * final_number. A global-layout listener keeps keyboardStateOpen current, so a touch on the main
 * layout either dismisses the keyboard or offers to download the blacklist. The database handle
 * opened in onCreate is closed in onDestroy.
 */
package com.velsavan.callblock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.view.ViewTreeObserver;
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

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Part of Call Block
 * Lets the user report numbers and update the blacklist
 */
public class BlockActivity extends BaseActivity{

	private Button btn_share;
	private TextView tv_quote;
	private Button btn_report;
	EditText ed_phone_no;
	private TextView tv_countrycode;
	/**
	 * Scratch pieces of the number being formatted, shared by both formatting methods and
	 * overwritten on each keystroke, so their values only matter within one formatting call.
	 */
	private String one,two,three,four,five,six,seven;
	/**
	 * Trimmed field text from the latest afterTextChanged; checkCountryforPattern's fallback
	 * branch formats this field rather than its own argument.
	 */
	private String typedNumber;
	/**
	 * Result of the latest formatting call; every switch branch in both formatters assigns it
	 * before it is returned.
	 */
	private String final_number;
	private RelativeLayout logo_layout;
	private LinearLayout main_layout;
	/**
	 * Written by the global-layout listener registered in checkKeyboardState and read by the main
	 * layout's touch handler.
	 */
	boolean keyboardStateOpen = false;
	/**
	 * POST target for ReportBlockNumber, assigned in onCreate before any report can be started.
	 */
	private String report_to_server;
	/**
	 * Opened in onCreate, used by blockNumber for inserts, and closed and nulled in onDestroy.
	 */
	private SQLiteDatabase db;
	/**
	 * Digits of the number being reported; blockNumber must assign it before starting
	 * ReportBlockNumber, whose doInBackground sends it as the "n" field.
	 */
	private String number_to_url;

	public static final String TAG = "Block Activity";

	Context context;
	int i = 0;
	String[] quotes;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Android framework requires window features to be requested before setContentView, so
		// this call must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.block);

		btn_share = (Button)findViewById(R.id.btn_share);
		tv_quote = (TextView)findViewById(R.id.tv_quote);
		ed_phone_no = (EditText)findViewById(R.id.ed_phone_no);
		btn_report = (Button)findViewById(R.id.btn_report);
		tv_countrycode = (TextView)findViewById(R.id.tv_country_code);
		// blockNumber later parses this label's text back into an int, so it must hold only
		// digits.
		tv_countrycode.setText(countrycode_detected);
		

		// Needs tv_quote, so it must run after the view lookups above.
		UpdateQuote();

		DBHelper dbhelper = new DBHelper(this);
		db=dbhelper.getWritableDatabase();		


		// Captured by the YES handler of the update dialog; the query carries the country code and
		// the device id.
		String mainurl = "https://blacklist.example/DPServerRoot/CBBlacklist.php?c=" + countrycode_detected + "&id=ANDROID_" + android_id;
		report_to_server = "https://blacklist.example/DPServerRoot/CBNumberReport.php";

		ed_phone_no.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs before afterTextChanged reformats, so the length it checks is the text just
				// after the user's edit, including any parentheses, spaces or hyphens left by the
				// previous reformat.
				enableReportIfReady();  //for enabling report button only when the edittext holds at least 7 characters
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				typedNumber=s.toString().trim(); 
				// These five country codes get country-specific layouts, and every other code gets
				// the generic layout.
				if (countrycode_detected.equals("1") || countrycode_detected.equals("82") || countrycode_detected.equals("44") || countrycode_detected.equals("852") || countrycode_detected.equals("81")){
					//setting edittext dynamically to check length to add parenthesis and hyphen
					String check = checkCountryforPattern(typedNumber);
					Log.e("when checkCountryforPattern called", check);

					// The listener is detached while the formatted text is written so that setText
					// does not re-enter afterTextChanged, re-attached afterwards, and the caret is
					// moved to the end of the new text.
					ed_phone_no.removeTextChangedListener(this);
					ed_phone_no.setText(check); //this is where it gets set
					ed_phone_no.setSelection(check.length());
					ed_phone_no.addTextChangedListener(this);
				}else{
					String check = setNumberPattern(typedNumber);
					Log.e("when setNumberPattern called", check);

					ed_phone_no.removeTextChangedListener(this);
					ed_phone_no.setText(check); //this is where it gets set
					ed_phone_no.setSelection(check.length());
					ed_phone_no.addTextChangedListener(this);
				}
			}
		});

		logo_layout = (RelativeLayout)findViewById(R.id.logo_layout);
		logo_layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				//hide the soft keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Returning false leaves the touch unconsumed.
				return false;
			}
		});	

		main_layout = (LinearLayout)findViewById(R.id.main_layout);
		// Track whether the soft keyboard is open
		checkKeyboardState();
		main_layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// While the keyboard is open, a touch only hides it; otherwise the touch opens the
				// blacklist update dialog.
				if(keyboardStateOpen){
					//hide the soft keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}else{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(BlockActivity.this);

					// Setting Dialog Title
					alertDialog.setTitle("Confirm Blacklist Update");
					// A null timestamp means no earlier update is recorded, so the message asks
					// for a first download instead of showing the last update time.
					if (time_AsynTask_invoked == null){
						// Setting Dialog Message
						alertDialog.setMessage("Please download the blacklist from our server.\nWould you like to download it now?");
					}else{

						// Setting Dialog Message
						alertDialog.setMessage("Last updated: " + time_AsynTask_invoked + "\nUpdate the list now?");
					}

					// Setting Positive "Yes" Button
					alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// The update task is only started when a network is available;
							// otherwise a non-cancelable notice is shown.
							if (Utils.isNetworkAvailable(BlockActivity.this)) {
								new UpdateNumbersTask().execute(mainurl);
								Log.v(TAG, "My Task executed on clicking the Last update Alert message");
							}
							else{
								AlertDialog alertDialog = new AlertDialog.Builder(BlockActivity.this).create();

								// Setting Dialog Title
								alertDialog.setTitle("Alert");

								// Setting Dialog Message
								alertDialog.setMessage("No Internet connection.  Please check your connection to import the blacklist or report a number.");

								alertDialog.setCancelable(false);

								// Setting OK Button
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {

									}
								});

								// Showing Alert Message
								alertDialog.show();
							}							
						}
					});

					// Setting Negative "NO" Button
					alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Declining shows an interstitial and loads the next ad before the
							// dialog closes.
							displayInterstitial_NoTimeCheck();

							interstitialAd.loadAd(adRequest);

							dialog.cancel();
						}
					});

					// Showing Alert Message
					alertDialog.show();
				}
				return false;
			}
		});	

		btn_report.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// blockNumber repeats this network check before it writes anything.
				if (Utils.isNetworkAvailable(BlockActivity.this)) {

					blockNumber();

				}
				else{
					AlertDialog alertDialog = new AlertDialog.Builder(BlockActivity.this).create();

					// Setting Dialog Title
					alertDialog.setTitle("Alert");

					// Setting Dialog Message
					alertDialog.setMessage("No Internet connection.  Please check your connection to import the blacklist or report a number.");

					alertDialog.setCancelable(false);

					// Setting OK Button
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});

					// Showing Alert Message
					alertDialog.show();
				}

			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a plain-text share intent and lets the user pick the target app through a
				// chooser.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Call Block for iPhone & Android: Silence All Telemarketers");

				String dummylink = "http://share.example/app";
				SpannableString content = new SpannableString(dummylink);
				content.setSpan(new UnderlineSpan(), 0, dummylink.length(), 0);
				String shareMessage="Check out this app!" + " " + " I am using Call Block to block all telemarketers calls.";
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + " " + content);
				startActivity(Intent.createChooser(shareIntent, "Spread the Word!"));
			}
		});

	}

	public void checkKeyboardState(){

		// Root view whose visible frame is measured on every layout pass.
		final View activityRootView = findViewById(R.id.main_layout);
		
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                  
        	@Override
            public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // Compares the full root height with the visible window frame; for
                        // example, a root height of 1920 and a visible frame of 1100 give a
                        // difference of 820, which is over 100, so the keyboard is treated as
                        // open.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff > 100) { 
                               keyboardStateOpen = true;
                        } else {
                        	keyboardStateOpen = false;
                        }
                 }
            });

	}

	public void enableReportIfReady() {    //checks whether there are at least 7 characters in the edittext
		// Counts the displayed characters, formatting included, so for a US number "(555) 12"
		// already passes with only five digits.
		boolean isReady = ed_phone_no.getText().toString().length() >= 7;
		if (isReady) {
			btn_report.setEnabled(true);
			btn_report.setTextColor(Color.parseColor("#FF0000"));
		}else{
			btn_report.setEnabled(false);
			btn_report.setTextColor(Color.parseColor("#999999"));
		}
	}

	private void UpdateQuote() {    //picks a random quote from the quotes array
		quotes = getResources().getStringArray(R.array.planets_array);

		Random random = new Random();
		int maxIndex = quotes.length;

		// nextInt returns an index from 0 to length minus 1; an empty quotes array would make
		// nextInt throw an IllegalArgumentException.
		int generatedIndex = random.nextInt(maxIndex);
		tv_quote.setText(quotes[generatedIndex]);
	}

	/**
	 * Posts the report from a background thread while a blocking progress dialog is shown; the
	 * execute arguments are not read, and the task takes its data from report_to_server and
	 * number_to_url.
	 */
	public class ReportBlockNumber extends AsyncTask<String,Void,Void>{

		ProgressDialog pDialog;

		protected void onPreExecute(){   //called before doInBackground() is called
			super.onPreExecute();
			pDialog = new ProgressDialog(BlockActivity.this);
			pDialog.setMessage("Reporting to our server. Please wait...");
			// Non-cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(report_to_server);

			try {
				// add data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				// Form fields: the country code, the device id prefixed with "android_", and the
				// digits prepared by blockNumber.
				nameValuePairs.add(new BasicNameValuePair("c",countrycode_detected));
				nameValuePairs.add(new BasicNameValuePair("id","android_" + android_id));
				nameValuePairs.add(new BasicNameValuePair("n",number_to_url));
				// The entity constructor can throw UnsupportedEncodingException, which is an
				// IOException and is handled by the second catch.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				//execute http post
				httpclient.execute(httppost);

			} catch (ClientProtocolException e) {
				// Failures are only printed; onPostExecute still runs and dismisses the dialog
				// either way.
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;

		}

		protected void onPostExecute(Void unused){  //called after doInBackground is finished
			super.onPostExecute(unused);
			pDialog.dismiss();

		}
	}

	/**
	 * Strips the formatting characters added while typing, parses the country code and number,
	 * inserts them into blocktable, starts the report, and confirms with a dialog. If a parse
	 * fails, for example on a dot kept by the formatters, the outer catch only prints the error,
	 * and nothing is inserted or cleared.
	 */
	public void blockNumber(){   //stores the number in the database and reports it via the ReportBlockNumber task
		try {
			String country_code = tv_countrycode.getText().toString();
			String phone_no = ed_phone_no.getText().toString();

			/*
            Remove the formatting before converting to int or long
			 */
			if (phone_no.contains("(")){
				phone_no=phone_no.replace("(", "");
			}

			if (phone_no.contains(")")){
				phone_no=phone_no.replace(")", "");
			}

			if (phone_no.contains(" ")){
				phone_no=phone_no.replace(" ", "");
			}

			if (phone_no.contains("-")){
				phone_no=phone_no.replace("-", "");
			}

			if (Utils.isNetworkAvailable(this)) {
				// The country code comes from the label text set in onCreate, not from
				// countrycode_detected.
				countrycode=Integer.parseInt(country_code);
				// Parsing as a long drops leading zeros, so "0201234567" is stored and sent as
				// 201234567.
				long phoneno=Long.parseLong(phone_no);
				// Must be assigned before the task below starts, because doInBackground reads it.
				number_to_url=String.valueOf(phoneno);

				ContentValues cv = new ContentValues();
				cv.put("countrycode",countrycode);
				cv.put("blockedno",phoneno);

				db.insert("blocktable", null, cv);
				// The row is inserted before the report finishes, so the local blacklist gains the
				// number even if the POST fails.
				new ReportBlockNumber().execute(report_to_server);

				Log.v(TAG, phone_no + "with country code " + country_code + "  is manually inserted in the database from Block activity ");

				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(phone_no + " " + "will be added to the blacklist and sent to our server.");

				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}

				});

				alertDialog.show();

				// Clearing the field fires the TextWatcher, which formats the empty text and greys
				// out the report button.
				ed_phone_no.setText("");
			}  
			else{
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();

				// Setting Dialog Title
				alertDialog.setTitle("Alert");

				// Setting Dialog Message
				alertDialog.setMessage("No Internet connection.  Please check your connection to import the blacklist or report a number.");

				alertDialog.setCancelable(false);

				// Setting OK Button
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});

				// Showing Alert Message
				alertDialog.show();

				ed_phone_no.setText("");
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and the reset keep a second call from closing the database twice.
		if(db!=null){
			db.close();
			db=null;
		}

	}

	/**
	 * Keeps digits and dots, counts them, and picks a layout by country and count. Each default
	 * branch caps the digits: US keeps 10 ("55512345678" gives "(555) 123-4567"), South Korea 11,
	 * the UK 12, Hong Kong 8 and Japan 12. Because the text is stripped again on every keystroke,
	 * feeding back a formatted result and adding one digit reformats from scratch.
	 */
	public String checkCountryforPattern(String number_to_check) {

		// Dots are kept, so they count toward the length and appear in the output.
		String digits=number_to_check.replaceAll("[^\\d.]", ""); //keep only digits and dots
		int length = digits.length();  //checks length of the phone number
		//	for USA response: (888) 888-8888
		if (countrycode_detected.equals("1")){
			switch(length){
			case 0: 
			case 1:
			case 2: 
			case 3: 	final_number=digits;
			break;
			case 4: one=digits.substring(0,3);
			two=digits.substring(3, 4);
			final_number="("+one+") "+two;
			break;
			case 5: one=digits.substring(0,3);
			two=digits.substring(3, 5);
			final_number="("+one+") "+two;
			break;
			case 6: one=digits.substring(0,3);
			two=digits.substring(3, 6);
			final_number="("+one+") "+two;
			break;
			// Seven digits, "5551234", give "(555) 123-4".
			case 7: one=digits.substring(0,3);
			two=digits.substring(3, 6);
			three=digits.substring(6, 7);
			final_number="("+one+") "+two+"-"+three;
			break;
			case 8: one=digits.substring(0,3);
			two=digits.substring(3, 6);
			three=digits.substring(6, 8);
			final_number="("+one+") "+two+"-"+three;
			break;
			case 9: one=digits.substring(0,3);
			two=digits.substring(3, 6);
			three=digits.substring(6, 9);
			final_number="("+one+") "+two+"-"+three;
			break;
			default: one=digits.substring(0,3);
			two=digits.substring(3, 6);
			three=digits.substring(6, 10);
			final_number="("+one+") "+two+"-"+three;
			break;
			}
		}

		//	for South Korea response: 8888-8888, (888) 888-8888 or (888) 8888-8888
		else if (countrycode_detected.equals("82")){  
			switch(length){
			case 0: 
			case 1:
			case 2:
			case 3: 
			case 4:	final_number=digits;
			break;
			// For five to eight digits, the break comes after four digits, so "12345678" gives
			// "1234-5678"; nine or ten digits switch to the (3) 3-rest layout, and eleven or more
			// to (3) 4-4.
			case 5: one=digits.substring(0, 4);
			two=digits.substring(4, digits.length());
			final_number= one+"-"+two;
			break;
			case 6: one=digits.substring(0, 4);
			two=digits.substring(4, digits.length());
			final_number= one+"-"+two;
			break;
			case 7: one=digits.substring(0, 4);
			two=digits.substring(4, digits.length());
			final_number= one+"-"+two;
			break;
			case 8: one=digits.substring(0, 4);
			two=digits.substring(4, digits.length());
			final_number= one+"-"+two;
			break;
			case 9: one=digits.substring(0,3);
			two=digits.substring(3, 6);
			three=digits.substring(6, digits.length());
			final_number="("+one+") "+two+"-"+three;
			break;
			case 10: one=digits.substring(0,3);
			two=digits.substring(3, 6);
			three=digits.substring(6, digits.length());
			final_number="("+one+") "+two+"-"+three;
			break;
			default: one=digits.substring(0,3);
			two=digits.substring(3, 7);
			three=digits.substring(7, 11);
			final_number="("+one+") "+two+"-"+three;
			break;
			}
		}

		//for UK response: 888 8888 8888 or 8888 8888 8888
		else if (countrycode_detected.equals("44")){ 
			switch(length){
			case 0:
			case 1:
			case 2:
			case 3:	final_number=digits;
			break;
			// For four to seven digits the layout is 3 then the rest, so "1234567" gives "123
			// 4567"; eight to eleven digits give 3, 4, then the rest, and twelve or more give 4,
			// 4, 4.
			case 4: one=digits.substring(0, 3);
			two=digits.substring(3, digits.length());
			final_number=one+" "+two;
			break;
			case 5: one=digits.substring(0, 3);
			two=digits.substring(3, digits.length());
			final_number=one+" "+two;
			break;
			case 6: one=digits.substring(0, 3);
			two=digits.substring(3, digits.length());
			final_number=one+" "+two;
			break;
			case 7: one=digits.substring(0, 3);
			two=digits.substring(3, digits.length());
			final_number=one+" "+two;
			break;
			case 8:	one=digits.substring(0, 3);
			two=digits.substring(3, 7);
			three=digits.substring(7, digits.length());
			final_number=one+" "+two+" "+three;
			break;
			case 9:	one=digits.substring(0, 3);
			two=digits.substring(3, 7);
			three=digits.substring(7, digits.length());
			final_number=one+" "+two+" "+three;
			break;
			case 10: one=digits.substring(0, 3);
			two=digits.substring(3, 7);
			three=digits.substring(7, digits.length());
			final_number=one+" "+two+" "+three;
			break;
			case 11: one=digits.substring(0, 3);
			two=digits.substring(3, 7);
			three=digits.substring(7, digits.length());
			final_number=one+" "+two+" "+three;
			break;
			default: one=digits.substring(0, 4);
			two=digits.substring(4, 8);
			three=digits.substring(8, 12);
			final_number=one+" "+two+" "+three;
			break;
			}
		}

		//for Hong Kong response: 8888 8888
		else if (countrycode_detected.equals("852")){ 
			switch(length){
			case 0: 
			case 1:
			case 2:
			case 3: 
			case 4:	
			case 5: final_number=digits;
			break; 
			// For six or more digits, the split comes after four digits and at most eight are
			// kept, so "123456789" gives "1234 5678".
			default: one=digits.substring(0, 4);
			two=digits.substring(4, Math.min(8, digits.length()));
			final_number=one+" "+two;
			break;			
			}
		}

		//for Japan response: 8888-8888, (888) 888-8888 or (888) 8888-8888
		else if (countrycode_detected.equals("81")){ 
			switch(length){
			case 0: 
			case 1:
			case 2:
			case 3: 
			case 4:	final_number=digits;
			break;
			case 5: one=digits.substring(0, 4);
			two=digits.substring(4, digits.length());
			final_number= one+"-"+two;
			break;
			case 6: one=digits.substring(0, 4);
			two=digits.substring(4, digits.length());
			final_number= one+"-"+two;
			break;
			case 7: one=digits.substring(0, 4);
			two=digits.substring(4, digits.length());
			final_number= one+"-"+two;
			break;
			case 8: one=digits.substring(0, 4);
			two=digits.substring(4, digits.length());
			final_number= one+"-"+two;
			break;
			case 9: one=digits.substring(0,3);
			two=digits.substring(3, 6);
			three=digits.substring(6, digits.length());
			final_number="("+one+") "+two+"-"+three;
			break;
			case 10: one=digits.substring(0,3);
			two=digits.substring(3, 6);
			three=digits.substring(6, digits.length());
			final_number="("+one+") "+two+"-"+three;
			break;
			// For eleven digits the last group has four digits, and for twelve or more it has
			// five.
			default: one=digits.substring(0,3);
			two=digits.substring(3, 7);
			three=digits.substring(7, Math.min(12, digits.length()));
			final_number="("+one+") "+two+"-"+three;
			break;
			}
		}

		else{
			// Only reached for country codes outside the five above; it formats typedNumber, and
			// because setNumberPattern assigns final_number, that result is what gets returned.
			setNumberPattern(typedNumber);
		}
		return final_number;
	}

	/**
	 * Generic layout for other countries, keyed only on the count of digits and dots. For example,
	 * eight digits "12345678" give "1234 5678", nine give "12 345 6789", and from fourteen digits
	 * on only the first thirteen are kept, as 4, 4, 5.
	 */
	public String setNumberPattern(String number_to_check) {

		String digits=number_to_check.replaceAll("[^\\d.]", ""); //keep only digits and dots
		int length = digits.length();  //checks length of the phone number

		//for other countries response: 888 8888 8888
		switch(length){
		case 0:
		case 1:
		case 2:
		case 3:	final_number=digits;
		break;
		case 4: one=digits.substring(0, 3);
		two=digits.substring(3, digits.length());		
		final_number=one+" "+two;
		break;
		case 5: one=digits.substring(0, 3);
		two=digits.substring(3, digits.length());
		final_number=one+" "+two;
		break;
		case 6: one=digits.substring(0, 3);
		two=digits.substring(3, digits.length());
		final_number=one+" "+two;
		break;
		// Seven digits, "1234567", give "123 456 7".
		case 7: one=digits.substring(0, 3);
		two=digits.substring(3, 6);
		three=digits.substring(6, digits.length());
		final_number=one+" "+two+" "+three;
		break;        							
		case 8:	one=digits.substring(0, 4);
		two=digits.substring(4, 8);
		final_number=one+" "+two;
		break;
		case 9:	one=digits.substring(0, 2);
		two=digits.substring(2, 5);
		three=digits.substring(5, digits.length());
		final_number=one+" "+two+" "+three;
		break;
		case 10: one=digits.substring(0, 3);
		two=digits.substring(3, 6);
		three=digits.substring(6, digits.length());
		final_number=one+" "+two+" "+three;
		break;
		case 11: one=digits.substring(0, 3);
		two=digits.substring(3, 7);
		three=digits.substring(7, digits.length());
		final_number=one+" "+two+" "+three;
		break;
		default: one=digits.substring(0, 4);
		two=digits.substring(4, 8);
		three=digits.substring(8, Math.min(digits.length(), 13));
		final_number=one+" "+two+" "+three;
		break;
		}

		return final_number;

	}
}
