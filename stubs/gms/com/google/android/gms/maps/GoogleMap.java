/*
 * Stand-in for the Google Play services class of the same name, for running the app under
 * Robolectric. Only the members the app calls (plus a few read accessors for tests) exist.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of a SupportMapFragment. Draws nothing; keeps the markers added since the last clear()
 * and the camera's last target and zoom (before any animateCamera: 0,0 at zoom 2).
 */
public final class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	/** Moves the camera at once (no animation). */
	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	public Projection getProjection() {
		return new Projection(cameraTarget, cameraZoom);
	}

	/** For tests: the markers on the map, oldest first (read-only view). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** For tests: the camera's last target. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** For tests: the camera's last zoom level. */
	public float getCameraZoom() {
		return cameraZoom;
	}
}
