/*
 * Exercises the driver's pre-booking list, backed by the test backend. In it the driver accepts an
 * open booking with a fare, opens the detail or the chat of an accepted one, and sees what the
 * screen does when a request fails. The list helper builds the screen and then waits through
 * RequestJobsTest.loaded, while row and rows read its list. Accepting reloads the list as a new
 * Prebooklist screen, which the tests open again to see the changed rows.
 */
package com.cyvavo.yotaxi;

import static com.cyvavo.yotaxi.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvavo.yotaxi.mychat.Chat_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The driver's pre-booking list, accepting a pending one with a fare, opening an accepted
 * one (detail, chat). */
public class PrebookListJobsTest extends AppCase {

	/**
	 * Every list built here is followed by RequestJobsTest.loaded before its rows are read.
	 */
	private Prebooklist list(String back) throws Exception {
		Intent intent = new Intent(app, Prebooklist.class).putExtra("myShowValBack", back);
		Prebooklist screen = Robolectric.buildActivity(Prebooklist.class, intent).setup().get();
		RequestJobsTest.loaded();
		return screen;
	}

	private static ListView rows(Prebooklist screen) {
		return (ListView) screen.findViewById(R.id.prprebookinglist);
	}

	/**
	 * Uses a null convertView, so each call builds a fresh row from the adapter's current data.
	 */
	private static View row(Prebooklist screen, int position) {
		return rows(screen).getAdapter().getView(position, null, rows(screen));
	}

	@Test
	public void acceptingAPendingPreBookingWithAFareListsItAsAccepted() throws Exception {
		loggedIn("1");
		Prebooklist screen = list("myLogin");
		// Driver 1 sees three pre-bookings. Row 0 is still open, so it offers Accept and hides the
		// chat icon.
		assertEquals(3, rows(screen).getAdapter().getCount());
		View first = row(screen, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.pblbtnaccept).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.pblimgchat).getVisibility());
		first.findViewById(R.id.pblbtnaccept).performClick();
		// The fare goes in as typed; the backend stores "8.500" as the quote without reformatting
		// it.
		RequestJobsTest.fare(ShadowDialog.getLatestDialog(), "8.500");
		// Accepting starts a new list screen that passes on the same myShowValBack value.
		Intent reload = Host.settle(10000);
		assertEquals(Prebooklist.class.getName(), reload.getComponent().getClassName());
		assertEquals("myLogin", reload.getStringExtra("myShowValBack"));
		assertEquals("booked", backend.prebooking("PB2001").state);
		assertEquals("1", backend.prebooking("PB2001").driverId);
		assertEquals("8.500", backend.prebooking("PB2001").quote);

		Prebooklist again = Host.open(reload);
		RequestJobsTest.loaded();
		// The accepted booking stays at row 0 but now shows chat instead of Accept.
		View accepted = row(again, 0);
		assertEquals(View.GONE, accepted.findViewById(R.id.pblbtnaccept).getVisibility());
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.pblimgchat).getVisibility());
	}

	@Test
	public void anAcceptedPreBookingOpensItsDetail() throws Exception {
		loggedIn("1");
		Prebooklist screen = list("myPopup");
		// Clicking the open row 0 starts nothing.
		rows(screen).performItemClick(null, 0, 0);
		assertEquals(null, Host.settle(100));
		// Row 2 is an accepted booking, and its detail gets passenger 11 and booking 203. It gets
		// "myBack" even though the list was opened with "myPopup".
		rows(screen).performItemClick(null, 2, 0);
		Intent detail = Host.settle(1000);
		assertEquals(PrebookingDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", detail.getStringExtra("P_ID"));
		assertEquals("203", detail.getStringExtra("Pb_id"));
		assertEquals("myBack", detail.getStringExtra("myShowValBack"));
		assertTrue(screen.isFinishing());

		PrebookingDetail shown = Host.open(detail);
		RequestJobsTest.loaded();
		assertTrue(Host.texts(shown).contains("Maria Lopez"));
		assertTrue(Host.texts(shown).contains("Sharq, Arraya Tower"));
		assertTrue(Host.texts(shown).contains("Jabriya, Block 8"));
		assertTrue(Host.texts(shown).contains("Business meeting"));
	}

	@Test
	public void unratedPassengersKeepTheLaterRowsAndTheirDetailShows() throws Exception {
		loggedIn("1");
		unrated("13");
		unrated("11");
		Prebooklist screen = list("myLogin");
		// Even after unrated is called for passengers 13 and 11, three rows remain, and row 2's
		// detail still loads.
		assertEquals(3, rows(screen).getAdapter().getCount());
		rows(screen).performItemClick(null, 2, 0);
		PrebookingDetail shown = Host.open(Host.settle(1000));
		RequestJobsTest.loaded();
		assertTrue(Host.texts(shown).contains("Maria Lopez"));
		assertTrue(Host.texts(shown).contains("Sharq, Arraya Tower"));
	}

	@Test
	public void aFailedAcceptOrDetailRequestShowsTheError() throws Exception {
		loggedIn("1");
		Prebooklist screen = list("myLogin");
		// Stopping the backend makes the accept request fail. The nolatlong toast appears and the
		// list stays open.
		backend.stop();
		row(screen, 0).findViewById(R.id.pblbtnaccept).performClick();
		RequestJobsTest.fare(ShadowDialog.getLatestDialog(), "8.500");
		until(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		Host.open(new Intent(app, PrebookingDetail.class).putExtra("P_ID", "11").putExtra("Pb_id", "203")
				.putExtra("myShowValBack", "myBack"));
		// The detail screen's own request fails the same way and raises a second toast.
		until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theChatIconOfAnAcceptedPreBookingOpensTheChat() throws Exception {
		loggedIn("1");
		Prebooklist screen = list("myLogin");
		row(screen, 2).findViewById(R.id.pblimgchat).performClick();
		Intent chat = Host.settle(1000);
		assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
		assertEquals("11", chat.getStringExtra("pass_id"));
		assertEquals("prebooking", chat.getStringExtra("myType"));
		assertEquals("myLogin", chat.getStringExtra("myShowValBack"));
		// The chat is started with FLAG_ACTIVITY_NEW_TASK and the "prebooking" type, for passenger
		// 11.
		assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theSeparatorShowsOnlyWithRowsAndTheBackIconStays() throws Exception {
		// Driver 3 has no pre-bookings. The separator is only checked to be not visible, so GONE
		// and INVISIBLE both pass, while the menu icon shows in both cases.
		loggedIn("3");
		Prebooklist empty = list("myLogin");
		assertEquals(View.VISIBLE, empty.findViewById(R.id.prpimgmenu).getVisibility());
		assertTrue(empty.findViewById(R.id.prpseprator).getVisibility() != View.VISIBLE);
		loggedIn("1");
		Prebooklist full = list("myLogin");
		assertEquals(View.VISIBLE, full.findViewById(R.id.prpimgmenu).getVisibility());
		assertEquals(View.VISIBLE, full.findViewById(R.id.prpseprator).getVisibility());
	}

	@Test
	public void aFareIsRequiredAndATakenPreBookingIsReported() throws Exception {
		loggedIn("1");
		Prebooklist screen = list("myLogin");
		row(screen, 0).findViewById(R.id.pblbtnaccept).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// A blank fare gets the enteramt alert. The booking stays open, and the popup stays up so
		// it can be used again.
		RequestJobsTest.fare(popup, " ");
		assertEquals(app.getString(R.string.enteramt), RequestJobsTest.alert());
		assertEquals("open", backend.prebooking("PB2001").state);
		assertTrue(popup.isShowing());
		RequestJobsTest.ok();

		// Driver 2 takes PB2001 for 5 directly on the backend, so driver 1's later fare of 6 from
		// the same popup is refused.
		Host.post(backend.prebookingUrl() + "acceptRequestToPassenger?p_id=12&d_id=2&unique_id=PB2001&amount=5");
		RequestJobsTest.fare(popup, "6");
		assertEquals(app.getString(R.string.ridealreadybooked), RequestJobsTest.alert());
		assertEquals("2", backend.prebooking("PB2001").driverId);
		assertEquals("5", backend.prebooking("PB2001").quote);
		RequestJobsTest.ok();
		// After the alert is dismissed, the list reloads without the taken booking, leaving two
		// rows.
		Intent reload = Host.settle(1000);
		assertEquals(Prebooklist.class.getName(), reload.getComponent().getClassName());
		Prebooklist again = Host.open(reload);
		RequestJobsTest.loaded();
		assertEquals(2, rows(again).getAdapter().getCount());
	}
}
