/*
 * Drives the side menu, notifications, contact-us and logout screens through Robolectric and
 * checks both the screens and the records the backend keeps. Each test signs a driver in with
 * loggedIn before it builds a screen. The contact and menu helpers build a Contact_Us screen and
 * read rows from its menu list. The clock zone and the shared preferences set by a test change
 * what later screens show, so the default zone is put back after every test.
 */
package com.cyvavo.yotaxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavo.yotaxi.gcm.GCMMessaging;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TimeZone;

/** Notifications, contact us, logout and the side menu of the slider screens. */
public class MenuJobsTest extends AppCase {
	/**
	 * Read once per test instance, before any test changes the zone, so that restoreZone can put
	 * back the zone the run started with.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/**
	 * The notification test sets the zone to UTC. Without this, later tests would format dates in
	 * UTC too.
	 */
	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * The value passed as myShowValBack decides where the screen's menu sends the driver next; the
	 * tests use "myLogin" and "myPopup".
	 */
	private Contact_Us contact(String back) {
		Intent intent = new Intent(app, Contact_Us.class).putExtra("myShowValBack", back);
		return Robolectric.buildActivity(Contact_Us.class, intent).setup().get();
	}

	private static ListView menu(android.app.Activity screen) {
		return (ListView) screen.findViewById(R.id.listView1);
	}

	/**
	 * Builds the row with a null convertView, so the label comes straight from the adapter's
	 * current data rather than from a recycled view.
	 */
	private static String label(ListView menu, int row) {
		return ((TextView) menu.getAdapter().getView(row, null, menu).findViewById(R.id.txtname)).getText().toString();
	}

	@Test
	public void notificationsListTheAdminMessagesNewestFirst() throws Exception {
		// The expected times such as "09:05 AM, 12 Jun" are the stored message times printed in
		// UTC, so any other zone would shift them.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		loggedIn("1");
		Intent intent = new Intent(app, Alert.class).putExtra("myShowValBack", "myLogin");
		Alert alert = Robolectric.buildActivity(Alert.class, intent).setup().get();
		RequestJobsTest.loaded();
		ListView list = (ListView) alert.findViewById(R.id.listview_notofication);
		// Three messages are listed, and row 0 carries the later of the two dates checked, so the
		// list is sorted newest first.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Please renew your taxi licence before the end of the month.",
				((TextView) first.findViewById(R.id.alerttxtcomment)).getText().toString());
		assertEquals("09:05 AM, 12 Jun", ((TextView) first.findViewById(R.id.alerttxtdate)).getText().toString());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("05:45 PM, 10 Jun", ((TextView) second.findViewById(R.id.alerttxtdate)).getText().toString());
	}

	@Test
	public void contactUsSendsTheFeedbackAndRequiresAText() throws Exception {
		loggedIn("1");
		Contact_Us screen = contact("myLogin");
		EditText text = (EditText) screen.findViewById(R.id.editcurrrentt);
		// A text of blanks only counts as empty: it gets the enter_val alert, and no feedback is
		// stored.
		text.setText("   ");
		screen.findViewById(R.id.submit_bttn_lay).performClick();
		assertEquals(app.getString(R.string.enter_val), RequestJobsTest.alert());
		assertTrue(backend.appFeedback().isEmpty());
		RequestJobsTest.ok();

		text.setText("Great app & quick pickups");
		screen.findViewById(R.id.submit_bttn_lay).performClick();
		assertEquals(app.getString(R.string.submit_review), RequestJobsTest.alert());
		// After a successful send the field is cleared, and the backend holds one entry of driver
		// id, user type and text.
		assertEquals("", text.getText().toString());
		assertEquals(1, backend.appFeedback().size());
		assertArrayEquals(new String[] {"1", "Driver", "Great app & quick pickups"}, backend.appFeedback().get(0));
		RequestJobsTest.ok();

		text.setText("Clean cars");
		// Port 1 on the loopback address makes the request fail. The asserts below show that the
		// text stays in the field and no second entry is stored.
		Host.pointAt("http://127.0.0.1:1/");
		screen.findViewById(R.id.submit_bttn_lay).performClick();
		RequestJobsTest.loaded();
		assertEquals("Clean cars", text.getText().toString());
		assertEquals(1, backend.appFeedback().size());
	}

	@Test
	public void logoutFromTheMenuSignsTheDriverOut() throws Exception {
		loggedIn("1");
		// Stores a push registration id, so the test can check that logout replaces it with "n/a".
		app.getSharedPreferences("c2dmRegistration", Context.MODE_PRIVATE).edit()
				.putString("registrationKey", "reg-id-driver-1").commit();
		Contact_Us screen = contact("myLogin");
		// The menu has seven rows, and row 6 is Logout.
		assertEquals(7, menu(screen).getAdapter().getCount());
		assertEquals("Logout", label(menu(screen), 6));
		screen.findViewById(R.id.currentimgsetting).performClick();
		menu(screen).performItemClick(null, 6, 6);
		assertEquals(app.getString(R.string.logout_txt), RequestJobsTest.alert());
		assertEquals("n/a", GCMMessaging.getRegistrationId(app));
		// Polls up to 200 times, because the backend may mark the driver as signed out after the
		// alert is already shown.
		for (int i = 0; i < 200 && backend.driver("1").loggedIn; i++) Host.settle(50);
		assertFalse(backend.driver("1").loggedIn);

		// A fresh splash screen now routes to MainActivity, the screen the app opens when it does
		// not treat the driver as signed in.
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertEquals(MainActivity.class.getName(), Host.settle(10000).getComponent().getClassName());
	}

	@Test
	public void logoutWithoutANetworkKeepsTheDriverSignedIn() throws Exception {
		loggedIn("1");
		app.getSharedPreferences("c2dmRegistration", Context.MODE_PRIVATE).edit()
				.putString("registrationKey", "reg-id-driver-1").commit();
		Contact_Us screen = contact("myLogin");
		// Clearing the active network makes logout stop at the network alert. The stored id stays,
		// nothing is started, and the backend still has the driver signed in.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu(screen).performItemClick(null, 6, 6);
		assertEquals(app.getString(R.string.network), RequestJobsTest.alert());
		assertEquals("reg-id-driver-1", GCMMessaging.getRegistrationId(app));
		assertNull(Host.settle(200));
		assertTrue(backend.driver("1").loggedIn);
	}

	@Test
	public void theMenuIconOpensTheSliderAndEachRowItsScreen() throws Exception {
		loggedIn("1");
		Contact_Us screen = contact("myPopup");
		// The slider is hidden until the menu icon is clicked.
		assertEquals(View.GONE, screen.findViewById(R.id.slider_layout).getVisibility());
		screen.findViewById(R.id.currentimgsetting).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.slider_layout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.slid).getVisibility());
		// Row 5 starts no screen and leaves this screen open.
		menu(screen).performItemClick(null, 5, 5);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(screen.isFinishing());

		// Rows 0 to 4 map in order to these screens. Each pick finishes the current screen, so a
		// new one is built for every row.
		Class<?>[] screens = {PendingRequest.class, MyAccount.class, PassengerHistory.class, Prebooklist.class, Alert.class};
		for (int row = 0; row < screens.length; row++) {
			screen = contact("myPopup");
			screen.findViewById(R.id.currentimgsetting).performClick();
			menu(screen).performItemClick(null, row, row);
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[row].getName(), next.getComponent().getClassName());
			// The started screen gets "myBack" even though this screen was opened with "myPopup",
			// and row 0 also asks for the "Curr" tab.
			assertEquals("myBack", next.getStringExtra("myShowValBack"));
			if (row == 0) assertEquals("Curr", next.getStringExtra("tab_type"));
			assertTrue(screen.isFinishing());
		}

		// With the stored language set to "es", a screen built afterwards shows the Spanish logout
		// label.
		app.getSharedPreferences("Changelang", Context.MODE_PRIVATE).edit().putString("mylang", "es").commit();
		assertEquals("Cerrar sesión", label(menu(contact("myLogin")), 6));
	}
}
