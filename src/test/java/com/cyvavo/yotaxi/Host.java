/*
 * Test-side helpers that stand in for the device and network around the app. pointAt and answering
 * redirect the base URLs held in Constants, and push and message feed push intents through
 * GCMMessaging and the service it starts. settle and until pump the main looper while background
 * threads finish, and texts collects the visible text to assert on; Places shadows Geocoder.
 * settle and until both take a started activity off the application's queue and hand it to the
 * caller, who opens it with open to continue the flow.
 */
package com.cyvavo.yotaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The host's part under Robolectric: points the app at a backend, runs its main looper while its
 * background work finishes, and opens the screens that it starts. */
public class Host {

	/** The device's geocoder: one address for every position (the ride screen logs the driver's). */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.US);
			for (int i = 0; i < 3; i++) a.setAddressLine(i, "Line " + i);
			return Arrays.asList(a);
		}
	}

	public static void pointAt(String base) {
		Constants.my_url = base + "webservice/";
		Constants.myPrebooking_url = base + "PrebookingWebservice/";
	}

	/** Points the app at a web service that gives every call this answer, until it is stopped. */
	public static com.sun.net.httpserver.HttpServer answering(String json) throws java.io.IOException {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", call -> {
			byte[] body = json.getBytes("UTF-8");
			// The declared length is the UTF-8 byte count, not the character count.
			call.sendResponseHeaders(200, body.length);
			call.getResponseBody().write(body);
			// Closing the exchange ends the response, so the app's read completes.
			call.close();
		});
		server.start();
		pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}

	/** Runs the main looper until a screen is started or a dialog shows, at most ms milliseconds. */
	public static Intent settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The dialog present before waiting is remembered, so only a newly shown dialog ends the
		// wait.
		Dialog before = ShadowDialog.getLatestDialog();
		while (System.currentTimeMillis() < end) {
			// Idling runs main-thread work posted by background threads; the 20 ms sleep gives
			// those threads time between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent from the queue, so each started screen is
			// returned only once.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) return next;
			Dialog now = ShadowDialog.getLatestDialog();
			// A new dialog gives null, the same as a timeout.
			if (now != null && now != before && now.isShowing()) return null;
			Thread.sleep(20);
		}
		return null;
	}

	/** Delivers a push service intent (REGISTRATION, RECEIVE, RETRY) to the app's receiver and runs the
	 * service that it starts, as the device would. */
	public static void push(Intent intent) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		new com.cyvavo.yotaxi.gcm.GCMMessaging().onReceive(app, intent);
		// The receiver's onReceive starts a service. Its intent is taken from the started-service
		// queue, and the service is built with it and passed to HostService.handle.
		Intent started = shadowOf(app).getNextStartedService();
		com.cyvavo.yotaxi.gcm.HostService.handle(Robolectric.buildService(
				com.cyvavo.yotaxi.gcm.MyIntentService.class, started).create().get(), started);
	}

	/** A RECEIVE intent as the push service delivers it, with the message JSON in the extra "data". */
	public static Intent message(String json) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", json);
	}

	/** Runs the main looper until done holds, at most 20 s; gives the screen started meanwhile, if any. */
	public static Intent until(java.util.function.BooleanSupplier done) throws InterruptedException {
		Intent started = null;
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Each round is a 50 ms settle. Only the first started screen is kept; any later ones
			// are taken off the queue and dropped.
			Intent next = settle(50);
			if (started == null) started = next;
		}
		// The condition is checked once more after the loop, so a timeout fails the test.
		org.junit.Assert.assertTrue("the app did not get there", done.getAsBoolean());
		return started;
	}

	/** Another party's call to the backend (e.g. a second driver's app); gives the answer's status. */
	public static String post(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setRequestMethod("POST");
		// The stream is closed after reading, and the "response" object's "status" string is
		// returned. A non-2xx answer makes getInputStream throw an IOException.
		try (java.io.InputStream in = c.getInputStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("response").getString("status");
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The intent must name a component. Its class is loaded by name and the activity is built
		// with the intent through the full setup lifecycle.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The visible texts of a screen and of the dialog that shows over it. */
	public static List<String> texts(Activity screen) {
		List<String> out = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is included, and only while it shows.
		if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Texts are trimmed and blank ones dropped, so callers' contains checks compare
			// trimmed strings.
			if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}
}
