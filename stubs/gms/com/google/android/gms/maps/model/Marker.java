/*
 * Stand-in for the Google Play services class of the same name, for running the app under
 * Robolectric. Only the members the app calls (plus a few read accessors for tests) exist.
 */
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap; starts visible. */
public final class Marker {
	private LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private boolean visible = true;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** For tests. */
	public String getTitle() {
		return title;
	}

	/** For tests. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** For tests. */
	public boolean isVisible() {
		return visible;
	}
}
