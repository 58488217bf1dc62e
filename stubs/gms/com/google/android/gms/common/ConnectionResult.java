/*
 * Stand-in for the Google Play services class of the same name, for running the app under
 * Robolectric. Only the members the app calls (plus a few read accessors for tests) exist.
 */
package com.google.android.gms.common;

/** Result of a failed connection. The app only receives it and reads nothing from it. */
public class ConnectionResult {
}
