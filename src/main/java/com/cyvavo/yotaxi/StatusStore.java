/*
 * Holds app-wide static values: screen width and height in pixels, filled from the activity's
 * default display each time an instance is constructed, plus a language code ("en" by default) and
 * a language status (0 by default).
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.util.DisplayMetrics;

public class StatusStore {
	
	static public int SCREEN_WIDTH,SCREEN_HEIGHT;
	static 
	public int languageStatus = 0;
	

	public StatusStore(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		SCREEN_HEIGHT = displaymetrics.heightPixels;
		SCREEN_WIDTH = displaymetrics.widthPixels;
		}

	public static int getLanguageStatus() {
		return languageStatus;
	}
	
	public static String language="en";

	public static String getLanguage() {
		return language;
	}
}
