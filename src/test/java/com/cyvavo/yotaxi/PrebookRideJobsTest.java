/*
 * Drives the pre-booked ride flow end to end under Robolectric. A "30min Response" push from the
 * fake backend opens Pre30MinAlert, its button hands over to MainMapUDP in pre-booking mode, and
 * the map's toggle and end-of-ride buttons change the backend's driver and prebooking records.
 * Every test starts logged in as driver 1, and prebookedRide builds on reminder, so most tests
 * begin on a map that is already engaged. Assertions read the backend records and also the
 * PREPassangerData preferences and the PreBackGetData value that the app keeps while a pre-booked
 * ride is active. Host.settle, Host.open and until wait for the app's asynchronous work before
 * anything is checked.
 */
package com.cyvavo.yotaxi;

import static com.cyvavo.yotaxi.AccountJobsTest.text;
import static com.cyvavo.yotaxi.MapRideJobsTest.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cyvavo.yotaxi.gcm.MainMapUDP;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import backend.Model.Prebooking;

/** The 30-minute reminder opens the pre-booked ride; the pre-booked ride on the map. */
public class PrebookRideJobsTest extends AppCase {

	@Before
	public void logIn() {
		// This runs before every test; a test that needs another driver calls loggedIn again
		// itself.
		loggedIn("1");
	}

	private String s(int id) {
		// Expected texts are resolved through app, so they follow the locale the app runs in
		// rather than fixed strings.
		return app.getString(id);
	}

	private void shows(Activity screen, int id) throws Exception {
		// This polls until some text on the screen equals the resource string, so a label set
		// after a network answer is still seen.
		until(() -> Host.texts(screen).contains(s(id)));
	}

	/** The reminder of PB2003 (booked by driver 1, quote 6.500) as the push opens it. */
	private Pre30MinAlert reminder() throws Exception {
		// The backend builds the message for driver 1 and Host.push delivers it as the push
		// service would; the started activity is only recorded by the shadow, not run.
		Host.push(Host.message(backend.push("30min Response", "1")));
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(Pre30MinAlert.class.getName(), alert.getComponent().getClassName());
		// Host.open builds and starts the activity from the recorded intent.
		return Host.open(alert);
	}

	private MainMapUDP prebookedRide() throws Exception {
		Pre30MinAlert alert = reminder();
		alert.findViewById(R.id.pre_bttn_msg).performClick();
		// Clicking the reminder button only starts the map asynchronously, so settle waits for the
		// next started intent before it is opened.
		MainMapUDP map = Host.open(Host.settle(10000));
		shows(map, R.string.engage_text);
		return map;
	}

	@Test
	public void reminderOpensThePrebookedRideEngaged() throws Exception {
		Pre30MinAlert alert = reminder();
		String message = text(alert, R.id.prebookingmsg);
		// The text must start with the massgae_30min string and also contain the pickup address
		// from the booking.
		assertTrue(message, message.startsWith(s(R.string.massgae_30min)) && message.contains("Sharq, Arraya Tower"));
		alert.findViewById(R.id.pre_bttn_msg).performClick();
		Intent next = Host.settle(10000);
		assertEquals(MainMapUDP.class.getName(), next.getComponent().getClassName());
		assertEquals("myprebook", next.getStringExtra("myShowVal"));
		assertEquals("203", next.getStringExtra("pb_id"));
		assertEquals("11", next.getStringExtra("pp_id"));
		assertEquals("6.500", next.getStringExtra("amount"));
		assertEquals("Maria", next.getStringExtra("first_name"));
		assertEquals("Jabriya, Block 8", next.getStringExtra("to_location"));
		assertTrue(alert.isFinishing());
		assertFalse(backend.driver("1").engaged);

		MainMapUDP map = Host.open(next);
		shows(map, R.string.engage_text);
		assertTrue(backend.driver("1").engaged);
		assertEquals("Sharq, Arraya Tower", text(map, R.id.pretxtlocfrom));
		// These two values are what the map keeps to restore the ride; the end-of-ride test checks
		// that they are cleared again.
		assertEquals("203", app.getSharedPreferences("PREPassangerData", 0).getString("Pre_pb_id", null));
		assertEquals("preback", new Lang_Font_Pref(app).PreBackGetData(app));
	}

	@Test
	public void reminderOfARideNotHeldShowsAnErrorAndCloses() throws Exception {
		loggedIn("2");
		// Driver 2 does not hold prebooking 203, so the backend refuses it; the intent carries by
		// hand the extras that the push would add.
		Pre30MinAlert alert = Host.open(new Intent(app, Pre30MinAlert.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("pre_msg", "Sharq").putExtra("pre_type", "30min Response")
				.putExtra("pre_p_id", "11").putExtra("pre_pb_id", "203"));
		alert.findViewById(R.id.pre_bttn_msg).performClick();
		// The refusal only shows the nolatlong toast: nothing is started, the alert stays open and
		// the backend is left untouched until closeClickpop is pressed.
		until(() -> s(R.string.nolatlong).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(alert.isFinishing());
		assertFalse(backend.driver("2").engaged);
		alert.findViewById(R.id.closeClickpop).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void prebookedRideTogglesAndEndsWithTheAmount() throws Exception {
		MainMapUDP map = prebookedRide();
		// pretxtavia and pretxtengage flip the backend's engaged flag in turn, and each click is
		// checked only after its label appears.
		map.findViewById(R.id.pretxtavia).performClick();
		shows(map, R.string.available_text);
		assertFalse(backend.driver("1").engaged);
		map.findViewById(R.id.pretxtengage).performClick();
		shows(map, R.string.engage_text);
		assertTrue(backend.driver("1").engaged);

		map.findViewById(R.id.preendofride).performClick();
		Dialog amount = ShadowDialog.getLatestDialog();
		EditText field = (EditText) amount.findViewById(R.id.amttxtdigit);
		// The amount dialog is prefilled with the quote stored when the ride was booked.
		assertEquals("6.500", field.getText().toString());
		field.setText("");
		amount.findViewById(R.id.amtbtncash).performClick();
		// An empty amount is rejected in the app with enteramt, so the prebooking stays "booked".
		shows(map, R.string.enteramt);
		assertEquals("booked", backend.prebooking("203").state);
		field.setText("7.250");
		amount.findViewById(R.id.amtbtncash).performClick();
		// With 7.250 entered, the app moves on to PaymentReceived, passing the ride, passenger and
		// driver ids.
		Intent paid = Host.settle(10000);
		assertEquals(PaymentReceived.class.getName(), paid.getComponent().getClassName());
		assertEquals("203", paid.getStringExtra("prrideid"));
		assertEquals("11", paid.getStringExtra("prpid"));
		assertEquals("1", paid.getStringExtra("prdid"));
		Prebooking ride = backend.prebooking("203");
		assertEquals("ended", ride.state);
		// The stored amount is checked in the form "7.25", not as the "7.250" that was typed.
		assertEquals("7.25", ride.amount);
		assertFalse(backend.driver("1").engaged);
		assertNull(app.getSharedPreferences("PREPassangerData", 0).getString("Pre_pp_id", null));
		// Ending the ride frees the driver, removes Pre_pp_id and empties PreBackGetData.
		assertEquals("", new Lang_Font_Pref(app).PreBackGetData(app));
	}

	@Test
	public void prebookedRideIsRestoredAndARefusedEndClosesIt() throws Exception {
		MainMapUDP map = prebookedRide();
		map.findViewById(R.id.pretxtavia).performClick();
		shows(map, R.string.available_text);
		// Opening the map with the ordinary "myLogin" extra restores the pre-booked ride from the
		// stored preferences, and engages the driver again even though the driver had been set
		// available.
		MainMapUDP restarted = Host.open(new Intent(app, MainMapUDP.class).putExtra("myShowVal", "myLogin"));
		shows(restarted, R.string.engage_text);
		assertTrue(backend.driver("1").engaged);
		assertEquals("Sharq, Arraya Tower", text(restarted, R.id.pretxtlocfrom));

		// The cancel is only created on the backend and never delivered through Host.push, so the
		// app still shows the ride when it asks to end it.
		backend.push("cancel", "1");
		restarted.findViewById(R.id.preendofride).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.amtbtncash).performClick();
		// The refused end closes the map with the nolatlong toast and starts no payment screen.
		until(restarted::isFinishing);
		assertEquals(s(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void networkErrorWhileEndingOrEngagingClosesThePrebookedRide() throws Exception {
		MainMapUDP map = prebookedRide();
		// With the backend stopped, every request fails; ending the ride closes the map, and the
		// prebooking stays "booked" on the server.
		backend.stop();
		map.findViewById(R.id.preendofride).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.amtbtncash).performClick();
		until(map::isFinishing);
		assertEquals(s(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		assertEquals("booked", backend.prebooking("203").state);

		MainMapUDP restarted = Host.open(new Intent(app, MainMapUDP.class).putExtra("myShowVal", "myLogin"));
		// While the backend is still down, the restored map closes as well, yet Pre_pb_id is kept
		// in the preferences.
		until(restarted::isFinishing);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("203", app.getSharedPreferences("PREPassangerData", 0).getString("Pre_pb_id", null));
	}
}
