/*
 * Broadcast receiver that posts a prebooking reminder notification which opens ReminderActivity
 * when tapped. The notification plays the default sound and is removed once it is tapped.
 */
package com.cyvavo.yotaxi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiverPopup  extends BroadcastReceiver{
	
	private NotificationManager mManager;
	@Override
	public void onReceive(Context context, Intent arg1) {
		Log.v("onReceive", "onReceive1515");

		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, ReminderActivity.class);
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Notification notification = new Notification(R.drawable.icon,"Prebooking Reminder for Pickup the Passenger",System.currentTimeMillis());
		// addFlags keeps the CLEAR_TOP set just above and adds SINGLE_TOP, so an existing
		// ReminderActivity at the top of the task is reused instead of stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT updates a matching pending intent with request code 0 rather than
		// creating a second one.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context,"Prebooking Reminder","Prebooking Reminder for Pickup the Passenger",pendingNotificationIntent);
		mManager.notify(0, notification);
	}
	

}
