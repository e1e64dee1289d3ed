/*
 * Walks through the app once as a visible demo rather than a check: no assertion is made. show
 * idles the main looper, prints the text of every shown TextView in layout order, then draws the
 * decor view into a bitmap and saves it as PNG. Native graphics mode is what makes that drawing
 * produce real pixels. The report runs with AsyncTasks forced inline, so its dialog and the
 * server's list can be printed right away. The ring at the end goes through IncomingCallTest.ring,
 * and the call log rows are printed afterwards.
 */
package com.velsavan.callblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratelin.telemarketer.blocker.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.BlacklistServer;
import stubs.CallLogProvider;

/**
 * Starts the app under Robolectric, which stands in for the phone: does the phone's part (a SIM
 * country, an ANDROID_ID, the blacklist server and call-log stand-ins), opens MainActivity and then
 * the Block screen, prints what each shows, writes screenshots to target/, reports a number to the
 * server and then rings from that number.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BlacklistServer server = new BlacklistServer();
		// Registered before any screen opens, so the ring at the end has a call log to work on.
		Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
		ScreensTest.phone("us");
		Activity main = ScreensTest.open(MainActivity.class, null);
		show(main, "target/main.png");
		main.findViewById(R.id.btn_block).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity block = ScreensTest.open(BlockActivity.class, next);
		show(block, "target/block.png");

		// Overridden only after the screens are shown; from here on, background work runs on the
		// calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ScreensTest.type(block.findViewById(R.id.ed_phone_no), "5550100100");
		block.findViewById(R.id.btn_report).performClick();
		// Runs the posted onPostExecute and the dialog, so the latest alert exists to print.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Report: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		System.out.println("Server's list for country 1: " + server.list("1"));
		// The server is stopped once its list has been printed; the ring below runs with it
		// stopped.
		server.stop();

		IncomingCallTest.ring(block, "5550100100");
		// A null projection and sort order return every column in the provider's own order.
		try (Cursor log = block.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			while (log.moveToNext()) {
				System.out.println("Call log after a call from 5550100100: " + log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)));
			}
		}
	}

	static void show(Activity activity, String png) throws Exception {
		// Idling lets pending layout and posted work finish before the root's size is read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
		print(root);
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void print(View view) {
		// isShown requires the view and all its ancestors to be visible. Buttons and EditTexts are
		// TextViews too, and disabled ones get " (disabled)" appended.
		if (view instanceof TextView && view.isShown()) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
					+ (view.isEnabled() ? "" : " (disabled)"));
		}
		if (view instanceof ViewGroup) {
			// Depth-first over children in index order, so output follows the layout's order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
