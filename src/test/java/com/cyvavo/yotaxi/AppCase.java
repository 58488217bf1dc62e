/*
 * Base for the app tests. Before each test it starts a new Backend from stubs/backend/data.json,
 * points the app's service URLs at it and clears static state left in the app's classes by earlier
 * tests; after each test it stops the backend. Subclasses call loggedIn to seed the preferences a
 * login would leave, and unrated to change a passenger in that backend.
 */
package com.cyvavo.yotaxi;

import android.app.Application;
import android.content.Context;

import com.cyvavo.yotaxi.gcm.MainMapUDP;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import backend.Backend;

/** A test of the app against a fresh backend replacement of its own on free loopback ports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Places.class)
public abstract class AppCase {
	protected Backend backend;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend(new File("stubs/backend/data.json"));
		// Port 0 lets the system pick free ports for both servers, so the URLs are then read back
		// from the backend.
		backend.start(0, 0);
		Constants.my_url = backend.webserviceUrl();
		Constants.myPrebooking_url = backend.prebookingUrl();
		// Static fields can outlive a test when Robolectric reuses the JVM, so each one is reset
		// here.
		Constants.check_if_open = null;
		MainMapUDP.mLocationClient = null;
		MainMapUDP.mainudpactivity = null;
		MainMapUDP.myUdp = false;
		MainMapUDP.aplat = null;
		MainMapUDP.aplong = null;
		MainMapUDP.Pre_pickup_lat = null;
		MainMapUDP.Pre_pickup_lng = null;
		MyAccount.Carimagelistr.clear();
		MyAccount.car_Id.clear();
		ActiveMessageHandler.instance().setActivity(null);
		ActiveMessageHandler.instance().setActivity(null, null);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** The state that a login as this driver leaves: id, number, active flag and the config answer. */
	protected void loggedIn(String driverId) {
		app.getSharedPreferences("MyId&Pass&Uid", Context.MODE_PRIVATE).edit()
				.putString("u_id", driverId).commit();
		app.getSharedPreferences("SaveNo", Context.MODE_PRIVATE).edit()
				.putString("no", backend.driver(driverId).number).commit();
		app.getSharedPreferences("active_status", Context.MODE_PRIVATE).edit()
				.putString("active_val", "1").commit();
		// The UDP endpoint is the backend's own port on the loopback address.
		new Lang_Font_Pref(app).SaveConfigParameter("127.0.0.1", "" + backend.udpPort(), app);
	}

	/** A passenger that nobody has rated yet: the backend then sends their rating empty. */
	protected void unrated(String passengerId) {
		// Changes only this test's backend, since @Before builds a new one each time.
		backend.Model.Passenger p = backend.passenger(passengerId);
		p.baseRating = Double.NaN;
		for (backend.Model.Review r : p.reviews) r.rate = -1;
	}
}
