/*
 * Calls onHandleIntent directly, so the service's work runs at once on the caller's thread.
 */
package com.cyvavo.yotaxi.gcm;

import android.content.Intent;

/** Runs MyIntentService's work on the calling thread, as its worker thread would. */
public class HostService {
	public static void handle(MyIntentService service, Intent intent) {
		service.onHandleIntent(intent);
	}
}
