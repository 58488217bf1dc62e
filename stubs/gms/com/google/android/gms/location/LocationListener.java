/*
 * Stand-in for the Google Play services class of the same name, for running the app under
 * Robolectric. Only the members the app calls (plus a few read accessors for tests) exist.
 */
package com.google.android.gms.location;

import android.location.Location;

/** Receives the fixes asked for with LocationClient.requestLocationUpdates. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
