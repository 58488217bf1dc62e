/*
 * Checks how the driver rates a passenger on PaymentReceived after a ride, and what happens when
 * the screen is skipped or closed. The endOfRide helper builds the screen's extras from the
 * backend's stored history and passenger records. The feedback helper fills in the stars and the
 * text, submits them, and waits for the map screen. Tests then read the passenger's reviews and
 * the history entry's rated flag. The screen can also be reached from the notification that a
 * "cash payment" push shows.
 */
package com.cyvavo.yotaxi;

import static com.cyvavo.yotaxi.PushJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.cyvavo.yotaxi.gcm.MainMapUDP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import backend.Model.History;
import backend.Model.Review;

/** Rating the passenger after a ride, from the end of the ride or the "cash payment" push. */
public class PaymentJobsTest extends AppCase {

	/** The extras that MainMapUDP's end of ride gives PaymentReceived for a finished ride of driver 1. */
	private Intent endOfRide(String hmId, String rideId) {
		History h = null;
		// When several entries share the hmId, the last one wins. An unknown hmId leaves h null,
		// and the passenger lookup below then throws a NullPointerException.
		for (History x : backend.history("1")) if (x.hmId.equals(hmId)) h = x;
		SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy"), time = new SimpleDateFormat("HH:mm");
		// Both formats use UTC, so the date and time extras do not depend on the default zone of
		// the machine running the test.
		date.setTimeZone(TimeZone.getTimeZone("UTC"));
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		backend.Model.Passenger p = backend.passenger(h.pId);
		// Fixed values fill the fields that are not taken from the history entry: a 4.5 rating, an
		// empty image, taxi 1 and request type "current".
		return new Intent(app, PaymentReceived.class)
				.putExtra("prfname", p.firstName).putExtra("prlname", p.lastName).putExtra("premail", p.email)
				.putExtra("prdate", date.format(Date.from(h.at))).putExtra("prtime", time.format(Date.from(h.at)))
				.putExtra("prlocation", h.from).putExtra("prdrop", h.to).putExtra("prdid", "1").putExtra("prpid", h.pId)
				.putExtra("prpimg", "").putExtra("prrat", "4.5").putExtra("prrideid", rideId).putExtra("prridetype", h.rideType)
				.putExtra("prhm_id", h.hmId).putExtra("prcomment", h.comment).putExtra("prtaxi_id", "1")
				.putExtra("prrequest_type", "current");
	}

	/**
	 * Submits stars and text, then waits up to Host.settle(10000) for the next started screen. It
	 * checks that the screen is MainMapUDP with "myLogin" and that the payment screen finishes.
	 * Both stored and refused feedback pass through here, so every outcome returns to the map.
	 */
	private Intent feedback(PaymentReceived screen, float stars, String text) throws Exception {
		((RatingBar) screen.findViewById(R.id.payrat)).setRating(stars);
		((EditText) screen.findViewById(R.id.payedtfeedback)).setText(text);
		screen.findViewById(R.id.payfeedback).performClick();
		Intent map = Host.settle(10000);
		assertEquals(MainMapUDP.class.getName(), map.getComponent().getClassName());
		assertEquals("myLogin", map.getStringExtra("myShowVal"));
		assertTrue(screen.isFinishing());
		return map;
	}

	/**
	 * Returns the newest review and throws if the passenger has none.
	 */
	private Review lastReview(String passengerId) {
		java.util.List<Review> all = backend.passenger(passengerId).reviews;
		return all.get(all.size() - 1);
	}

	@Test
	public void ratingThePassengerAfterTheRideStoresRateAndFeedback() throws Exception {
		loggedIn("1");
		// History 302 belongs to passenger 11, Maria Lopez, whose name and drop-off are shown on
		// the screen.
		PaymentReceived screen = Robolectric.buildActivity(PaymentReceived.class, endOfRide("302", "402")).setup().get();
		assertTrue(Host.texts(screen).contains("Maria Lopez"));
		assertTrue(Host.texts(screen).contains("360 Mall"));

		feedback(screen, 4f, "Ready on time");
		assertEquals(app.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
		Review r = lastReview("11");
		assertEquals("302", r.hmId);
		assertEquals(4.0, r.rate, 0);
		assertEquals("Ready on time", r.feedback);
		assertEquals("1", r.driverId);
		// Only the entry with hmId 302 is checked, and after the feedback its rated flag is set.
		for (History h : backend.history("1")) if (h.hmId.equals("302")) assertTrue(h.rated);
	}

	@Test
	public void skippingOrClosingLeavesTheRideUnrated() throws Exception {
		loggedIn("1");
		int reviews = backend.passenger("11").reviews.size();
		PaymentReceived skip = Robolectric.buildActivity(PaymentReceived.class, endOfRide("302", "402")).setup().get();
		// Unlike feedback, skip starts the map at once, so the started intent is read without
		// settling.
		skip.findViewById(R.id.payskip).performClick();
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(MainMapUDP.class.getName(), map.getComponent().getClassName());
		assertEquals("myLogin", map.getStringExtra("myShowVal"));
		assertTrue(skip.isFinishing());

		PaymentReceived close = Robolectric.buildActivity(PaymentReceived.class, endOfRide("302", "402")).setup().get();
		close.findViewById(R.id.closepay).performClick();
		assertEquals("myLogin", shadowOf(app).getNextStartedActivity().getStringExtra("myShowVal"));
		assertTrue(close.isFinishing());
		// Neither skip nor close stores a review, and the ride stays unrated.
		assertEquals(reviews, backend.passenger("11").reviews.size());
		for (History h : backend.history("1")) if (h.hmId.equals("302")) assertFalse(h.rated);
	}

	@Test
	public void cashPaymentNotificationOpensThePaymentOfTheRide() throws Exception {
		loggedIn("1");
		// Two backend calls, both answered "1", notify passenger 12 of ride CR1002 and then end
		// it. Only after that does the request carry the history id that is read next.
		assertEquals("1", Host.post(backend.webserviceUrl() + "SendNotificationToPassenger?p_id=12&taxi_id=1&ride_unique_id=CR1002&webtype=regular"));
		assertEquals("1", Host.post(backend.webserviceUrl() + "endOfRideByDriver?d_id=1&p_id=12&type=booking&ride_id=CR1002"));
		String hmId = backend.request("CR1002").hmId;

		// The push starts no screen by itself. It only posts a notification whose tap intent opens
		// PaymentReceived for that history entry.
		Host.push(Host.message(backend.push("cash payment", "1")));
		assertNull(shadowOf(app).getNextStartedActivity());
		Notification n = shown(app);
		assertEquals("Received Payment Successfully", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PaymentReceived.class.getName(), tap.getComponent().getClassName());
		assertEquals(hmId, tap.getStringExtra("prhm_id"));

		PaymentReceived screen = Host.open(tap);
		History h = backend.history("1").get(backend.history("1").size() - 1);
		assertTrue(Host.texts(screen).contains("John Carter"));
		// The amount is shown with two decimals in US format, so for example 7.5 appears as
		// "7.50".
		assertTrue(Host.texts(screen).contains(String.format(java.util.Locale.US, "%.2f", h.amount)));
		// An empty feedback text with five stars is still stored.
		feedback(screen, 5f, "");
		assertEquals(app.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(hmId, lastReview("12").hmId);
		assertEquals(5.0, lastReview("12").rate, 0);
		assertTrue(h.rated);
	}

	@Test
	public void refusedFeedbackIsToldAndStillReturnsToTheMap() throws Exception {
		loggedIn("1");
		int reviews = backend.passenger("12").reviews.size();
		// Ride 301/401 was already rated, so the already-sent toast appears and passenger 12 gets
		// no new review.
		feedback(Robolectric.buildActivity(PaymentReceived.class, endOfRide("301", "401")).setup().get(), 2f, "Again");
		assertEquals(app.getString(R.string.feedback_already), ShadowToast.getTextOfLatestToast());
		assertEquals(reviews, backend.passenger("12").reviews.size());

		// A ride id unknown to the backend (999) gives the nolatlong toast and leaves history 302
		// unrated.
		feedback(Robolectric.buildActivity(PaymentReceived.class, endOfRide("302", "999")).setup().get(), 3f, "Wrong ride");
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		for (History h : backend.history("1")) if (h.hmId.equals("302")) assertFalse(h.rated);
	}

	@Test
	public void unratedPassengerShowsNoStarsAndAFeedbackThatCannotBeSentIsTold() throws Exception {
		loggedIn("1");
		// An empty prrat shows zero stars in the server rating bar.
		PaymentReceived screen = Robolectric.buildActivity(PaymentReceived.class, endOfRide("302", "402").putExtra("prrat", "")).setup().get();
		assertEquals(0f, ((RatingBar) screen.findViewById(R.id.payratfromserver)).getRating(), 0);
		// With the backend stopped the request fails, the nolatlong toast appears, and the screen
		// still returns to the map.
		backend.stop();
		feedback(screen, 3f, "Kind");
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
	}
}
