/*
 * Checks what the app does with each type of push message. In each test the fake backend builds a
 * message for driver 1, Host.push delivers it, the main looper is idled, and then the test
 * inspects the activity that was started, the notifications posted, the shared preferences and the
 * backend's records. deliver, shown, text, prefs and ok wrap these Robolectric shadow lookups;
 * deliver returns null when a message starts no activity. The sections cover ride requests
 * (PopupRequest), pre-booking requests (PrebookPopup) and their reminder alarm, passenger
 * cancellations, account activation and deactivation with what an inactive driver still receives,
 * and informational notifications. Several tests share the seeded ride CR1001 and prebookings
 * PB2001 and PB2003.
 */
package com.cyvavo.yotaxi;

import static com.cyvavo.yotaxi.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.cyvavo.yotaxi.gcm.ConnectionDAO;
import com.cyvavo.yotaxi.gcm.MainMapUDP;
import com.cyvavo.yotaxi.gcm.PopupRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** What the app does with each push message, and which ones an inactive driver still gets. */
public class PushJobsTest extends AppCase {

	static List<Notification> notifications(Context app) {
		// This lists every notification the shadow NotificationManager currently holds.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The one notification that shows (the app posts most of them under the same id, replacing the last). */
	static Notification shown(Context app) {
		// Exactly one is required, so a message posted under a new id instead of replacing the
		// last one fails here.
		assertEquals(1, notifications(app).size());
		return notifications(app).get(0);
	}

	static String text(Notification n, String key) {
		// A key that the notification lacks makes getCharSequence return null, and the test then
		// fails on toString.
		return n.extras.getCharSequence(key).toString();
	}

	private Intent deliver(String type) {
		Host.push(Host.message(backend.push(type, "1")));
		// Idling runs the work the handler posted to the main thread, so the activity it starts is
		// recorded before it is read; getNextStartedActivity consumes it, and a later call returns
		// the next one or null.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ------------------------------------------------------------------ new ride request

	@Test
	public void rideRequestPushOpensThePopupAndAcceptTakesTheRide() throws Exception {
		loggedIn("1");
		// "driver" is the ride request type; it opens PopupRequest for CR1001.
		Intent offer = deliver("driver");
		assertEquals(PopupRequest.class.getName(), offer.getComponent().getClassName());
		assertEquals("CR1001", offer.getStringExtra("ride_unique_id"));
		PopupRequest popup = Host.open(offer);
		assertTrue(Host.texts(popup).contains("Maria Lopez"));

		popup.findViewById(R.id.pbtnaccept).performClick();
		Intent map = Host.settle(10000);
		assertEquals(MainMapUDP.class.getName(), map.getComponent().getClassName());
		// On accept the map starts in "myPopup" mode and carries the ride, passenger, booking type
		// and pickup latitude; the passenger position is not written to PassangerLatLong.
		assertEquals("myPopup", map.getStringExtra("myShowVal"));
		assertEquals("11", map.getStringExtra("apid"));
		assertEquals("CR1001", map.getStringExtra("ride_unique_id"));
		assertEquals("cbooking", map.getStringExtra("abooking"));
		assertEquals("29.335", map.getStringExtra("alat"));
		assertEquals(backend.request("CR1001").rideId, map.getStringExtra("aride_id"));
		assertTrue(popup.isFinishing());
		assertFalse(prefs("PassangerLatLong").contains("platitude"));
		assertEquals("accepted", backend.request("CR1001").state);
		assertEquals("1", backend.request("CR1001").driverId);
	}

	@Test
	public void rejectingTheRideRequestReturnsToTheMap() throws Exception {
		loggedIn("1");
		PopupRequest popup = Host.open(deliver("driver"));
		popup.findViewById(R.id.pbtnreject).performClick();
		Intent map = Host.settle(10000);
		assertEquals(MainMapUDP.class.getName(), map.getComponent().getClassName());
		assertEquals("myLogin", map.getStringExtra("myShowVal"));
		// A rejection is recorded only on this driver's offer, and the request itself stays open.
		assertEquals("rejected", backend.request("CR1001").offers.get("1").state);
		assertEquals("open", backend.request("CR1001").state);
	}

	@Test
	public void anUnansweredRequestExpiresBackToTheMap() throws Exception {
		loggedIn("1");
		PopupRequest popup = Host.open(deliver("driver"));
		// Nothing is started after 39 s, but the map is after 41 s, so the popup's timeout lies
		// between the two; the backend offer is left as "offered".
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(39));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(MainMapUDP.class.getName(), map.getComponent().getClassName());
		assertEquals("myLogin", map.getStringExtra("myShowVal"));
		assertTrue(popup.isFinishing());
		assertEquals("offered", backend.request("CR1001").offers.get("1").state);
	}

	@Test
	public void acceptingARideAnotherDriverTookShowsAlreadyBooked() throws Exception {
		loggedIn("1");
		Intent offer = deliver("driver");
		// Driver 2 takes CR1001 through the passenger endpoint before driver 1 answers, which the
		// server acknowledges with "1".
		assertEquals("1", Host.post(backend.webserviceUrl() + "SendNotificationToPassenger?p_id=11&taxi_id=2&ride_unique_id=CR1001&webtype=regular"));
		PopupRequest popup = Host.open(offer);
		popup.findViewById(R.id.pbtnaccept).performClick();
		// settle returning null means accept started nothing; the popup shows the
		// ridealreadybooked dialog instead.
		assertNull(Host.settle(10000));
		assertTrue(Host.texts(popup).contains(app.getString(R.string.ridealreadybooked)));
		ok(ShadowDialog.getLatestDialog());
		assertTrue(popup.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("2", backend.request("CR1001").driverId);
	}

	@Test
	public void tappingThePassengerNameShowsTheProfile() throws Exception {
		loggedIn("1");
		PopupRequest popup = Host.open(deliver("driver"));
		popup.findViewById(R.id.ptxtname).performClick();
		Intent next = Host.settle(1000);
		assertEquals(PassengerProfilePopUp40.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("pass_id"));
		assertEquals("40Sec", next.getStringExtra("myShowValBack"));
		Activity profile = Host.open(next);
		until(() -> Host.texts(profile).contains("Friendly and on time"));
		assertTrue(Host.texts(profile).contains("maria.lopez@example.com"));
		assertFalse(popup.isFinishing());
	}

	@Test
	public void theProfileOfAnUnratedPassengerOrWithoutAnAnswerOpens() throws Exception {
		// The profile of an unrated passenger still loads fully; the pDialog check waits for the
		// loading dialog to go.
		unrated("11");
		Intent intent = new Intent(app, PassengerProfilePopUp40.class).putExtra("pass_id", "11").putExtra("myShowValBack", "40Sec");
		PassengerProfilePopUp40 unrated = Host.open(intent);
		until(() -> !unrated.pDialog.isShowing());
		assertTrue(Host.texts(unrated).contains("maria.lopez@example.com"));
		// Host.answering serves a reply whose data array is empty, and the profile then shows the
		// nolatlong toast.
		com.sun.net.httpserver.HttpServer empty = Host.answering("{\"response\":{\"status\":\"1\",\"data\":[]}}");
		PassengerProfilePopUp40 none = Host.open(intent);
		until(() -> !none.pDialog.isShowing());
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		empty.stop(0);
		// The toast log is reset so that the offline case cannot pass on the toast left over from
		// the empty reply.
		ShadowToast.reset();
		PassengerProfilePopUp40 offline = Host.open(intent);
		until(() -> !offline.pDialog.isShowing());
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushesWhileAPopupIsOpenOnlyNotifyAndARequestWithoutPositionCloses() throws Exception {
		loggedIn("1");
		// The raw message is kept so it can be sent again later with its position blanked.
		String first = backend.push("driver", "1");
		Host.open(deliver("driver"));
		// While a popup is open, another ride request or a pre-booking request starts no screen
		// and only posts a notification, each replacing the last.
		assertNull(deliver("driver"));
		assertEquals(app.getString(R.string.noti_current_txt), text(shown(app), Notification.EXTRA_TEXT));
		assertNull(deliver("Prebooking Request"));
		assertEquals(app.getString(R.string.noti_prebooking_txt), text(shown(app), Notification.EXTRA_TEXT));

		// Clearing Constants.check_if_open lets the next request open a popup again; with empty
		// lat and lng, that popup closes at once showing nolatlong.
		Constants.check_if_open = null;
		Host.push(Host.message(new JSONObject(first).put("lat", "").put("lng", "").toString()));
		PopupRequest broken = Host.open(shadowOf(app).getNextStartedActivity());
		assertTrue(broken.isFinishing());
		assertTrue(Host.texts(broken).contains(app.getString(R.string.nolatlong)));
	}

	private static int popupListeners(LocationManager lm) {
		int n = 0;
		// Matching on a name prefix also counts the inner and anonymous classes of PopupRequest,
		// which is where its listeners are declared.
		for (LocationListener l : shadowOf(lm).getLocationUpdateListeners())
			if (l.getClass().getName().startsWith(PopupRequest.class.getName())) n++;
		return n;
	}

	@Test
	public void rideRequestWithADecimalWaitShowsTheGpsDistanceExpiresAndLeavesNoListener() throws Exception {
		loggedIn("1");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		// The last GPS fix is placed at the request's latitude 29.335, so the distance field reads
		// 0 meters.
		gps.setLatitude(29.335);
		gps.setLongitude(48.076);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		// A wait_time of "40.5" is not a whole number; the expiry still falls between 39 s and 41
		// s, the same as in the plain case.
		Host.push(Host.message(new JSONObject(backend.push("driver", "1")).put("wait_time", "40.5").toString()));
		ActivityController<PopupRequest> popup = Robolectric.buildActivity(PopupRequest.class,
				shadowOf(app).getNextStartedActivity()).setup();
		assertEquals("0 " + app.getString(R.string.dist_type_meter),
				((TextView) popup.get().findViewById(R.id.ptxtkm)).getText().toString());
		assertEquals(1, popupListeners(lm));

		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(39));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("myLogin", shadowOf(app).getNextStartedActivity().getStringExtra("myShowVal"));
		popup.pause().stop().destroy();
		// Destroying the popup must remove the one listener it registered when it opened.
		assertEquals(0, popupListeners(lm));
	}

	// ------------------------------------------------------------------ new pre-booking request

	private PrebookPopup prebookPopup() throws Exception {
		Intent offer = deliver("Prebooking Request");
		assertEquals(PrebookPopup.class.getName(), offer.getComponent().getClassName());
		// The pre-booking travels as a JSON string in the "data" extra.
		assertEquals("PB2001", new JSONObject(offer.getStringExtra("data")).getString("unique_id"));
		return Host.open(offer);
	}

	@Test
	public void prebookingPushOpensThePopupAndAcceptSendsTheFare() throws Exception {
		loggedIn("1");
		PrebookPopup popup = prebookPopup();
		assertTrue(Host.texts(popup).contains("John Carter"));
		popup.findViewById(R.id.prebookbtnaccept).performClick();
		Dialog amount = ShadowDialog.getLatestDialog();
		amount.findViewById(R.id.amtbtncash).performClick();
		// Cash with no amount entered is refused in the app with enteramt, so PB2001 stays open;
		// RequestJobsTest.fare then fills in the amount and sends it.
		assertTrue(Host.texts(popup).contains(app.getString(R.string.enteramt)));
		assertEquals("open", backend.prebooking("PB2001").state);

		RequestJobsTest.fare(amount, "7.250");
		until(popup::isFinishing);
		assertEquals("booked", backend.prebooking("PB2001").state);
		assertEquals("1", backend.prebooking("PB2001").driverId);
		assertEquals("7.250", backend.prebooking("PB2001").quote);
	}

	@Test
	public void rejectingThePrebookingClosesThePopup() throws Exception {
		loggedIn("1");
		PrebookPopup popup = prebookPopup();
		popup.findViewById(R.id.prebookbtnreject).performClick();
		until(popup::isFinishing);
		assertEquals("rejected", backend.prebooking("PB2001").offers.get("1").state);
		assertEquals("open", backend.prebooking("PB2001").state);
	}

	@Test
	public void acceptingAPrebookingAnotherDriverTookShowsAlreadyBooked() throws Exception {
		loggedIn("1");
		PrebookPopup popup = prebookPopup();
		// Driver 2 books PB2001 at 5 first; driver 1's later fare of 6 gets ridealreadybooked, and
		// the backend keeps driver 2 and quote 5.
		assertEquals("1", Host.post(backend.prebookingUrl() + "acceptRequestToPassenger?p_id=12&d_id=2&unique_id=PB2001&amount=5"));
		popup.findViewById(R.id.prebookbtnaccept).performClick();
		RequestJobsTest.fare(ShadowDialog.getLatestDialog(), "6");
		until(() -> Host.texts(popup).contains(app.getString(R.string.ridealreadybooked)));
		ok(ShadowDialog.getLatestDialog());
		assertTrue(popup.isFinishing());
		assertEquals("2", backend.prebooking("PB2001").driverId);
		assertEquals("5", backend.prebooking("PB2001").quote);
	}

	@Test
	public void anUnratedPassengersPrebookingShowsAndCancellingTheFareLetsAcceptAgain() throws Exception {
		loggedIn("1");
		unrated("12");
		PrebookPopup popup = prebookPopup();
		assertTrue(Host.texts(popup).contains("John Carter"));
		popup.findViewById(R.id.prebookbtnaccept).performClick();
		Dialog amount = ShadowDialog.getLatestDialog();
		// Cancelling the amount dialog must make accept clickable again and let it open a fresh
		// dialog.
		amount.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.findViewById(R.id.prebookbtnaccept).isClickable());
		popup.findViewById(R.id.prebookbtnaccept).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != amount && ShadowDialog.getLatestDialog().isShowing());
	}

	// ------------------------------------------------------------------ pre-booking reminder

	@Test
	public void acceptedPrebookingRemindsBeforePickupAndYesAnswers() throws Exception {
		loggedIn("1");
		// A Spanish language setting and a GMT+3 default zone test the reminder outside the
		// defaults; the zone is restored in finally because it is global to the JVM.
		app.getSharedPreferences("Changelang", Context.MODE_PRIVATE).edit().putString("mylang", "es").commit();
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+3"));
		try {
			// the reminder looks for the booking two minutes ahead of the minute it opens in
			while (LocalTime.now().getSecond() > 40) Thread.sleep(500);
			// The pickup is set two whole minutes ahead, e.g. a run at 10:15:30 gives a 10:17:00
			// pickup.
			Instant pickup = Instant.now().truncatedTo(ChronoUnit.MINUTES).plus(2, ChronoUnit.MINUTES);
			backend.prebooking("PB2001").pickupAt = pickup;
			PrebookPopup popup = prebookPopup();
			popup.findViewById(R.id.prebookbtnaccept).performClick();
			RequestJobsTest.fare(ShadowDialog.getLatestDialog(), "7");
			until(popup::isFinishing);

			AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
			// Accepting sets two alarms: the AlarmReceiverPopup one 2 minutes before pickup and
			// the other 5 minutes before, e.g. 10:15 and 10:12 for a 10:17 pickup.
			assertEquals(2, set.size());
			ScheduledAlarm reminder = null;
			for (ScheduledAlarm a : set) {
				boolean popupAlarm = shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
						.equals(AlarmReceiverPopup.class.getName());
				assertEquals(pickup.minus(popupAlarm ? 2 : 5, ChronoUnit.MINUTES).toEpochMilli(), a.getTriggerAtMs());
				if (popupAlarm) reminder = a;
			}
			shadowOf(alarms).fireAlarm(reminder);
			shadowOf(Looper.getMainLooper()).idle();
			// Firing the reminder posts a notification whose tap opens ReminderActivity with the
			// name and both addresses of the booking.
			Activity screen = Host.open(shadowOf(shown(app).contentIntent).getSavedIntent());
			assertEquals(ReminderActivity.class, screen.getClass());
			assertTrue(Host.texts(screen).containsAll(List.of("John Carter", "Hilton Resort, Mangaf", "Kuwait International Airport")));
			screen.findViewById(R.id.rmbtnyes).performClick();
			until(screen::isFinishing);
			// No toast after yes means the answer was accepted.
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void reminderYesWithoutAStoredBookingOrANetworkShowsTheErrorAndCloses() throws Exception {
		loggedIn("1");
		// With nothing in the local database, yes shows nolatlong and closes the screen.
		Activity none = Host.open(new Intent(app, ReminderActivity.class));
		none.findViewById(R.id.rmbtnyes).performClick();
		until(none::isFinishing);
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());

		// the reminder looks for the booking two minutes ahead of the minute it opens in
		while (LocalTime.now().getSecond() > 40) Thread.sleep(500);
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 2);
		// The booking is written straight to the local database with an MM-dd-yyyy date and an
		// H:mm time two minutes ahead, the form the reminder looks up.
		new ConnectionDAO(app).insertPrebookdata("John Carter", "", "", "Hilton Resort, Mangaf", "Kuwait International Airport",
				new SimpleDateFormat("MM-dd-yyyy").format(at.getTime()), new SimpleDateFormat("H:mm").format(at.getTime()),
				"", "", "12", "", "PB2001");
		Activity screen = Host.open(new Intent(app, ReminderActivity.class));
		assertTrue(Host.texts(screen).contains("John Carter"));
		backend.stop();
		screen.findViewById(R.id.rmbtnyes).performClick();
		until(screen::isFinishing);
		// With the backend down, yes closes the screen after exactly two toasts.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	// ------------------------------------------------------------------ passenger cancelled

	@Test
	public void passengerCancelOfTheCurrentRideClearsIt() throws Exception {
		loggedIn("1");
		// Driver 1 takes CR1001 first, so the cancel applies to a current ride.
		assertEquals("1", Host.post(backend.webserviceUrl() + "SendNotificationToPassenger?p_id=11&taxi_id=1&ride_unique_id=CR1001&webtype=regular"));
		app.getSharedPreferences("PassangerData", 1).edit().putString("pdpid", "11").putString("ride_unique_id", "CR1001").commit();
		prefs("SaveRide").edit().putString("myendride", "ride").commit();
		prefs("PREPassangerData").edit().putString("Pre_pp_id", "11").commit();

		// The notice says "current" and clears the current ride's preferences, while Pre_pp_id
		// stays.
		Intent cancel = deliver("cancel");
		assertEquals(RideRejectByPassenger.class.getName(), cancel.getComponent().getClassName());
		assertEquals("current", cancel.getStringExtra("pre_msg"));
		Activity notice = Host.open(cancel);
		assertTrue(Host.texts(notice).contains(app.getString(R.string.passenegrreject)));
		assertFalse(prefs("PassangerData").contains("pdpid"));
		assertFalse(prefs("PassangerData").contains("ride_unique_id"));
		assertFalse(prefs("SaveRide").contains("myendride"));
		assertEquals("11", prefs("PREPassangerData").getString("Pre_pp_id", ""));
		notice.findViewById(R.id.pre_bttn_msg).performClick();
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(MainMapUDP.class.getName(), map.getComponent().getClassName());
		assertEquals("myLogin", map.getStringExtra("myShowVal"));
	}

	@Test
	public void passengerCancelOfAPrebookingClearsOnlyThePrebookedRide() throws Exception {
		loggedIn("1");
		// Here the current ride's pdpid is 12, unlike the previous test; the same cancel is then
		// treated as a pre-booking cancel.
		prefs("PREPassangerData").edit().putString("Pre_pp_id", "11").putString("Pre_pb_id", "203").commit();
		prefs("PreBack").edit().putString("back", "preback").commit();
		app.getSharedPreferences("PassangerData", 1).edit().putString("pdpid", "12").commit();

		Intent cancel = deliver("cancel");
		assertEquals("prebooking", cancel.getStringExtra("pre_msg"));
		Host.open(cancel);
		// Only the pre-booking keys and PreBack are cleared, and the current ride's pdpid
		// survives.
		assertFalse(prefs("PREPassangerData").contains("Pre_pp_id"));
		assertFalse(prefs("PREPassangerData").contains("Pre_pb_id"));
		assertFalse(prefs("PreBack").contains("back"));
		assertEquals("12", prefs("PassangerData").getString("pdpid", ""));
	}

	@Test
	public void upcomingPrebookingCancelShowsWhoAndWhenInLocalTime() throws Exception {
		loggedIn("1");
		Intent cancel = deliver("upcomingcancel");
		assertEquals(RejectFromUpComingBooking.class.getName(), cancel.getComponent().getClassName());
		assertEquals("Maria Lopez", cancel.getStringExtra("pass_name"));
		Activity notice = Host.open(cancel);

		// The expected time is PB2003's pickup formatted as M/d/yyyy hh:mm a in the US locale and
		// the default zone, which the notice must show after the name and the reject text.
		SimpleDateFormat local = new SimpleDateFormat("M/d/yyyy hh:mm a", java.util.Locale.US);
		local.setTimeZone(TimeZone.getDefault());
		String when = local.format(java.util.Date.from(backend.prebooking("PB2003").pickupAt));
		assertTrue(Host.texts(notice).toString(), Host.texts(notice).contains(
				"Maria Lopez " + app.getString(R.string.prebook_reject_upcoming) + " " + when));
		notice.findViewById(R.id.pre_bttn_msg).performClick();
		assertTrue(notice.isFinishing());
	}

	// ------------------------------------------------------------------ account (de)activation; what an inactive driver still gets

	@Test
	public void activationPushNotifiesAndReopensTheStartScreen() throws Exception {
		loggedIn("1");
		prefs("active_status").edit().putString("active_val", "0").commit();
		// Activation starts no screen, sets active_val to "1" and posts a notification that opens
		// SplashScreen.
		assertNull(deliver("active"));
		assertEquals("1", prefs("active_status").getString("active_val", ""));
		Notification n = shown(app);
		assertEquals(app.getString(R.string.account_active), text(n, Notification.EXTRA_TEXT));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void deactivationPushShowsInactiveDriverAndClosesTheGate() throws Exception {
		loggedIn("1");
		prefs("MyId&Pass&Uid").edit().putString("user_name", "Ahmad").commit();
		// Deactivation opens InactiveDriver with val "0", stores "0" and removes the stored
		// user_name.
		Intent next = deliver("inactive");
		assertEquals(InactiveDriver.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("val"));
		assertEquals("0", prefs("active_status").getString("active_val", ""));
		assertFalse(prefs("MyId&Pass&Uid").contains("user_name"));
		assertEquals(app.getString(R.string.account_deactivate), text(shown(app), Notification.EXTRA_TEXT));
		Activity screen = Host.open(next);
		assertTrue(Host.texts(screen).contains("Your account is not active right now.  Please contact Admin."));
	}

	@Test
	public void anInactiveDriverGetsNoPushButActivation() throws Exception {
		loggedIn("1");
		prefs("active_status").edit().putString("active_val", "0").commit();
		// While active_val is "0", ride requests, pre-bookings, admin notices and chat all start
		// nothing and post nothing, and CR1001 stays open.
		assertNull(deliver("driver"));
		assertNull(deliver("Prebooking Request"));
		assertNull(deliver("dnotification"));
		backend.addPassengerChat("11", "1", "Hello?");
		assertNull(deliver("chat"));
		assertTrue(notifications(app).isEmpty());
		assertEquals("open", backend.request("CR1001").state);
	}

	@Test
	public void aMessageThatIsNotJsonIsDroppedAndAnUnregistrationForgetsTheId() throws Exception {
		loggedIn("1");
		// A registration intent stores the id; a text that is not JSON is dropped without a screen
		// or a notification; an unregistration sets the id to "n/a".
		Host.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-9"));
		assertEquals("reg-9", com.cyvavo.yotaxi.gcm.GCMMessaging.getRegistrationId(app));
		Host.push(Host.message("driver: new request"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(notifications(app).isEmpty());

		Host.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
		assertEquals("n/a", com.cyvavo.yotaxi.gcm.GCMMessaging.getRegistrationId(app));
	}

	// ------------------------------------------------------------------ info notifications

	@Test
	public void infoPushesPostNotificationsWithTheirMessage() throws Exception {
		loggedIn("1");
		// Each info push starts nothing and posts a notification that replaces the previous one,
		// so shown finds just one each time.
		assertNull(deliver("Booked Request Accept"));
		Notification n = shown(app);
		assertEquals(app.getString(R.string.noti_passnger_accept_txt), text(n, Notification.EXTRA_TITLE));
		assertEquals("Maria Lopez " + app.getString(R.string.passnger_accept_pre), text(n, Notification.EXTRA_TEXT));

		assertNull(deliver("Booked Request Reject"));
		n = shown(app);
		assertEquals(app.getString(R.string.noti_pre_reject_by_pass_txt), text(n, Notification.EXTRA_TITLE));
		assertEquals("Maria Lopez " + app.getString(R.string.passnger_reject_pre), text(n, Notification.EXTRA_TEXT));

		assertNull(deliver("dnotification"));
		n = shown(app);
		assertEquals(app.getString(R.string.noti_admin_txt), text(n, Notification.EXTRA_TITLE));
		assertEquals("Please renew your taxi licence before the end of the month.", text(n, Notification.EXTRA_TEXT));

		assertNull(deliver("expire"));
		n = shown(app);
		assertEquals(app.getString(R.string.noti_admin_txt), text(n, Notification.EXTRA_TITLE));
		assertEquals("Request from Maria Lopez at Salmiya, Block 10, Street 5 has expired", text(n, Notification.EXTRA_TEXT));
	}
}
