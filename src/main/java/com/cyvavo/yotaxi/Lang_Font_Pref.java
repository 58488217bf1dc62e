/*
 * Wraps app-wide helpers around a Context: typeface loading from assets, string settings each kept
 * in its own private SharedPreferences file, a network check, a straight-line distance, locale
 * switching, and closing a fixed list of open screens. Each getter opens its preferences file,
 * caches the handle in a field and returns the stored string, or "" when the key is absent. Most
 * setters reopen the file themselves, but saveMyStatus and saveMylang write through the handle
 * their getter cached. Writes use commit, so they finish on the calling thread before returning.
 */
package com.cyvavo.yotaxi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cyvavo.yotaxi.mychat.Chat_Activity;

import java.util.Locale;

public class Lang_Font_Pref {

	Context context;
	/**
	 * Set only by getMyStatus; saveMyStatus writes through it.
	 */
	private SharedPreferences mSveStatus;
	private SharedPreferences mRide;
	private SharedPreferences mPreBACk;
	/**
	 * Set only by getMylang; saveMylang writes through it.
	 */
	private SharedPreferences mlang;
	private SharedPreferences mPendingRequest;
	private SharedPreferences mBoardingNow;
	private SharedPreferences passcode;
	private SharedPreferences already_user_check;
	private SharedPreferences active_check;
	private SharedPreferences ConfigParameter;

	public Lang_Font_Pref(Context context) {
		this.context = context;
	}

	/**
	 * Builds a new Typeface from the bundled asset on every call, so repeated calls repeat the
	 * asset load.
	 */
	public Typeface getFonts(Context c) {
		return Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue.ttf");
	}

	public Typeface getFontsItalic(Context c) {
		return Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeueItalic.ttf");
	}

	public String getMyStatus(Context c) {
		mSveStatus = c.getSharedPreferences("SaveStatus",
				c.MODE_PRIVATE);
		return mSveStatus.getString("myStatus", "");
	}

	/**
	 * Precondition: getMyStatus must have run on this instance first, otherwise mSveStatus is
	 * still null and edit() throws a NullPointerException.
	 */
	public void saveMyStatus(String mydata) {
		SharedPreferences.Editor mstatusEditor = mSveStatus.edit();
		mstatusEditor.putString("myStatus", mydata);
		mstatusEditor.commit();
	}

	public String getMylang(Context c) {
		mlang = c.getSharedPreferences("Changelang",
				c.MODE_PRIVATE);
		return mlang.getString("mylang", "");
	}

	/**
	 * Same rule as saveMyStatus: call getMylang first on this instance so mlang points at the
	 * "Changelang" file.
	 */
	public void saveMylang(String mydata) {
		SharedPreferences.Editor mlangEditor = mlang.edit();
		mlangEditor.putString("mylang", mydata);
		mlangEditor.commit();
	}

	public boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		 Log.v("Uid", "Unet" + netInfo);
		// True whenever the system reports an active network entry; the entry's connected state is
		// not checked here.
		return netInfo != null;
	}

	public String getEndRide(Context c) {
		mRide = c.getSharedPreferences("SaveRide",
				c.MODE_PRIVATE);
		return mRide.getString("myendride", "");
	}

	public void saveEndRide(String myride, Context c) {
		mRide = c.getSharedPreferences("SaveRide",
				c.MODE_PRIVATE);
		SharedPreferences.Editor mEndofRide = mRide.edit();
		mEndofRide.putString("myendride", myride);
		mEndofRide.commit();
	}

	/**
	 * Takes both points in degrees and returns whole metres between them.
	 */
	public int distanceBetween(double myLati, double myLongi, double otherLati,
			double otherLongi) {
		Location loc1 = new Location("");
		loc1.setLatitude(myLati);
		loc1.setLongitude(myLongi);

		Location loc2 = new Location("");
		loc2.setLatitude(otherLati);
		loc2.setLongitude(otherLongi);

		// loc1 User location
		// loc2 passenger location
		float distanceInMeters = loc1.distanceTo(loc2);

		// The float from distanceTo is truncated toward zero, so 152.9 m gives 152 and anything
		// under 1 m gives 0.
		return (int) distanceInMeters;
	}

	/**
	 * Closes each screen whose static instance reference is currently set; a null reference just
	 * skips that screen. Every finish is wrapped so an exception from one screen is swallowed and
	 * the remaining screens are still closed.
	 */
	public void all_class_finish() {
		if (Earning_Activity.earningactivity != null) {
			try {
				Earning_Activity.earningactivity.finish();
			} catch (Exception e) {
			}

		}

		if (EditAccount.editactivity != null) {
			try {
				EditAccount.editactivity.finish();
			} catch (Exception e) {
			}
		}

		if (MyAccount.myaccountactivity != null) {
			try {
				MyAccount.myaccountactivity.finish();
			} catch (Exception e) {
			}

		}

		if (MyPayment.paymentactivity != null) {
			try {
				MyPayment.paymentactivity.finish();
			} catch (Exception e) {
			}

		}

		if (PassangerProfile.passprofileactivity != null) {
			try {
				PassangerProfile.passprofileactivity.finish();
			} catch (Exception e) {
			}

		}

		if (Passengerfeedback.feedbackactivity != null) {
			try {
				Passengerfeedback.feedbackactivity.finish();
			} catch (Exception e) {
			}

		}

		if (PassengerHistory.historyactivity != null) {
			try {
				PassengerHistory.historyactivity.finish();
			} catch (Exception e) {
			}

		}

		if (PrebookingDetail.pbdetailctivity != null) {
			try {
				PrebookingDetail.pbdetailctivity.finish();

			} catch (Exception e) {
			}

		}

		if (Prebooklist.pblistactivity != null) {
			try {
				Prebooklist.pblistactivity.finish();

			} catch (Exception e) {
			}

		}

		if (Chat_Activity.chatactivity != null) {
			try {
				Chat_Activity.chatactivity.finish();

			} catch (Exception e) {
			}

		}
		if (Contact_Us.contact_us != null) {
			try {
				Contact_Us.contact_us.finish();

			} catch (Exception e) {
			}

		}

		if (Alert.alert_notofication != null) {
			try {
				Alert.alert_notofication.finish();

			} catch (Exception e) {
			}

		}

		if (PendingRequest.pending_request != null) {
			try {
				PendingRequest.pending_request.finish();

			} catch (Exception e) {
			}

		}

	}

	public String PreBackGetData(Context c) {
		mPreBACk = c.getSharedPreferences("PreBack",
				c.MODE_PRIVATE);
		// Returns "" until PreBacksaveData has stored a value under "back".
		return mPreBACk.getString("back", "");
	}

	public void PreBacksaveData(String mypreback, Context c) {
		mPreBACk = c.getSharedPreferences("PreBack",
				c.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreBACk.edit();
		editor.putString("back", mypreback);
		editor.commit();
	}

	/**
	 * Starts as the default locale captured when this instance is created, so an unrecognised code
	 * in setLanguage reapplies that value.
	 */
	private Locale locale = Locale.getDefault();

	@SuppressWarnings("unused")
	public void setLanguage(String language, Context c) {
		// language must be non-null. Codes other than en, ar and es leave locale as the previous
		// call set it, or as the default locale on a new instance.
		if (language.equalsIgnoreCase("en")) {
			locale = new Locale("en");
			// set locale language
		} else if (language.equalsIgnoreCase("ar")) {
			locale = new Locale("ar");
			// set locale language
		}  else if (language.equalsIgnoreCase("es")) {
			locale = new Locale("es");
			// set locale language
		}

		// Setting the process default first is what lets getLanguage report the new code;
		// updateConfiguration then makes this Context's resources resolve strings for that locale.
		// Example: setLanguage("AR", c) matches case-insensitively, so getLanguage() afterwards
		// returns "ar".
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		c.getResources().updateConfiguration(config, null);
	}

	public String getLanguage() {
		// Reads the process-wide default, so it reflects the last setLanguage call made from any
		// instance, not only this one.
		return Locale.getDefault().getLanguage();
	}

	public String GetBoardingNow(Context c) {
		mBoardingNow = c.getSharedPreferences("Board",
				c.MODE_PRIVATE);
		// Key "unique" here lives in file "Board", so it is separate from the "unique" key that
		// SaveDetail writes to file "SaveNo".
		return mBoardingNow.getString("unique", "");
	}

	public void SaveBoardingNow(String mypreback, Context c) {
		mBoardingNow = c.getSharedPreferences("Board",
				c.MODE_PRIVATE);
		SharedPreferences.Editor editor = mBoardingNow.edit();
		editor.putString("unique", mypreback);
		editor.commit();
	}

	public void finish_login() {
	}

	public String GetHostConfigParameter(Context c) {
		ConfigParameter = c.getSharedPreferences("ConfigParameter",
				c.MODE_PRIVATE);
		return ConfigParameter.getString("host", "");
	}

	public String GetPortConfigParameter(Context c) {
		ConfigParameter = c.getSharedPreferences("ConfigParameter",
				c.MODE_PRIVATE);
		return ConfigParameter.getString("port", "");
	}

	/**
	 * Writes host and port in a single commit; GetHostConfigParameter and GetPortConfigParameter
	 * read them back one key at a time, each returning "" if never saved.
	 */
	public void SaveConfigParameter(String host, String port, Context c) {
		ConfigParameter = c.getSharedPreferences("ConfigParameter",
				c.MODE_PRIVATE);
		SharedPreferences.Editor editor = ConfigParameter.edit();
		editor.putString("host", host);
		editor.putString("port", port);
		editor.commit();
	}

	public String GetPasscode(Context c) {
		passcode = c.getSharedPreferences("SaveNo", c.MODE_PRIVATE);
		return passcode.getString("unique", "");
	}

	public String GetNo(Context c) {
		passcode = c.getSharedPreferences("SaveNo", c.MODE_PRIVATE);
		return passcode.getString("no", "");
	}

	public String GetSimpleNO(Context c) {
		passcode = c.getSharedPreferences("SaveNo", c.MODE_PRIVATE);
		return passcode.getString("mobileuniqe", "");
	}

	/**
	 * Context is the third argument, not the last. number is stored under "no" (read by GetNo),
	 * passval under "unique" (GetPasscode) and SimpleNo under "mobileuniqe" (GetSimpleNO), all in
	 * one commit to file "SaveNo".
	 */
	public void SaveDetail(String number, String passval, Context c,
			String SimpleNo) {
		passcode = c.getSharedPreferences("SaveNo", c.MODE_PRIVATE);
		SharedPreferences.Editor pass = passcode.edit();
		pass.putString("no", number);
		pass.putString("unique", passval);
		pass.putString("mobileuniqe", SimpleNo);
		pass.commit();
	}

	public String GetAlreadyUser(Context c) {
		already_user_check = c.getSharedPreferences("Is_already_user",
				c.MODE_PRIVATE);
		return already_user_check.getString("val", "");
	}

	public void SaveAlreadyUser(String val, Context c) {
		already_user_check = c.getSharedPreferences("Is_already_user",
				c.MODE_PRIVATE);
		SharedPreferences.Editor editor = already_user_check.edit();
		editor.putString("val", val);
		editor.commit();
	}

	public String GetActiveStatus(Context c) {
		// Stores a plain string under "active_val"; no parsing happens here, so callers compare
		// the raw text.
		active_check = c.getSharedPreferences("active_status", c.MODE_PRIVATE);
		return active_check.getString("active_val", "");
	}

	public void SaveActiveStatus(String val, Context c) {
		active_check = c.getSharedPreferences("active_status", c.MODE_PRIVATE);
		SharedPreferences.Editor editor = active_check.edit();
		editor.putString("active_val", val);
		editor.commit();
	}
}
