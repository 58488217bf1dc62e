/*
 * Stand-in for the Google Play services class of the same name, for running the app under
 * Robolectric. Only the members the app calls (plus a few read accessors for tests) exist.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/** Holds the connection callback interfaces of a Play services client. */
public interface GooglePlayServicesClient {

	/**
	 * Unlike the Play services interface, this one declares no connect, disconnect or isConnected
	 * methods.
	 */
	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
