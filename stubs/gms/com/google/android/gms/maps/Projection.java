/*
 * Stand-in for the Google Play services class of the same name, for running the app under
 * Robolectric. Only the members the app calls (plus a few read accessors for tests) exist.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Screen pixels <-> LatLng, as a plain linear mapping: the camera target is pixel (0,0), x grows
 * east and y grows south, at 256 * 2^zoom / 360 pixels per degree on both axes. Made from the
 * camera at the time of GoogleMap.getProjection().
 */
public final class Projection {
	private final LatLng center;
	private final double pixelsPerDegree;

	Projection(LatLng center, float zoom) {
		this.center = center;
		this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng location) {
		// Play services puts pixel (0,0) at the view's top-left and stretches latitude by
		// Mercator; here neither.
		return new Point((int) Math.round((location.longitude - center.longitude) * pixelsPerDegree),
				(int) Math.round((center.latitude - location.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(center.latitude - point.y / pixelsPerDegree,
				center.longitude + point.x / pixelsPerDegree);
	}
}
