/*
 * Posts a notification asking the user to update the contact list whenever this receiver gets a
 * broadcast. Tapping it opens MainActivity with the extra "Notfication" set to
 * "from_notification", and the auto-cancel flag removes the notification once it is tapped.
 */
package com.velsavan.callblock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dratelin.telemarketer.blocker.R;

public class TimeAlarm extends BroadcastReceiver {

	public static final String TAG = "Time Alarm Activity";

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		Log.i("Time Alarm", "on recieve");
		CharSequence MyText = "Call Blocking Update";

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("Notfication", "from_notification");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
		// its extras rather than creating a new one.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		CharSequence MyNotificationTitle = "Please Update Contact List!";
		CharSequence MyNotificationText = "You have updated your Contact List Three days ago, Please update your Contacts";

		// The ticker text joins the heading, title and body on separate lines.
		Notification mNotification = new Notification(R.drawable.app_icon, MyText + "\n" + MyNotificationTitle + "\n"
				+ MyNotificationText, System.currentTimeMillis());
		mNotification.setLatestEventInfo(context, MyNotificationTitle, MyNotificationText, intent);
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Id 0 is fixed, so each new reminder replaces the previous one instead of stacking.
		notificationManager.notify(0, mNotification);
		Log.i(TAG, "notification fired in notification manger");

	}

}
