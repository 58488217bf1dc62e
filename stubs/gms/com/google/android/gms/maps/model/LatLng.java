/*
 * Stand-in for the Google Play services class of the same name, for running the app under
 * Robolectric. Only the members the app calls (plus a few read accessors for tests) exist.
 */
package com.google.android.gms.maps.model;

/** A latitude/longitude pair in degrees. */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Unlike the real class, no clamping or wrapping.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
