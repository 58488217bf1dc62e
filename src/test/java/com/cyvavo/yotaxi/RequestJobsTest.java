/*
 * Tests the pending-request screen, PendingRequest, and the map's check that leads to it. Each
 * test logs a driver in, opens the screen with a "tab_type" of "Curr" or "Pre" and a
 * "myShowValBack" key, and waits for the list to load. It then clicks a row's accept or reject
 * button and checks three things: the Intent that Host.settle returns, the alert message, and the
 * request or pre-booking record in the backend. The helpers all work on
 * ShadowDialog.getLatestDialog(), so each one must be called while the dialog it expects is the
 * most recent one shown.
 */
package com.cyvavo.yotaxi;

import static com.cyvavo.yotaxi.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvavo.yotaxi.gcm.MainMapUDP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Pending requests (current accept/reject, pre-booking accept with a fare/reject, taken by
 * another driver) and the map's pending-request check that leads there. */
public class RequestJobsTest extends AppCase {

	/** Runs the main looper until the loading dialog that the screen showed has closed. */
	static void loaded() throws InterruptedException {
		// The dialog is taken before waiting; if the screen showed none, loading is null and the
		// loop ends at once.
		Dialog loading = ShadowDialog.getLatestDialog();
		// At most 200 rounds of Host.settle(50), then the assertion below fails if the dialog is
		// still open.
		for (int i = 0; i < 200 && loading != null && loading.isShowing(); i++) Host.settle(50);
		assertTrue(loading == null || !loading.isShowing());
	}

	/**
	 * setup() takes the activity through create, start and resume, and loaded() then waits for the
	 * list request that the screen started.
	 */
	private PendingRequest pending(String tab, String back) throws Exception {
		Intent intent = new Intent(app, PendingRequest.class).putExtra("tab_type", tab).putExtra("myShowValBack", back);
		PendingRequest screen = Robolectric.buildActivity(PendingRequest.class, intent).setup().get();
		loaded();
		return screen;
	}

	/**
	 * Each call builds a new row view from the adapter with no view to reuse, so a test that
	 * clicks the same row twice must keep the first view (as the tests below do).
	 */
	private static View row(PendingRequest screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.pre_req_list);
		return list.getAdapter().getView(position, null, list);
	}

	/** Runs the main looper until an alert shows, and gives its message. */
	static String alert() throws InterruptedException {
		// ProgressDialog is a subclass of AlertDialog, so alertShows excludes it; otherwise a
		// loading spinner would be taken for the alert.
		for (int i = 0; i < 200 && !alertShows(); i++) Host.settle(50);
		assertTrue(alertShows());
		// Fails unless an alert appeared within 200 settle rounds; the message text is read from
		// the Robolectric shadow.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static boolean alertShows() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
	}

	/**
	 * Assumes the latest dialog is an AlertDialog; idling the main looper afterwards runs the work
	 * that the button's listener posted, such as starting the next screen.
	 */
	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the amount into the fare popup and sends it. */
	static void fare(Dialog popup, String amount) {
		((EditText) popup.findViewById(R.id.amttxtdigit)).setText(amount);
		// The amount is sent as typed; an empty amount is answered by the enteramt alert, as
		// preBookingTabAcceptsWithAFareAndRejects shows.
		popup.findViewById(R.id.amtbtncash).performClick();
	}

	@Test
	public void acceptingACurrentRequestOpensTheRideOnTheMap() throws Exception {
		// The "Curr" tab lists three current requests, and row 0 is CR1001 from passenger 11.
		loggedIn("1");
		PendingRequest screen = pending("Curr", "myLogin");
		assertEquals(3, ((ListView) screen.findViewById(R.id.pre_req_list)).getAdapter().getCount());
		row(screen, 0).findViewById(R.id.pblimgaccept).performClick();
		// Host.settle gives the next started Intent, which here must be the map carrying the
		// accepted ride's details.
		Intent map = Host.settle(10000);
		assertEquals(MainMapUDP.class.getName(), map.getComponent().getClassName());
		assertEquals("myPopup", map.getStringExtra("myShowVal"));
		assertEquals("11", map.getStringExtra("apid"));
		assertEquals("Maria", map.getStringExtra("afname"));
		assertEquals("Salmiya, Block 10, Street 5", map.getStringExtra("apoint"));
		assertEquals("29.335", map.getStringExtra("alat"));
		assertEquals("CR1001", map.getStringExtra("ride_unique_id"));
		assertEquals("driver", map.getStringExtra("type"));
		assertEquals("cbooking", map.getStringExtra("abooking"));
		// The accept has reached the backend: the request is accepted by driver 1, and the ride id
		// it assigned is the one passed to the map.
		assertEquals("accepted", backend.request("CR1001").state);
		assertEquals("1", backend.request("CR1001").driverId);
		assertEquals(backend.request("CR1001").rideId, map.getStringExtra("aride_id"));
		// PendingRequest closes itself once it has handed over to the map.
		assertTrue(screen.isFinishing());

		app.getSharedPreferences("map", 0).edit().putFloat("lat", 29.37f).putFloat("lon", 47.98f).commit();
		// The ride screen opened from that Intent shows the passenger's full name and the boarding
		// button, and stores the passenger id under "pdpid".
		MainMapUDP ride = Host.open(map);
		assertTrue(Host.texts(ride).contains("Maria Lopez"));
		assertTrue(Host.texts(ride).contains(app.getString(R.string.boardingnow)));
		assertEquals("11", app.getSharedPreferences("PassangerData", 0).getString("pdpid", null));
	}

	@Test
	public void rejectingACurrentRequestConfirmsAndReloads() throws Exception {
		loggedIn("1");
		PendingRequest screen = pending("Curr", "myBack");
		// Row 1 is CR1002; only driver 1's offer on it is marked rejected, and the request itself
		// stays listed for others.
		row(screen, 1).findViewById(R.id.pblimgreject).performClick();
		assertEquals(app.getString(R.string.current_request_rejected), alert());
		assertEquals("rejected", backend.request("CR1002").offers.get("1").state);
		ok();
		// After OK the screen restarts itself, carrying the same tab and back key it was opened
		// with.
		Intent reload = Host.settle(1000);
		assertEquals(PendingRequest.class.getName(), reload.getComponent().getClassName());
		assertEquals("Curr", reload.getStringExtra("tab_type"));
		assertEquals("myBack", reload.getStringExtra("myShowValBack"));
		PendingRequest again = Host.open(reload);
		loaded();
		// The reloaded list no longer holds the rejected request, so 3 rows become 2.
		assertEquals(2, ((ListView) again.findViewById(R.id.pre_req_list)).getAdapter().getCount());
	}

	@Test
	public void preBookingTabAcceptsWithAFareAndRejects() throws Exception {
		loggedIn("1");
		PendingRequest screen = pending("Curr", "myLogin");
		// prpre_lay switches the list to the two pre-bookings offered to driver 1.
		screen.findViewById(R.id.prpre_lay).performClick();
		assertEquals(2, ((ListView) screen.findViewById(R.id.pre_req_list)).getAdapter().getCount());
		row(screen, 0).findViewById(R.id.pblimgaccept).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// An empty fare is refused before any call: PB2001 stays open, and the same popup is used
		// again below.
		fare(popup, "");
		assertEquals(app.getString(R.string.enteramt), alert());
		assertEquals("open", backend.prebooking("PB2001").state);
		fare(popup, "7.250");
		// The quote is stored exactly as typed ("7.250", not 7.25), and the screen reopens on the
		// "Pre" tab.
		Intent reload = Host.settle(10000);
		assertEquals(PendingRequest.class.getName(), reload.getComponent().getClassName());
		assertEquals("Pre", reload.getStringExtra("tab_type"));
		assertEquals("booked", backend.prebooking("PB2001").state);
		assertEquals("1", backend.prebooking("PB2001").driverId);
		assertEquals("7.250", backend.prebooking("PB2001").quote);

		PendingRequest again = Host.open(reload);
		loaded();
		// Once PB2001 is booked it leaves the pending list, so row 0 is now PB2002.
		assertEquals(1, ((ListView) again.findViewById(R.id.pre_req_list)).getAdapter().getCount());
		row(again, 0).findViewById(R.id.pblimgreject).performClick();
		assertEquals(app.getString(R.string.prebooking_request_rejected), alert());
		assertEquals("rejected", backend.prebooking("PB2002").offers.get("1").state);
		ok();
		assertEquals("Pre", Host.settle(1000).getStringExtra("tab_type"));
	}

	@Test
	public void aCurrentRequestAcceptedAfterOpeningOnThePreBookingTabKeepsItsRowAndPosition() throws Exception {
		loggedIn("1");
		// A comment with '#', '&' and a non-ASCII letter must not break the accept or the map
		// Intent built from it.
		backend.request("CR1001").comment = "Gate #2 & café";
		PendingRequest screen = pending("Pre", "myLogin");
		// Opened on "Pre" and then switched to the current tab, so the accept runs after a tab
		// change.
		screen.findViewById(R.id.prcurrent_lay).performClick();
		View first = row(screen, 0);
		// Building row 1 after row 0 checks that the view kept from row 0 still acts for its own
		// request when clicked.
		row(screen, 1);
		first.findViewById(R.id.pblimgaccept).performClick();
		// The accept button is made unclickable while its request runs, which stops a second
		// accept.
		assertFalse(first.findViewById(R.id.pblimgaccept).isClickable());
		Intent map = Host.settle(10000);
		assertEquals(MainMapUDP.class.getName(), map.getComponent().getClassName());
		assertEquals("29.335", map.getStringExtra("alat"));
		assertTrue(map.getStringExtra("along").length() > 0);
		assertEquals("accepted", backend.request("CR1001").state);
	}

	@Test
	public void aFailedPreBookingAcceptOrRejectShowsTheErrorAndOnlyThatRowWaits() throws Exception {
		loggedIn("1");
		PendingRequest screen = pending("Pre", "myLogin");
		View first = row(screen, 0);
		row(screen, 1);
		// With the backend stopped, both calls fail, and each failure is reported by the nolatlong
		// toast.
		backend.stop();
		first.findViewById(R.id.pblimgaccept).performClick();
		// A non-empty fare gets past the popup's own check, so the failure comes from the call
		// itself.
		fare(ShadowDialog.getLatestDialog(), "7");
		until(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		first.findViewById(R.id.pblimgreject).performClick();
		// Only this row's reject button waits; the screen stays open after both failures.
		assertFalse(first.findViewById(R.id.pblimgreject).isClickable());
		until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void anUnratedPassengerKeepsTheRequestsListedAfterIt() throws Exception {
		loggedIn("1");
		// Marking passenger 13 unrated leaves both counts as they are without it: 3 current
		// requests and 2 pre-bookings.
		unrated("13");
		PendingRequest screen = pending("Curr", "myLogin");
		assertEquals(3, ((ListView) screen.findViewById(R.id.pre_req_list)).getAdapter().getCount());
		screen.findViewById(R.id.prpre_lay).performClick();
		assertEquals(2, ((ListView) screen.findViewById(R.id.pre_req_list)).getAdapter().getCount());
	}

	@Test
	public void aRequestTakenByAnotherDriverIsReportedAndTheListReloads() throws Exception {
		loggedIn("1");
		PendingRequest screen = pending("Curr", "myLogin");
		// Driver 2 accepts CR1001 first, using its own offer timestamp; driver 1's click then gets
		// ridealreadybooked, and the driver stays "2".
		Host.post(backend.webserviceUrl() + "SendNotificationToPassenger?p_id=11&taxi_id=2&ride_unique_id=CR1001"
				+ "&webtype=pending&booktype=current&timestamp=" + backend.request("CR1001").offers.get("2").timestamp);
		row(screen, 0).findViewById(R.id.pblimgaccept).performClick();
		assertEquals(app.getString(R.string.ridealreadybooked), alert());
		assertEquals("2", backend.request("CR1001").driverId);
		ok();
		assertEquals("Curr", Host.settle(1000).getStringExtra("tab_type"));

		screen = pending("Pre", "myLogin");
		// Driver 2 books PB2001 for 5, so driver 1's quote of 6 is refused and the stored quote
		// stays "5".
		Host.post(backend.prebookingUrl() + "acceptRequestToPassenger?p_id=12&d_id=2&unique_id=PB2001&amount=5");
		row(screen, 0).findViewById(R.id.pblimgaccept).performClick();
		fare(ShadowDialog.getLatestDialog(), "6");
		assertEquals(app.getString(R.string.ridealreadybooked), alert());
		assertEquals("5", backend.prebooking("PB2001").quote);
		ok();
		assertEquals("Pre", Host.settle(1000).getStringExtra("tab_type"));
	}

	@Test
	public void theMapOffersThePendingRequestsAfterLogin() throws Exception {
		loggedIn("1");
		// Opened with myShowVal "myLogin", the map checks for pending requests and asks with the
		// pending_text alert.
		Intent login = new Intent(app, MainMapUDP.class).putExtra("myShowVal", "myLogin");
		MainMapUDP map = Robolectric.buildActivity(MainMapUDP.class, login).setup().get();
		assertEquals(app.getString(R.string.pending_text), alert());
		ok();
		Intent next = Host.settle(1000);
		assertEquals(PendingRequest.class.getName(), next.getComponent().getClassName());
		assertEquals("Curr", next.getStringExtra("tab_type"));
		assertEquals("myLogin", next.getStringExtra("myShowValBack"));
		// Accepting the alert opens the "Curr" tab, because driver 1 has current requests, and the
		// map finishes.
		assertTrue(map.isFinishing());

		// Driver 2 turns down both current requests: only the pre-booking is left, so its tab opens.
		for (String id : new String[] {"CR1001", "CR1003"}) {
			// Each reject names the offer by driver 2's timestamp, which timestampFor first
			// creates on a broadcast request.
			Host.post(backend.webserviceUrl() + "RejectNotificationToPassenger?p_id=" + backend.request(id).pId
					+ "&ride_unique_id=" + id + "&booktype=current&timestamp=" + timestampFor(id, "2"));
		}
		// Driver 2 now has only a pre-booking pending, so the same login Intent leads to the "Pre"
		// tab.
		loggedIn("2");
		Robolectric.buildActivity(MainMapUDP.class, login).setup();
		alert();
		ok();
		assertEquals("Pre", Host.settle(1000).getStringExtra("tab_type"));
	}

	/** The dispatch timestamp of a request to a driver, offering a broadcast request first. */
	private String timestampFor(String id, String driverId) throws Exception {
		// A driver has no offer on a broadcast request until a pending check runs for that driver.
		// CheckPendingRequest creates the offer, so the get below then finds it.
		if (!backend.request(id).offers.containsKey(driverId))
			Host.post(backend.webserviceUrl() + "CheckPendingRequest?d_id=" + driverId);
		return backend.request(id).offers.get(driverId).timestamp;
	}
}
