/*
 * Stand-in for the Google Play services class of the same name, for running the app under
 * Robolectric. Only the members the app calls (plus a few read accessors for tests) exist.
 */
package com.google.android.gms.location;

/** How often and how precisely fixes are wanted. Setters return this for chaining. */
public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		// No check here; the real setInterval throws IllegalArgumentException for a negative
		// interval.
		interval = millis;
		return this;
	}

	/** Accepted and ignored: the stand-in passes only the interval on to LocationManager. */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	/** Accepted and ignored: the stand-in always uses GPS_PROVIDER. */
	public LocationRequest setPriority(int priority) {
		return this;
	}

	/** The wanted interval in ms; used as the LocationManager minTime. */
	public long getInterval() {
		return interval;
	}
}
