/*
 * Robolectric tests of MainMapUDP, the driver's map. They cover duty on and off from the map icon
 * and from MyAccount, and GPS fixes saved to the "map" preferences and sent by UDP. They also
 * cover accepting a pushed request and carrying the ride through boarding, ending or abandoning,
 * plus the passenger profile and the debug table of sent and received positions. Every test starts
 * logged in as driver 1. idleMap opens the map as the splash does and dismisses the
 * pending-requests dialog, and acceptedRide takes a pushed request through PopupRequest into the
 * ride screen. The local until fails if a screen starts while waiting; the helpers read shared
 * preferences and live threads to observe state the screen does not show.
 */
package com.cyvavo.yotaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvavo.yotaxi.gcm.DatabaseTestingActivity;
import com.cyvavo.yotaxi.gcm.MainMapUDP;
import com.cyvavo.yotaxi.gcm.PopupRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import backend.Model.Request;

/** Duty on/off, position on the map and by UDP, the current ride, debug tables. */
public class MapRideJobsTest extends AppCase {

	@Before
	public void logIn() {
		loggedIn("1");
	}

	private String s(int id) {
		return app.getString(id);
	}

	/** The map as SplashScreen opens it; waits for and cancels the pending-requests offer. */
	private MainMapUDP idleMap() throws Exception {
		return idleMapScreen().get();
	}

	private ActivityController<MainMapUDP> idleMapScreen() throws Exception {
		ActivityController<MainMapUDP> screen = Robolectric.buildActivity(MainMapUDP.class, new Intent(app,
				MainMapUDP.class).putExtra("myShowVal", "myLogin").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
		// The pending offer dialog appears after opening; its negative button dismisses it, so
		// later dialogs are the test's own.
		shows(screen.get(), R.string.pending_text);
		button(DialogInterface.BUTTON_NEGATIVE);
		return screen;
	}

	/** The device's geocoder where it finds no address. */
	@Implements(Geocoder.class)
	public static class Nowhere {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			return new ArrayList<Address>();
		}
	}

	/** The live threads of the map's refresh timers. */
	private static int timers() {
		int n = 0;
		// Counts java.util.Timer threads, named "Timer-" plus a number. Tests compare against a
		// count taken before opening the map, since such threads may already exist.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getName().startsWith("Timer-")) n++;
		return n;
	}

	/** The map's position sends that wait for the server's reply. */
	private static int waitingSends() {
		int n = 0;
		// A send still waiting for a reply is a thread whose stack is in DatagramSocket.receive
		// and includes a MainMapUDP frame.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			String frames = java.util.Arrays.toString(stack);
			if (frames.contains("DatagramSocket.receive") && frames.contains(MainMapUDP.class.getName())) n++;
		}
		return n;
	}

	private static void button(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String status() {
		return new Lang_Font_Pref(app).getMyStatus(app);
	}

	/**
	 * Counts the fixes so each one gets a later elapsed-realtime stamp.
	 */
	private int fixes;

	/** A GPS fix, 5 s after the previous one. */
	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// Fix n is stamped n × 5,000,000,000 ns; for example, the third fix is at 15 s.
		l.setElapsedRealtimeNanos(++fixes * 5000000000L);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private float savedLat() {
		// 0 is the default, so reading back 0 means no fix has been saved.
		return app.getSharedPreferences("map", Context.MODE_PRIVATE).getFloat("lat", 0);
	}

	/** Runs the main looper until the condition holds; no screen may start meanwhile. */
	static void until(java.util.function.BooleanSupplier cond) throws Exception {
		// Host.until returns the first screen started while waiting, so any started screen fails
		// the test.
		assertNull("a screen started", Host.until(cond));
	}

	/** Waits until the screen or its dialog shows the text. */
	private void shows(android.app.Activity screen, int id) throws Exception {
		until(() -> Host.texts(screen).contains(s(id)));
	}

	private static GoogleMap googleMap(MainMapUDP map) {
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mpmap_view)).getMap();
	}

	@Test
	public void dutyTogglesFromTheMapIcon() throws Exception {
		MainMapUDP map = idleMap();
		map.findViewById(R.id.servcie_bttn).performClick();
		// While on duty, the toggle's confirmation shows off_txt; the positive button confirms it.
		assertTrue(Host.texts(map).contains(s(R.string.off_txt)));
		button(DialogInterface.BUTTON_POSITIVE);
		shows(map, R.string.service_off_txt);
		assertEquals("off", status());
		assertFalse(backend.driver("1").onDuty);
		// Off duty, a fix is not saved, and lat stays at its default of 0.
		fix(29.1, 47.1);
		assertEquals(0f, savedLat(), 0f);

		map.findViewById(R.id.servcie_bttn).performClick();
		assertTrue(Host.texts(map).contains(s(R.string.on_txt)));
		button(DialogInterface.BUTTON_POSITIVE);
		shows(map, R.string.service_on_txt);
		assertEquals("on", status());
		assertTrue(backend.driver("1").onDuty);
		fix(29.2, 47.2);
		// Back on duty, the fix's latitude is saved, compared within float precision.
		assertEquals(29.2f, savedLat(), 1e-4f);
	}

	@Test
	public void locationFixMovesTheDriverMarkerAndIsSentByUdp() throws Exception {
		final MainMapUDP map = idleMap();
		fix(29.3758953, 47.9774052);
		// The backend's lat stays null until the first UDP position arrives, and then holds the
		// exact double sent.
		until(() -> backend.driver("1").lat != null);
		assertEquals(29.3758953, backend.driver("1").lat, 0);
		assertEquals(47.9774052, backend.driver("1").lon, 0);
		// One marker, the driver's, is shown, and the camera is centred on it.
		until(() -> googleMap(map).getMarkers().size() == 1);
		Marker driver = googleMap(map).getMarkers().get(0);
		assertEquals(s(R.string.map_driver), driver.getTitle());
		assertEquals(29.3758953, driver.getPosition().latitude, 1e-5);
		assertEquals(29.3758953, googleMap(map).getCameraTarget().latitude, 1e-5);

		fix(29.30, 47.90);
		until(() -> backend.driver("1").lat == 29.30);
		assertEquals(47.90, backend.driver("1").lon, 0);
		until(() -> Math.abs(googleMap(map).getMarkers().get(0).getPosition().latitude - 29.30) < 1e-5);
		assertEquals(47.90, googleMap(map).getMarkers().get(0).getPosition().longitude, 1e-5);

		// With no active network, the fix is still saved locally but not sent, so the backend
		// keeps 29.30 after a second of settling.
		shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fix(29.25, 47.85);
		assertEquals(29.25f, savedLat(), 1e-4f);
		Host.settle(1000);
		assertEquals(29.30, backend.driver("1").lat, 0);
	}

	/** A request offered to driver 1 by push, accepted in its popup: the ride screen as the app opens it. */
	private MainMapUDP acceptedRide(String rideUniqueId) throws Exception {
		fixStored();
		// The pushed "driver" notice makes the app start PopupRequest, which is built here from
		// the started intent.
		Host.push(Host.message(backend.push("driver", "1")));
		org.robolectric.android.controller.ActivityController<PopupRequest> popup =
				Robolectric.buildActivity(PopupRequest.class, shadowOf(app).getNextStartedActivity()).setup();
		popup.get().findViewById(R.id.pbtnaccept).performClick();
		Intent ride = Host.settle(10000);
		popup.pause().stop();
		// The ride screen is MainMapUDP opened with "myPopup" and the request's unique id,
		// "CR1001" for the first request in a test and "CR1002" for the next.
		assertEquals("myPopup", ride.getStringExtra("myShowVal"));
		assertEquals(rideUniqueId, ride.getStringExtra("ride_unique_id"));
		return Host.open(ride);
	}

	private void fixStored() {
		app.getSharedPreferences("map", Context.MODE_PRIVATE).edit().putFloat("lat", 29.37f).putFloat("lon", 47.97f).commit();
	}

	private String text(MainMapUDP map, int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void currentRideGoesFromBoardingToEndOfRide() throws Exception {
		MainMapUDP map = acceptedRide("CR1001");
		assertEquals("Maria Lopez", text(map, R.id.mtxtname));
		assertEquals(s(R.string.boardingnow), text(map, R.id.mbtnendofride));
		// While a ride runs, the passenger id is kept under "PassangerData"/"pdpid"; it is removed
		// once the ride ends or is abandoned.
		assertEquals("11", app.getSharedPreferences("PassangerData", Context.MODE_PRIVATE).getString("pdpid", null));

		map.findViewById(R.id.mbtnendofride).performClick();
		// The same button first boards the passenger (backend state "boarded", label endofride,
		// abandon hidden) and then ends the ride.
		until(() -> text(map, R.id.mbtnendofride).equals(s(R.string.endofride)));
		assertEquals("boarded", backend.request("CR1001").state);
		assertEquals(View.GONE, map.findViewById(R.id.mimgpabandon).getVisibility());

		map.findViewById(R.id.mbtnendofride).performClick();
		Intent paid = Host.settle(10000);
		// Ending the ride opens PaymentReceived with the passenger's first name and the driver,
		// passenger, ride and history ids.
		assertEquals(PaymentReceived.class.getName(), paid.getComponent().getClassName());
		Request ride = backend.request("CR1001");
		assertEquals("ended", ride.state);
		assertEquals("Maria", paid.getStringExtra("prfname"));
		assertEquals("1", paid.getStringExtra("prdid"));
		assertEquals("11", paid.getStringExtra("prpid"));
		assertEquals(ride.rideId, paid.getStringExtra("prrideid"));
		assertEquals(ride.hmId, paid.getStringExtra("prhm_id"));
		assertNull(app.getSharedPreferences("PassangerData", Context.MODE_PRIVATE).getString("pdpid", null));
		// Opening the intent checks that the payment screen accepts these extras.
		Host.open(paid);
	}

	@Test
	public void abandonBeforeBoardingFreesTheRide() throws Exception {
		MainMapUDP map = acceptedRide("CR1001");
		// Abandoning before boarding frees the request on the backend, clears the saved passenger,
		// and shows the duty button again.
		map.findViewById(R.id.mimgpabandon).performClick();
		shows(map, R.string.abon_curr_req);
		assertEquals("abandoned", backend.request("CR1001").state);
		assertNull(app.getSharedPreferences("PassangerData", Context.MODE_PRIVATE).getString("pdpid", null));
		assertEquals(View.VISIBLE, map.findViewById(R.id.servcie_bttn).getVisibility());
	}

	@Test
	public void passengerProfileAndCallFromTheRide() throws Exception {
		MainMapUDP map = acceptedRide("CR1001");
		map.findViewById(R.id.mimgp_call).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:96560001111", call.getDataString());

		map.findViewById(R.id.mpassdetail).performClick();
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(PassangerProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals("11", profile.getStringExtra("pass_id"));
		assertEquals("myPopup", profile.getStringExtra("myShowValBack"));
		// The map finishes when the profile opens. Back from the profile restarts it with
		// "myBack", and the ride must be restored from saved data.
		assertTrue(map.isFinishing());
		PassangerProfile screen = Host.open(profile);
		until(() -> Host.texts(screen).contains("maria.lopez@example.com"));
		assertTrue(Host.texts(screen).contains("Friendly and on time"));
		screen.onBackPressed();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MainMapUDP.class.getName(), back.getComponent().getClassName());
		assertEquals("myBack", back.getStringExtra("myShowVal"));
		MainMapUDP restored = Host.open(back);
		assertEquals("Maria Lopez", text(restored, R.id.mtxtname));
		assertEquals(s(R.string.boardingnow), text(restored, R.id.mbtnendofride));
	}

	/** Opens a passenger's profile as the ride screen does and waits until its loading has ended. */
	private PassangerProfile profile(String passengerId) throws Exception {
		PassangerProfile screen = Robolectric.buildActivity(PassangerProfile.class,
				new Intent().putExtra("pass_id", passengerId).putExtra("myShowValBack", "myPopup")).setup().get();
		// pDialog closing marks the end of the load, whether it failed or not.
		until(() -> !screen.pDialog.isShowing());
		return screen;
	}

	@Test
	public void passengerProfileOfAnUnratedOrUnknownPassengerOrWithoutAnAnswer() throws Exception {
		unrated("11");
		assertTrue(Host.texts(profile("11")).contains("maria.lopez@example.com"));
		// Unknown passenger 99 gets the nolatlong toast, and so do an empty data answer and a
		// stopped server. ShadowToast.reset clears the latest toast, so each check sees a new one.
		profile("99");
		assertEquals(s(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		com.sun.net.httpserver.HttpServer empty = Host.answering("{\"response\":{\"status\":\"1\",\"data\":[]}}");
		ShadowToast.reset();
		profile("11");
		assertEquals(s(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		empty.stop(0);
		ShadowToast.reset();
		profile("11");
		assertEquals(s(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void debugButtonShowsTheSentPositionsAndTheirReplies() throws Exception {
		MainMapUDP map = idleMap();
		fix(29.37, 47.97);
		// Each fix that is sent and answered adds a received row in ConnectionDAO; waiting for the
		// count keeps the two fixes in order.
		until(() -> new com.cyvavo.yotaxi.gcm.ConnectionDAO(app).getReceivedData().getCount() == 1);
		fix(29.38, 47.98);
		until(() -> new com.cyvavo.yotaxi.gcm.ConnectionDAO(app).getReceivedData().getCount() == 2);
		assertTrue(map.findViewById(R.id.mbtnboader).isShown());
		map.findViewById(R.id.mbtnboader).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(DatabaseTestingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(map.isFinishing());
		DatabaseTestingActivity db = Robolectric.buildActivity(DatabaseTestingActivity.class, next).setup().get();
		// The debug screen lists values one per line; both fixes appear in the sent and received
		// columns, in the order sent.
		for (int id : new int[] { R.id.txtlat, R.id.txtrlat })
			assertEquals("29.37\n 29.38", AccountJobsTest.text(db, id).trim());
		for (int id : new int[] { R.id.txtlong, R.id.txtrlong })
			assertEquals("47.97\n 47.98", AccountJobsTest.text(db, id).trim());
		for (int id : new int[] { R.id.txttime, R.id.txtrtime })
			assertTrue(AccountJobsTest.text(db, id).trim().matches("(\\d+ : \\d+ : \\d+\\s*){2}"));
	}

	@Test
	public void dutyTogglesFromMyAccount() throws Exception {
		idleMap();
		final MyAccount account = Host.open(new Intent(app, MyAccount.class).putExtra("myShowValBack", "myLogin"));
		until(() -> Host.texts(account).contains("Ahmad Saleh"));
		// Tapping on while already on duty changes nothing, and the driver stays on duty.
		account.findViewById(R.id.servicetxton).performClick();
		Host.settle(500);
		assertTrue(backend.driver("1").onDuty);
		account.findViewById(R.id.servicetxtoff).performClick();
		shows(account, R.string.service_off_txt);
		assertFalse(backend.driver("1").onDuty);
		assertEquals("off", status());
		fix(29.1, 47.1);
		// The same rule holds as on the map: off duty, no fix is saved.
		assertEquals(0f, savedLat(), 0f);

		account.findViewById(R.id.servicetxton).performClick();
		shows(account, R.string.service_on_txt);
		assertTrue(backend.driver("1").onDuty);
		assertEquals("on", status());
		fix(29.2, 47.2);
		assertEquals(29.2f, savedLat(), 1e-4f);
	}

	@Test
	public void dutyToggleCancelledOrRefusedKeepsTheDriverOnDuty() throws Exception {
		MainMapUDP map = idleMap();
		map.findViewById(R.id.servcie_bttn).performClick();
		// Cancelling the confirmation sends nothing, so the driver remains on duty.
		button(DialogInterface.BUTTON_NEGATIVE);
		Host.settle(500);
		assertTrue(backend.driver("1").onDuty);

		// An unknown u_id makes the toggle refused: nolatlong is shown and the saved status stays
		// empty, not "off", from both the map and MyAccount.
		app.getSharedPreferences("MyId&Pass&Uid", Context.MODE_PRIVATE).edit().putString("u_id", "99").commit();
		map.findViewById(R.id.servcie_bttn).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		shows(map, R.string.nolatlong);
		assertEquals("", status());

		MyAccount account = Host.open(new Intent(app, MyAccount.class).putExtra("myShowValBack", "myLogin"));
		account.findViewById(R.id.servicetxtoff).performClick();
		Host.settle(1000);
		assertFalse(Host.texts(account).contains(s(R.string.service_off_txt)));
		assertEquals("", status());
	}

	@Test
	public void boardingPushRestoresTheRideWithoutAbandon() throws Exception {
		acceptedRide("CR1001");
		// A "boarding now" push shows a notification whose tap reopens the map with "myBack"; it
		// also saves "ride" as the end-ride state.
		Host.push(Host.message(backend.push("boarding now", "1")));
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<android.app.Notification> all = shadowOf(nm).getAllNotifications();
		Intent tap = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
		assertEquals("myBack", tap.getStringExtra("myShowVal"));
		assertEquals("ride", new Lang_Font_Pref(app).getEndRide(app));

		// Reopening the map from scratch restores the boarded ride: abandon gone, duty button
		// invisible, passenger id kept.
		MainMapUDP restarted = Host.open(new Intent(app, MainMapUDP.class).putExtra("myShowVal", "myLogin"));
		assertEquals("Maria Lopez", text(restarted, R.id.mtxtname));
		assertEquals(View.GONE, restarted.findViewById(R.id.mimgpabandon).getVisibility());
		assertEquals(View.INVISIBLE, restarted.findViewById(R.id.servcie_bttn).getVisibility());
		assertEquals("11", app.getSharedPreferences("PassangerData", Context.MODE_PRIVATE).getString("pdpid", null));
	}

	@Test
	public void refusedBoardingOrEndOfRideClosesTheRideScreen() throws Exception {
		MainMapUDP map = acceptedRide("CR1001");
		// After backend.push("cancel", "1"), the boarding click is refused, and the ride screen
		// finishes with the nolatlong toast.
		backend.push("cancel", "1");
		map.findViewById(R.id.mbtnendofride).performClick();
		until(map::isFinishing);
		assertEquals(s(R.string.nolatlong), ShadowToast.getTextOfLatestToast());

		MainMapUDP second = acceptedRide("CR1002");
		second.findViewById(R.id.mbtnendofride).performClick();
		until(() -> text(second, R.id.mbtnendofride).equals(s(R.string.endofride)));
		backend.push("cancel", "1");
		second.findViewById(R.id.mbtnendofride).performClick();
		until(second::isFinishing);
		// Ending a cancelled ride closes the screen without opening PaymentReceived.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("cancelled", backend.request("CR1002").state);
	}

	@Test
	public void pausedOrOffDutyMapNeitherRedrawsNorTakesFixes() throws Exception {
		// The map adds one Timer thread while resumed and drops it when paused, so counts are
		// compared with this starting count.
		int timers = timers();
		ActivityController<MainMapUDP> screen = idleMapScreen();
		until(() -> timers() == timers + 1);
		screen.pause();
		until(() -> timers() == timers);
		fix(29.1, 47.1);
		// A fix taken while paused is not saved.
		assertEquals(0f, savedLat(), 0f);
		screen.resume();
		until(() -> timers() == timers + 1);
		fix(29.2, 47.2);
		assertEquals(29.2f, savedLat(), 1e-4f);

		screen.get().findViewById(R.id.servcie_bttn).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		shows(screen.get(), R.string.service_off_txt);
		// Off duty, fixes stay unsaved even after pause and resume, so the saved latitude remains
		// 29.2.
		screen.pause().resume();
		fix(29.3, 47.3);
		assertEquals(29.2f, savedLat(), 1e-4f);
		screen.pause().stop().destroy();
		// After destroy, the map's timer thread is gone.
		until(() -> timers() == timers);
	}

	@Test
	public void aPositionThatGetsNoReplyEndsItsSendAfterATimeout() throws Exception {
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// The socket stands in for a UDP server that never replies. Its 10 s timeout stops the
			// test's receive from blocking forever.
			silent.setSoTimeout(10000);
			// The app's UDP host and port are set to this socket before the map opens.
			new Lang_Font_Pref(app).SaveConfigParameter("127.0.0.1", "" + silent.getLocalPort(), app);
			idleMap();
			fix(29.37, 47.97);
			DatagramPacket sent = new DatagramPacket(new byte[1024], 1024);
			silent.receive(sent);
			// The datagram begins with "driver", the driver id and the latitude, separated by
			// commas.
			assertTrue(new String(sent.getData(), 0, sent.getLength()).startsWith("driver,1,29.37"));
			until(() -> waitingSends() == 1);
			// The waiting send appears and then ends on its own timeout; with no reply, no
			// received row is stored.
			until(() -> waitingSends() == 0);
			assertEquals(0, new com.cyvavo.yotaxi.gcm.ConnectionDAO(app).getReceivedData().getCount());
		}
	}

	@Test
	@Config(shadows = Nowhere.class)
	public void aRideOpensAndIsRestoredWhereNoAddressIsFound() throws Exception {
		MainMapUDP map = acceptedRide("CR1001");
		assertEquals("Maria Lopez", text(map, R.id.mtxtname));
		MainMapUDP restarted = Host.open(new Intent(app, MainMapUDP.class).putExtra("myShowVal", "myLogin"));
		assertEquals("Maria Lopez", text(restarted, R.id.mtxtname));
		assertEquals(s(R.string.boardingnow), text(restarted, R.id.mbtnendofride));
	}

	@Test
	public void networkErrorWhileEndingOrBoardingTheRideClosesTheRideScreen() throws Exception {
		MainMapUDP map = acceptedRide("CR1001");
		map.findViewById(R.id.mbtnendofride).performClick();
		until(() -> text(map, R.id.mbtnendofride).equals(s(R.string.endofride)));
		// With the backend stopped, ending the ride fails: the screen finishes with nolatlong and
		// the request stays "boarded".
		backend.stop();
		map.findViewById(R.id.mbtnendofride).performClick();
		until(map::isFinishing);
		assertEquals(s(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		assertEquals("boarded", backend.request("CR1001").state);

		MainMapUDP restored = Host.open(new Intent(app, MainMapUDP.class).putExtra("myShowVal", "myLogin"));
		assertEquals("Maria Lopez", text(restored, R.id.mtxtname));
		restored.findViewById(R.id.mbtnendofride).performClick();
		// The restored ride screen also closes on the failed call; nothing starts, and the
		// passenger id is kept for a later restore.
		until(restored::isFinishing);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("11", app.getSharedPreferences("PassangerData", Context.MODE_PRIVATE).getString("pdpid", null));
	}

	@Test
	public void networkErrorAtThePendingCheckOrTheDutyToggleShowsAnError() throws Exception {
		// With the backend down from the start, the pending check shows no dialog and the toggle
		// shows nolatlong. The saved status stays empty, while the backend still has the driver on
		// duty.
		backend.stop();
		MainMapUDP map = Host.open(new Intent(app, MainMapUDP.class).putExtra("myShowVal", "myLogin"));
		map.findViewById(R.id.servcie_bttn).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		shows(map, R.string.nolatlong);
		assertFalse(Host.texts(map).contains(s(R.string.pending_text)));
		assertEquals("", status());
		assertTrue(backend.driver("1").onDuty);
	}
}
