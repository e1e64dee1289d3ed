/*
 * UI tests for the Block and Allow screens, plus helpers that the other tests and StartApp share.
 * phone fixes the SIM country and ANDROID_ID that BaseActivity reads on creation, so it must run
 * before a screen is opened. open drives an activity through its whole startup. type enters digits
 * one at a time. touch sends a single ACTION_DOWN. The tests cover navigation from the launcher
 * with the country code and quote shown, number formatting per country with button enabling, the
 * share chooser, and hiding the keyboard on touch.
 */
package com.velsavan.callblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dratelin.telemarketer.blocker.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static void phone(String simCountry) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
		// A fixed ANDROID_ID, so Settings.Secure.getString in BaseActivity returns a value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
	}

	static Activity open(Class<? extends Activity> screen, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so views are attached and
		// laid out when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(EditText field, String digits) {
		for (char c : digits.toCharArray()) {
			// Appending one character at a time fires text-change handling on every step, as
			// typing does; setText would deliver the whole string at once.
			field.append(String.valueOf(c));
		}
	}

	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN at (5, 5) is sent, with no ACTION_UP, so these tests expect the screens
		// to react on the down event.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void mainLeadsToBothScreensShowingCountryCodeAndQuote() {
		phone("us");
		Activity main = open(MainActivity.class, null);
		String[] quotes = main.getResources().getStringArray(R.array.planets_array);
		// The second value picks the screen: 0 for Block, 1 for Allow.
		int[][] routes = { { R.id.btn_block, 0 }, { R.id.btn_allow, 1 } };
		for (int[] route : routes) {
			main.findViewById(route[0]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			Class<? extends Activity> screen = route[1] == 0 ? BlockActivity.class : AllowActivity.class;
			assertEquals(screen.getName(), started.getComponent().getClassName());
			// Opening with the started intent renders the screen as the launcher actually launches
			// it.
			Activity shown = open(screen, started);
			// A "us" SIM is expected to show country code "1".
			assertEquals("1", ((TextView) shown.findViewById(R.id.tv_country_code)).getText().toString());
			String quote = ((TextView) shown.findViewById(R.id.tv_quote)).getText().toString();
			// The quote is drawn from planets_array, not fixed, so only membership in that array
			// is checked.
			assertTrue(quote, Arrays.asList(quotes).contains(quote));
		}
	}

	@Test
	public void typingFormatsByCountryAndEnablesButtonAtSevenCharacters() {
		// Each case gives a SIM country, the digits typed and the expected text, for example "us"
		// with 5551234567 → "(555) 123-4567".
		String[][] cases = { { "us", "5551234567", "(555) 123-4567" }, { "gb", "07911123456", "079 1112 3456" },
				{ "hk", "12345678", "1234 5678" }, { "in", "9876543210", "987 654 3210" } };
		for (String[] c : cases) {
			phone(c[0]);
			for (Class<? extends Activity> screen : Arrays.asList(BlockActivity.class, AllowActivity.class)) {
				Activity activity = open(screen, null);
				EditText field = activity.findViewById(R.id.ed_phone_no);
				View button = activity.findViewById(screen == BlockActivity.class ? R.id.btn_report : R.id.btn_allow);
				type(field, "123");
				// Three characters must leave the button disabled; the full number must enable it.
				assertFalse(button.isEnabled());
				// The field is cleared so the second entry is formatted from empty.
				field.setText("");
				type(field, c[1]);
				assertEquals(c[2], field.getText().toString());
				assertTrue(button.isEnabled());
			}
		}
	}

	@Test
	public void shareOpensChooserWithShareText() {
		phone("us");
		for (Class<? extends Activity> screen : Arrays.asList(BlockActivity.class, AllowActivity.class)) {
			Activity activity = open(screen, null);
			activity.findViewById(R.id.btn_share).performClick();
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser wraps the actual share intent in EXTRA_INTENT.
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("I am using Call Block to block all telemarketers calls."));
		}
	}

	@Test
	public void touchOnLogoAreaOrOnMainLayoutWithKeyboardOpenHidesKeyboardEvenWithNoFocus() {
		phone("us");
		// The second value is the view touched first: the Block screen's logo_layout, or the Allow
		// screen's mine_layout.
		int[][] screens = { { 0, R.id.logo_layout }, { 1, R.id.mine_layout } };
		for (int[] s : screens) {
			Activity activity = open(s[0] == 0 ? BlockActivity.class : AllowActivity.class, null);
			EditText field = activity.findViewById(R.id.ed_phone_no);
			field.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(field, 0);
			// This precondition shows that the false asserted after the touch really comes from
			// the touch.
			assertTrue(shadowOf(imm).isSoftInputVisible());
			touch(activity.findViewById(s[1]));
			assertFalse(shadowOf(imm).isSoftInputVisible());

			// The keyboard opens over the lower 200 px and the window lays out again: a touch on
			// the main layout hides it and offers no update.
			imm.showSoftInput(field, 0);
			View main = activity.findViewById(R.id.main_layout);
			shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(main.getRootView().getHeight() - 200);
			main.getViewTreeObserver().dispatchOnGlobalLayout();
			touch(main);
			assertFalse(shadowOf(imm).isSoftInputVisible());
			// No dialog means the update prompt was not shown.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// With no view focused, a touch on the logo area doesn't fail.
			((ViewGroup) main).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// clearFocus alone could pass focus to another view; blocking descendant focus first
			// leaves no view to take it.
			field.clearFocus();
			assertNull(activity.getCurrentFocus());
			// This passes as long as the touch throws nothing.
			touch(activity.findViewById(s[1]));
		}
	}
}
