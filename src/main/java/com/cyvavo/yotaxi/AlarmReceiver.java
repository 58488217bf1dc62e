/*
 * Broadcast receiver that posts an auto-cancelling prebooking reminder notification with the
 * default sound whenever it receives a broadcast.
 */
package com.cyvavo.yotaxi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	private NotificationManager mManager;

	@Override
	public void onReceive(Context context, Intent arg1) {
		Log.v("onReceive", "onReceive3030");
		mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tap intent names no target component, so the notification carries no activity to
		// open.
		Intent intent = new Intent();
		Notification notification = new Notification(R.drawable.icon,"Prebooking Reminder for Pickup the Passenger",System.currentTimeMillis());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context,"Prebooking Reminder","Prebooking Reminder for Pickup the Passenger",pendingNotificationIntent);
		// Id 0 is shared with AlarmReceiverPopup, so either receiver's notification replaces one
		// from the other that is still shown.
		mManager.notify(0, notification);
	}

}
