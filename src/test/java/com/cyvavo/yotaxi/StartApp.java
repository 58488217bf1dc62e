package com.cyvavo.yotaxi;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: the launcher SplashScreen under Robolectric, against the backend replacement at
 * -Dbackend (default http://127.0.0.1:8089), and prints each screen that it reaches with its texts. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.pointAt(System.getProperty("backend", "http://127.0.0.1:8089") + "/production/index.php/");
		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		for (int i = 0; screen != null && i < 10; i++) {
			Intent next = Host.settle(10000);
			System.out.println(screen.getClass().getSimpleName() + ": " + Host.texts(screen));
			screen = next == null ? null : Host.open(next);
		}
	}
}
