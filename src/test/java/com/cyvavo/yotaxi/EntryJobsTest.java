/*
 * Robolectric tests of the entry flow: SplashScreen routing by the saved number, the phone-number
 * screen with its keypad and country spinner, the passcode screen, sign-up, and the language
 * popup. The helpers act as a user would. key maps digits to keypad grid positions, choose selects
 * a country by its ISO code, and phoneEntry seeds a last-known location before building
 * MainActivity. Screen changes are observed through Host.settle, which runs the main looper until
 * the app starts the next activity. The fake backend's driver records are checked after each step.
 */
package com.cyvavo.yotaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.cyvavo.yotaxi.gcm.MainMapUDP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Entry: start, phone number, passcode, sign-up, language and push registration. */
public class EntryJobsTest extends AppCase {

	private Intent splashTo(String number) throws Exception {
		// SplashScreen reads the number saved under "SaveNo"/"no"; the tests expect a blank value
		// to route to MainActivity.
		app.getSharedPreferences("SaveNo", Context.MODE_PRIVATE).edit().putString("no", number).commit();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// Allows up to 10 s for the splash's background work to start the next screen; returns
		// null if none starts.
		return Host.settle(10000);
	}

	@Test
	public void startRoutesByAccountState() throws Exception {
		assertEquals(MainActivity.class.getName(), splashTo("").getComponent().getClassName());
		Intent active = splashTo(backend.driver("1").number);
		assertEquals(MainMapUDP.class.getName(), active.getComponent().getClassName());
		assertEquals("myLogin", active.getStringExtra("myShowVal"));
		// Routing an active driver also stores the backend's UDP port as the port setting,
		// compared as text.
		assertEquals("" + backend.udpPort(), new Lang_Font_Pref(app).GetPortConfigParameter(app));
		assertEquals(InactiveDriver.class.getName(), splashTo(backend.driver("3").number).getComponent().getClassName());
	}

	private void key(Activity screen, String digits) {
		GridView keypad = (GridView) screen.findViewById(R.id.gridView1);
		for (char c : digits.toCharArray()) {
			// Digits 1–9 sit at grid positions 0–8 and 0 sits at position 10; for example, '5'
			// clicks position 4. Position 9 holds another key, which the passcode test clicks on
			// its own.
			int position = c == '0' ? 10 : c - '1';
			keypad.performItemClick(null, position, 0);
		}
	}

	private static void choose(Spinner spinner, String iso) {
		// Each CountryCodes entry ends with "," and the ISO code. The first matching entry is
		// selected, and an unknown code leaves the spinner unchanged.
		String[] codes = spinner.getResources().getStringArray(R.array.CountryCodes);
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].endsWith("," + iso)) {
				spinner.setSelection(i);
				// Idling lets the spinner's selection listener run before the caller continues.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	private MainActivity phoneEntry() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.37);
		fix.setLongitude(47.97);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The fix is set as the network provider's last-known location, so the screen's location
		// checks pass without a live update.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void registeredDriverLogsInWithTheTextedPasscode() throws Exception {
		Host.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-new"));
		MainActivity main = phoneEntry();
		choose((Spinner) main.findViewById(R.id.country_spinner), "KW");
		// Eight digits under KW. The registration push before it supplied the device id "reg-new",
		// which the backend records for driver 1 on continue.
		key(main, "50000001");
		main.findViewById(R.id.bttn_cont_linear).performClick();
		Intent next = Host.settle(10000);
		assertEquals(PasscodeUI.class.getName(), next.getComponent().getClassName());
		assertEquals("reg-new", backend.driver("1").deviceId);

		PasscodeUI passcode = Host.open(next);
		key(passcode, "1");
		passcode.findViewById(R.id.bttn_cont_linear).performClick();
		assertTrue(Host.texts(passcode).contains(app.getString(R.string.wrog_passcode)));
		passcode.findViewById(R.id.bttn_cont_linear).performClick();
		GridView keypad = (GridView) passcode.findViewById(R.id.gridView1);
		keypad.performItemClick(null, 9, 0);
		// The correct code is the vcode the backend holds for driver 1.
		key(passcode, backend.driver("1").vcode);
		passcode.findViewById(R.id.bttn_cont_linear).performClick();
		Intent map = Host.settle(1000);
		assertEquals(MainMapUDP.class.getName(), map.getComponent().getClassName());
		// A correct passcode saves "1" as the driver's id.
		assertEquals("1", new SaveIdPass().getMyID(app));
	}

	@Test
	public void phoneEntryChecksTheNumberAndRegistration() throws Exception {
		MainActivity main = phoneEntry();
		main.findViewById(R.id.bttn_cont_linear).performClick();
		assertTrue(Host.texts(main).contains(app.getString(R.string.req_mobile)));
		// Keys accumulate: "1234" is rejected as too short, and adding "5678" makes eight digits
		// that pass. This test pushes no registration id, and it expects the network text instead.
		key(main, "1234");
		main.findViewById(R.id.bttn_cont_linear).performClick();
		assertTrue(Host.texts(main).contains(app.getString(R.string.valid_phone)));
		key(main, "5678");
		main.findViewById(R.id.bttn_cont_linear).performClick();
		assertTrue(Host.texts(main).contains(app.getString(R.string.network)));
	}

	private Location fix(String provider) {
		Location fix = new Location(provider);
		fix.setLatitude(29.37);
		fix.setLongitude(47.97);
		return fix;
	}

	@Test
	public void phoneEntryKeepsAGpsFixAndLetsGoOfLocationUpdates() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER));
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		// A GPS last-known fix means the gps_message prompt is not shown on opening.
		assertFalse(Host.texts(main).contains(app.getString(R.string.gps_message)));
		key(main, "50000001");
		main.findViewById(R.id.bttn_cont_linear).performClick();
		// Reaching the network text shows the location checks were passed, because this test has
		// no registration.
		assertTrue("past the location checks", Host.texts(main).contains(app.getString(R.string.network)));
		screen.pause().stop().destroy();
		// After destroy, no location listener may remain registered with the LocationManager.
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void phoneEntryRereadsLocationSettingsOnContinue() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, continue shows gps_disable. After GPS is enabled and a fix
		// arrives, a second continue must read the settings again rather than keep the state from
		// opening.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		key(main, "50000001");
		main.findViewById(R.id.bttn_cont_linear).performClick();
		assertTrue(Host.texts(main).contains(app.getString(R.string.gps_disable)));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.bttn_cont_linear).performClick();
		assertTrue("location turned on in the settings", Host.texts(main).contains(app.getString(R.string.network)));
	}

	@Test
	public void newDriverSignsUpAndWaitsForApproval() throws Exception {
		Host.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-77"));
		MainActivity main = phoneEntry();
		choose((Spinner) main.findViewById(R.id.country_spinner), "US");
		key(main, "5550199887");
		main.findViewById(R.id.bttn_cont_linear).performClick();
		PasscodeUI passcode = Host.open(Host.settle(10000));
		String number = new Lang_Font_Pref(app).GetNo(app);
		key(passcode, new Lang_Font_Pref(app).GetPasscode(app));
		passcode.findViewById(R.id.bttn_cont_linear).performClick();
		NewSignUp signUp = Host.open(Host.settle(1000));

		// The "&" in the nationality and the "&", "#" and spaces in other fields check that values
		// reach the backend unchanged.
		choose((Spinner) signUp.findViewById(R.id.natinality_spinner), "BA");
		signUp.findViewById(R.id.subtnsign).performClick();
		// Submitting with empty fields stops at the first-name check.
		assertTrue(Host.texts(signUp).contains(app.getString(R.string.fname_req)));
		int[] fields = {R.id.fname, R.id.lname, R.id.licenceno, R.id.taxino, R.id.taxiname, R.id.taximodle};
		String[] values = {"Ana", "Ruiz", "L-99", "T 12", "Black & White Cab", "Corolla #2"};
		for (int i = 0; i < fields.length; i++) ((EditText) signUp.findViewById(fields[i])).setText(values[i]);
		((EditText) signUp.findViewById(R.id.email)).setText("not-an-email");
		signUp.findViewById(R.id.subtnsign).performClick();
		assertTrue(Host.texts(signUp).contains(app.getString(R.string.msg_nt_valid_email)));
		RequestJobsTest.ok();
		((EditText) signUp.findViewById(R.id.email)).setText("ana@example.com ");
		// Port 1 on localhost gives a failing call and the registaration_error toast. The retry
		// succeeds with only myPrebooking_url restored while my_url still points at port 1.
		Host.pointAt("http://127.0.0.1:1/");
		signUp.findViewById(R.id.subtnsign).performClick();
		RequestJobsTest.loaded();
		assertEquals(app.getString(R.string.registaration_error), ShadowToast.getTextOfLatestToast());
		Constants.myPrebooking_url = backend.prebookingUrl();
		signUp.findViewById(R.id.subtnsign).performClick();
		Intent next = Host.settle(10000);
		assertEquals(InactiveDriver.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("val"));
		String id = new SaveIdPass().getMyID(app);
		assertEquals("Bosnia & Herzegovina", backend.driver(id).nationality);
		assertEquals("ana@example.com", backend.driver(id).email);
		assertEquals("Black & White Cab", backend.driver(id).taxiName);
		assertEquals("Corolla #2", backend.driver(id).modelNumber);
		assertEquals("reg-77", backend.driver(id).deviceId);
		// The splash with the saved number must also lead to InactiveDriver, so the new account
		// stays unapproved.
		assertEquals(InactiveDriver.class.getName(), splashTo(number).getComponent().getClassName());
	}

	@Test
	public void languageChoiceTurnsTheTextsSpanish() throws Exception {
		MainActivity main = phoneEntry();
		main.findViewById(R.id.language_icon).performClick();
		android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.lan_spanish_layout).performClick();
		// Choosing Spanish saves "es" and relabels the continue button at once; assertNotEquals
		// checks that the string really changed language.
		assertEquals("es", new Lang_Font_Pref(app).getMylang(app));
		assertEquals(main.getString(R.string.cont), ((android.widget.TextView) main.findViewById(R.id.bttn_cont)).getText().toString());
		assertNotEquals("Continue", main.getString(R.string.cont));
		// The country list still has more than 195 entries after the switch.
		assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.CountryCodes)).size() > 195);
	}
}
