/*
 * Forwards every broadcast it receives to MyIntentService and gives static access to the
 * registration id kept in the Constants.KEY preferences under Constants.REGISTRATION_KEY.
 * requestRegistration starts a request, getRegistrationId reads the stored value and
 * removeRegistrationId resets it. Nothing in this class stores a real id; that arrives later
 * through onReceive.
 */
package com.cyvavo.yotaxi.gcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyvavo.yotaxi.Constants;

/**
 * Receives the GCM (C2DM) intents for MyIntentService and keeps the stored registration id.
 */
public class GCMMessaging extends BroadcastReceiver {
	static String TAG = "GCMMessaging";

	/**
	 * RECEIVE, REGISTRATION and RETRY all go to MyIntentService, which holds a wake lock meanwhile.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive " + intent.getAction());
		// No action is filtered here; MyIntentService decides what to do with each intent.
		MyIntentService.runIntentInService(context, intent);
	}

	/**
	 * The id saved by MyIntentService, or "n/a" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.KEY,
				Context.MODE_PRIVATE);
		return prefs.getString(Constants.REGISTRATION_KEY, "n/a");
	}

	/**
	 * Asks the GCM service for an id; the answer comes back as a REGISTRATION intent. Without
	 * that service on the device nothing happens.
	 */
	public static void requestRegistration(Context context) {
		try {
			Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
			intent.setPackage("com.google.android.gsf");
			// The PendingIntent tells the registration service which app is asking; its empty
			// Intent carries nothing else.
			intent.putExtra("app",
					PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			intent.putExtra("sender", Constants.senderId);
			context.startService(intent);
		} catch (Exception e) {
			Log.e(TAG, "registration request failed: " + e.getMessage());
		}
	}

	/**
	 * Forgets the stored id, so getRegistrationId returns "n/a" again.
	 */
	public static void removeRegistrationId(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				Constants.KEY, Context.MODE_PRIVATE).edit();
		// Writing "n/a" instead of removing the key gives getRegistrationId the same answer either
		// way. commit() writes before it returns.
		editor.putString(Constants.REGISTRATION_KEY, "n/a");
		editor.commit();
	}
}
