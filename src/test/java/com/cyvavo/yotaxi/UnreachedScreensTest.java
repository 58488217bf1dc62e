/*
 * Checks screens that nothing in the app starts, by building them directly with Robolectric. It
 * covers password recovery, earnings, payments, hire status and the message screen. Each test logs
 * a driver in where needed, waits on the screen's own pDialog or on toasts, and then compares the
 * shown texts with figures taken from the backend. The SIM country set on the TelephonyManager
 * shadow decides whether amounts carry a currency symbol.
 */
package com.cyvavo.yotaxi;

import static com.cyvavo.yotaxi.AccountJobsTest.text;
import static com.cyvavo.yotaxi.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Model;

/** Screens that nothing starts but that must work when opened. */
public class UnreachedScreensTest extends AppCase {

	/**
	 * The Intent carries only the back key; Robolectric supplies the component when building the
	 * activity.
	 */
	private static Intent back(String key) {
		return new Intent().putExtra("myShowValBack", key);
	}

	@Test
	public void forgotPasswordChecksTheAddressAndAsksForTheMail() throws Exception {
		// Steps through each outcome in turn. An empty field gives msg_bl_valid_email, and an
		// address without '@' gives msg_nt_valid_email. A known address gives sentmail, and an
		// unknown one gives wrongemail. A known address with a trailing space still gives
		// sentmail.
		Forgot_Password screen = Robolectric.buildActivity(Forgot_Password.class).setup().get();
		EditText email = (EditText) screen.findViewById(R.id.forgotedt);
		screen.findViewById(R.id.fpbtnsend).performClick();
		assertTrue(Host.texts(screen).contains(app.getString(R.string.msg_bl_valid_email)));
		email.setText("ahmad.saleh");
		screen.findViewById(R.id.fpbtnsend).performClick();
		assertTrue(Host.texts(screen).contains(app.getString(R.string.msg_nt_valid_email)));
		email.setText("ahmad.saleh@example.com");
		screen.findViewById(R.id.fpbtnsend).performClick();
		Host.settle(10000);
		assertTrue(Host.texts(screen).contains(app.getString(R.string.sentmail)));
		email.setText("nobody@example.com");
		screen.findViewById(R.id.fpbtnsend).performClick();
		Host.settle(10000);
		assertTrue(Host.texts(screen).contains(app.getString(R.string.wrongemail)));
		email.setText("ahmad.saleh@example.com ");
		screen.findViewById(R.id.fpbtnsend).performClick();
		Host.settle(10000);
		assertTrue(Host.texts(screen).contains(app.getString(R.string.sentmail)));

		// the screen is destroyed (e.g. rotated) while the request runs: its result is not shown
		ActivityController<Forgot_Password> rotated = Robolectric.buildActivity(Forgot_Password.class).setup();
		((EditText) rotated.get().findViewById(R.id.forgotedt)).setText("ahmad.saleh@example.com");
		rotated.get().findViewById(R.id.fpbtnsend).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The activity is destroyed while its request is still running.
		rotated.pause().stop().destroy();
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in the order given, so this countDown runs only
		// after work queued there earlier, which includes AsyncTask.execute tasks.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog has appeared since the loading one, so the result of the finished request was
		// not shown on the destroyed screen.
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	/** The earnings screen of driver 1, checked to show this month's total. */
	private Earning_Activity earnings() throws Exception {
		// Sums driver 1's finished rides from the current UTC month. For example, 5.75 and 4.25
		// give "10.00", formatted with Locale.ROOT so that the decimal mark is always '.'.
		double month = 0;
		for (Model.History h : backend.history("1"))
			if (YearMonth.from(h.at.atZone(ZoneOffset.UTC)).equals(YearMonth.now(ZoneOffset.UTC))) month += h.amount;
		Earning_Activity earnings = Robolectric.buildActivity(Earning_Activity.class, back("myLogin")).setup().get();
		// Reads the screen's pDialog field directly and waits for it to close before reading the
		// total.
		until(() -> !earnings.pDialog.isShowing());
		assertEquals(String.format(Locale.ROOT, "%.2f", month), text(earnings, R.id.entxtamt));
		return earnings;
	}

	@Test
	public void earningsPaymentsHireStatusAndCountryNoticeWork() throws Exception {
		loggedIn("1");
		// With the SIM country "kw", the currency label must match the Java symbol for Kuwait's
		// currency.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kw");
		String currency = Currency.getInstance(new Locale("", "KW")).getSymbol();
		Earning_Activity earnings = earnings();
		assertEquals(currency, text(earnings, R.id.entxtamtcurrency));

		MyPayment payments = Robolectric.buildActivity(MyPayment.class, back("myBack")).setup().get();
		until(() -> !payments.pDialog.isShowing());
		ListView list = (ListView) payments.findViewById(R.id.mpistorylist);
		assertEquals(2, list.getAdapter().getCount());
		// The row order is not fixed, so the expected amount is chosen from the passenger name in
		// the row.
		View row = list.getAdapter().getView(1, null, list);
		String name = text(row, R.id.pltxtname);
		String amount = name.equals("Maria Lopez") ? "5.75" : "4.25";
		// With a SIM country, the amount is shown as symbol, space, amount, for example the symbol
		// followed by " 5.75".
		assertTrue(text(row, R.id.plamt), text(row, R.id.plamt).equals(currency + " " + amount));

		StatusNotification status = Robolectric.buildActivity(StatusNotification.class).setup().get();
		// btnHired shows a "Hired" toast, marks driver 1 as engaged in the backend and disables
		// itself.
		status.findViewById(R.id.btnHired).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Hired", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.driver("1").engaged);
		assertFalse(status.findViewById(R.id.btnHired).isEnabled());

		ShowMessage notice = Robolectric.buildActivity(ShowMessage.class).setup().get();
		// ShowMessage labels its button with the ok string and closes when the button is clicked.
		assertEquals(app.getString(R.string.ok), text(notice, R.id.pre_bttn_txt));
		notice.findViewById(R.id.pre_bttn_msg).performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void amountsShowWithoutASimCountryRatingsOrPaymentsCloseTheScreen() throws Exception {
		loggedIn("1");
		// With an empty SIM country, the amounts below are shown bare, with no symbol.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
		// Passengers 11 and 12 have unrated rides, and the payments list still shows both rows.
		unrated("11");
		unrated("12");
		earnings();

		MyPayment payments = Robolectric.buildActivity(MyPayment.class, back("myBack")).setup().get();
		until(() -> !payments.pDialog.isShowing());
		ListView list = (ListView) payments.findViewById(R.id.mpistorylist);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(text(row, R.id.pltxtname).equals("Maria Lopez") ? "5.75" : "4.25", text(row, R.id.plamt));
		}

		// Driver 2 has no finished rides, so the payments list comes back empty and the screen
		// closes itself.
		loggedIn("2");
		MyPayment none = Robolectric.buildActivity(MyPayment.class, back("myBack")).setup().get();
		until(() -> !none.pDialog.isShowing());
		assertTrue(none.isFinishing());
	}
}
