/*
 * Stand-in for the Google Play services class of the same name, for running the app under
 * Robolectric. Only the members the app calls (plus a few read accessors for tests) exist.
 */
package com.google.android.gms.maps.model;

/** A marker image, here only the drawable resource id it was made from. */
public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** For tests: the drawable resource id given to BitmapDescriptorFactory.fromResource. */
	public int getResourceId() {
		return resourceId;
	}
}
