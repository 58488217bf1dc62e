/*
 * Runs the app by hand rather than checking it. It points Host at the backend URL, starts
 * SplashScreen, and then follows up to ten screens, each one opened from the Intent the previous
 * screen started. Whenever the app starts the push registration service, it answers with a
 * REGISTRATION push carrying a fixed id. It prints each screen's class name and texts, and stops
 * once a screen starts nothing.
 */
package com.cyvavo.yotaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app: the launcher SplashScreen under Robolectric, against the backend replacement at
 * -Dbackend (default http://127.0.0.1:8089), and prints each screen that it reaches with its texts. As the
 * push service would, it answers the app's registration request with a registration id. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The "backend" system property gives the base address, and the app's web-service path is
		// added to it.
		Host.pointAt(System.getProperty("backend", "http://127.0.0.1:8089") + "/production/index.php/");
		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		for (int i = 0; screen != null && i < 10; i++) {
			Intent next = Host.settle(10000);
			// Only the next started service is looked at in each round, so a registration request
			// is answered in the round after it is made.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && "com.google.android.c2dm.intent.REGISTER".equals(service.getAction())) {
				Host.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "start-device"));
			}
			System.out.println(screen.getClass().getSimpleName() + ": " + Host.texts(screen));
			// A null Intent ends the loop; otherwise the new screen is printed in the next round.
			screen = next == null ? null : Host.open(next);
		}
	}
}
