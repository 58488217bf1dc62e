/*
 * Stand-in for the Google Play services class of the same name, for running the app under
 * Robolectric. Only the members the app calls (plus a few read accessors for tests) exist.
 */
package com.google.android.gms.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

/**
 * Fused location client, here backed by Android's LocationManager (GPS_PROVIDER), so that
 * Robolectric's ShadowLocationManager can drive it (e.g. simulateLocation).
 *
 * connect() on a disconnected client marks it connected and calls onConnected(null) at once
 * (synchronously); connect() on a connected client does nothing. disconnect() removes every
 * update registration and calls no callback.
 */
public class LocationClient {
	private final LocationManager locationManager;
	private final ConnectionCallbacks callbacks;
	private final Map<LocationListener, android.location.LocationListener> registered =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;

	/**
	 * The failedListener argument is dropped, so onConnectionFailed is never called in this stub.
	 * Play services reports failed connections through that listener.
	 */
	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		if (connected) {
			return;
		}
		connected = true;
		callbacks.onConnected(null);
	}

	public void disconnect() {
		for (android.location.LocationListener forwarder : registered.values()) {
			locationManager.removeUpdates(forwarder);
		}
		registered.clear();
		connected = false;
	}

	/**
	 * Registers the listener for GPS fixes (minTime = request interval, minDistance 0, main
	 * looper); a second call for the same listener replaces the first.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (!connected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
		android.location.LocationListener old = registered.remove(listener);
		if (old != null) {
			locationManager.removeUpdates(old);
		}
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		registered.put(listener, forwarder);
		// Only the request's interval is used here. Its priority, fastest interval and smallest
		// displacement are ignored, whereas the fused provider honours them.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
				forwarder, Looper.getMainLooper());
	}
}
