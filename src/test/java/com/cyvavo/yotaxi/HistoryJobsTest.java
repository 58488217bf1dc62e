/*
 * Robolectric tests of PassengerHistory and Passengerfeedback for driver 1. They cover the history
 * rows with their call and feedback buttons, rating an unrated ride, refusal of a second rating,
 * and empty or unreachable feedback data. ride finds a backend History record by hmId, feedbackFor
 * builds the intent the history list would send, and feedback opens the screen and waits for its
 * pDialog to close before anything is read. Expected dates and times are formatted from the
 * backend's own ride time, so they match in whatever default zone the tests run.
 */
package com.cyvavo.yotaxi;

import static com.cyvavo.yotaxi.AccountJobsTest.text;
import static com.cyvavo.yotaxi.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Model;

/** Ride history and rating a past passenger. */
public class HistoryJobsTest extends AppCase {

	private Model.History ride(String hmId) {
		// Throwing AssertionError with the id fails the test, naming the id, when the ride is not
		// in driver 1's history.
		for (Model.History h : backend.history("1")) if (h.hmId.equals(hmId)) return h;
		throw new AssertionError(hmId);
	}

	private static Intent feedbackFor(String pId, String hmId) {
		// The class name is set directly because Host.open only needs the component's class name.
		return new Intent().setClassName("com.cyvavo.yotaxi", Passengerfeedback.class.getName()).putExtra("P_ID", pId)
				.putExtra("Hm_id", hmId).putExtra("type", "Booking").putExtra("myShowValBack", "myLogin");
	}

	private Passengerfeedback feedback(Intent intent) throws Exception {
		Passengerfeedback screen = Host.open(intent);
		// The progress dialog stays up while the screen loads; its closing marks the end of the
		// load, whether it succeeded or not.
		until(() -> !screen.pDialog.isShowing());
		return screen;
	}

	@Test
	public void historyListsTheRidesAndLeadsToAPassengersFeedback() throws Exception {
		loggedIn("1");
		PassengerHistory screen = Robolectric.buildActivity(PassengerHistory.class,
				new Intent().putExtra("myShowValBack", "myLogin")).setup().get();
		until(() -> !screen.pDialog.isShowing());
		ListAdapter rows = ((ListView) screen.findViewById(R.id.hhistorylist)).getAdapter();
		// Driver 1 has two rides. The row is picked by its destination, so the adapter's order is
		// not relied on.
		assertEquals(2, rows.getCount());
		View row = null;
		for (int i = 0; i < rows.getCount(); i++) {
			View each = rows.getView(i, null, null);
			if (text(each, R.id.hltxtcdlocto).equals("360 Mall")) row = each;
		}
		assertEquals("Salmiya, Block 2", text(row, R.id.hltxtcdlocfrom));
		assertEquals("Maria Lopez", text(row, R.id.hltxtname));
		Date at = Date.from(ride("302").at);
		// The row is expected to use "M/d/yyyy" and "hh:mm a" in the US locale, applied to the
		// ride's instant.
		assertEquals(new SimpleDateFormat("M/d/yyyy", Locale.US).format(at), text(row, R.id.hltxtdate));
		assertEquals(new SimpleDateFormat("hh:mm a", Locale.US).format(at), text(row, R.id.hltxttime));
		assertEquals(View.GONE, row.findViewById(R.id.image_prebook_tag).getVisibility());

		row.findViewById(R.id.imgCall).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent dials the passenger's number as a tel: URI.
		assertEquals("tel:96560001111", call.getDataString());

		row.findViewById(R.id.hltxtfeedback).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Passengerfeedback.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("P_ID"));
		assertEquals("302", next.getStringExtra("Hm_id"));
		assertEquals("Booking", next.getStringExtra("type"));
		assertEquals("myLogin", next.getStringExtra("myShowValBack"));
		// Opening feedback finishes the history screen, so back from feedback starts a new
		// PassengerHistory.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unratedRideIsRatedAndReopensWithTheReviewInsteadOfTheForm() throws Exception {
		loggedIn("1");
		Passengerfeedback screen = feedback(feedbackFor("11", "302"));
		assertEquals("Maria Lopez", text(screen, R.id.ftxtname));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llfeedback).getVisibility());
		((RatingBar) screen.findViewById(R.id.setfratingBar2)).setRating(4);
		((EditText) screen.findViewById(R.id.feedbackEditText)).setText("Quick and polite");
		screen.findViewById(R.id.fvbtnfeeddback).performClick();
		// After submitting, the app reopens Passengerfeedback for the same ride, and settle
		// returns that intent.
		Intent again = Host.settle(10000);

		assertTrue(ride("302").rated);
		List<Model.Review> reviews = backend.passenger("11").reviews;
		Model.Review stored = reviews.get(reviews.size() - 1);
		assertEquals("Quick and polite", stored.feedback);
		// Four stars are stored as rate 4.0; the newest review is the last in the passenger's
		// list.
		assertEquals(4.0, stored.rate, 0.001);
		assertEquals(Passengerfeedback.class.getName(), again.getComponent().getClassName());
		assertEquals("302", again.getStringExtra("Hm_id"));
		Passengerfeedback reopened = feedback(again);
		// A rated ride hides the form and lists the review, with the driver's name prefixed by "-
		// ".
		assertEquals(View.GONE, reopened.findViewById(R.id.llfeedback).getVisibility());
		ListView list = (ListView) reopened.findViewById(R.id.flistView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Quick and polite", text(list.getAdapter().getView(0, null, list), R.id.pltxtcomment));
		assertEquals("- Ahmad Saleh", text(list.getAdapter().getView(0, null, list), R.id.pltxtdrivername));
	}

	@Test
	public void ratedRideShowsNoFormAndASecondRatingIsRefused() throws Exception {
		loggedIn("1");
		// A second putExtra replaces "myLogin" with "myBack", which back passes on to
		// PassengerHistory.
		Passengerfeedback rated = feedback(feedbackFor("12", "301").putExtra("myShowValBack", "myBack"));
		assertEquals(View.GONE, rated.findViewById(R.id.llfeedback).getVisibility());
		ListView list = (ListView) rated.findViewById(R.id.flistView1);
		assertEquals("Polite passenger", text(list.getAdapter().getView(0, null, list), R.id.pltxtcomment));
		rated.onBackPressed();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(PassengerHistory.class.getName(), back.getComponent().getClassName());
		assertEquals("myBack", back.getStringExtra("myShowValBack"));

		Passengerfeedback first = feedback(feedbackFor("11", "302"));
		// Two screens load the same unrated ride. The first submit succeeds; the second screen,
		// whose form still shows, is refused with the nolatlong toast.
		Passengerfeedback stale = feedback(feedbackFor("11", "302"));
		first.findViewById(R.id.fvbtnfeeddback).performClick();
		assertEquals(Passengerfeedback.class.getName(), Host.settle(10000).getComponent().getClassName());
		stale.findViewById(R.id.fvbtnfeeddback).performClick();
		// Null means no screen started while waiting, so this also checks that the refused submit
		// opens nothing.
		assertNull(until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		// Passenger 11 starts with two reviews, and only the first submit adds one.
		assertEquals("two reviews from the data and one rating", 3, backend.passenger("11").reviews.size());
	}

	@Test
	public void unratedPassengersAndAnEmptyOrFailedLoadKeepTheScreens() throws Exception {
		loggedIn("1");
		// After unrated for both passengers, the list still has two rides, and the feedback screen
		// still names the passenger with its rating bar at 0.
		unrated("11");
		unrated("12");
		PassengerHistory history = Robolectric.buildActivity(PassengerHistory.class,
				new Intent().putExtra("myShowValBack", "myLogin")).setup().get();
		until(() -> !history.pDialog.isShowing());
		assertEquals(2, ((ListView) history.findViewById(R.id.hhistorylist)).getAdapter().getCount());
		Passengerfeedback unrated = feedback(feedbackFor("11", "302"));
		assertEquals("Maria Lopez", text(unrated, R.id.ftxtname));
		assertEquals(0f, ((RatingBar) unrated.findViewById(R.id.fratingBar2)).getRating(), 0);

		// Every call now gets status "1" with an empty data array, which the screen reports with
		// the nolatlong toast.
		com.sun.net.httpserver.HttpServer empty = Host.answering("{\"response\":{\"status\":\"1\",\"data\":[]}}");
		Passengerfeedback none = feedback(feedbackFor("11", "302"));
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		// Stopping the server leaves Constants pointing at a closed port, so the next screen's
		// load gets no answer.
		empty.stop(0);
		Passengerfeedback offline = feedback(feedbackFor("11", "302"));
		for (Passengerfeedback screen : new Passengerfeedback[] { none, offline }) {
			// Without loaded data, the call button starts nothing.
			screen.findViewById(R.id.fimagephonecall).performClick();
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}
}
