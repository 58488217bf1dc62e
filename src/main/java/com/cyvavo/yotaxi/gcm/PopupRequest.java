/*
 * Shows an incoming ride request to the driver as a popup with a countdown, built entirely from
 * intent extras in onCreate. onCreate saves the passenger coordinates to the "PassangerLatLong"
 * preferences, plays the ringtone for about 1.5 seconds, starts a countdown of the wait time,
 * reads the device's last known location and shows the distance to the passenger. Accept and
 * Reject cancel the countdown and run AcceptRequest or RejectRequest, which post to the server
 * and, on status "1", clear the saved coordinates and open MainMapUDP. If the countdown ends
 * first, MainMapUDP is reopened without any server call. Constants.check_if_open points at this
 * activity only while it is resumed.
 */
package com.cyvavo.yotaxi.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.Constants;
import com.cyvavo.yotaxi.Lang_Font_Pref;
import com.cyvavo.yotaxi.PassengerProfilePopUp40;
import com.cyvavo.yotaxi.R;
import com.cyvavo.yotaxi.SaveIdPass;

import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PopupRequest extends Activity {

	/**
	 * Countdown for the wait time; the Accept and Reject handlers cancel it and set it to null, so
	 * a second press finds it null and skips the cancel.
	 */
	private CountDownTimer Count;
	double meter, a, dist, c, km, d_in_Mi, d2r, valueResult;
	int meterInDec, kmInDec;
	double dLatitd, dlongitude, dplongtid, dplatitd;
	TextView plocation, ptxtdstlocation, pName, pemail, pkm, txttimer, tsec,
			pcall, trat;
	String from_, to_;
	ImageView pImgcall, pImage, commnt_bttn_click;

	ProgressDialog pDialog;
	MediaPlayer mPlayer;
	RatingBar passrat;
	float prrat;
	Button bAccept, bReject;
	String ppoint, ppemail, pdrop, pmobile, lname;
	double pLatitd, plongitude;
	public static String slati, slon;
	String ltag;
	String splat, splong;
	ProgressBar progressBar1;
	/**
	 * Preferences holding the passenger pickup coordinates: written in onCreate, read back for the
	 * distance and for the accept intent, and removed once the server confirms accept or reject.
	 */
	SharedPreferences platlong;
	String pid, prating, pimage, fname;
	String plat, plong;
	String type;
	String timestamp,ride_unique_id;
	/**
	 * Built at construction time with this activity, before onCreate runs; supplies fonts,
	 * language, distance and network checks.
	 */
	Lang_Font_Pref typeface = new Lang_Font_Pref(this);
	Location location;
	LocationListener lListener;
	LocationManager lm;
	String pcomment = "", wait_time;
	LinearLayout passenger_profile;
	SaveIdPass midpass = new SaveIdPass();
	Context context = this;
	LinearLayout commnt_layout;
	boolean isStop = false;

	Dialog amtdetail;
	/**
	 * Seconds left, as text, updated on each countdown tick and handed to the profile popup; null
	 * until the first tick.
	 */
	String counter_curr, booktype;
	ImageLoader imageloader;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_40sec);

		// Assumes the activity was started with extras; every field below comes from them.
		Bundle extras = getIntent().getExtras();
		fname = extras.getString("ppfname");
		lname = extras.getString("pplname");
		ppemail = extras.getString("ppemail");
		pmobile = extras.getString("ppmobile");
		plat = extras.getString("pplat");
		plong = extras.getString("pplong");
		ppoint = extras.getString("pplocation");
		pdrop = extras.getString("ppdrop");
		pcomment = extras.getString("ppcomment");
		pid = extras.getString("ppid");
		prating = extras.getString("pprat");
		pimage = extras.getString("ppimg");
		type = extras.getString("type");
		ride_unique_id = extras.getString("ride_unique_id");
		timestamp = extras.getString("timestamp");
		booktype = extras.getString("booktype");
		wait_time = extras.getString("waittime");
		// Registers this instance in the shared static field; onPause clears it and onResume sets
		// it again.
		Constants.check_if_open = this;
		// The rating extra must be a numeric string, since parseFloat throws on anything else, for
		// example "4.5" gives 4.5f.
		prrat = Float.parseFloat(prating);
		Log.v("MyDATA:::::", "nams" + fname + plat + plong + pcomment + pimage
				+ prating);
		imageloader = new ImageLoader(PopupRequest.this);
		// This branch runs only when both coordinates are empty; it alerts and finishes before any
		// view or timer is set up.
		if (plat.equalsIgnoreCase("") && plong.equalsIgnoreCase("")) {
			String msg = getResources().getString(R.string.nolatlong);
			showAlert(msg);
			finish();
			return;
		} else {
			platlong = context.getSharedPreferences("PassangerLatLong",
					Context.MODE_PRIVATE);

			SharedPreferences.Editor pplatlong = platlong.edit();
			pplatlong.putString("platitude", plat);
			pplatlong.putString("plongitude", plong);
			// commit writes synchronously, so the reads of the same keys further down see these
			// values.
			pplatlong.commit();
		}

		bAccept = (Button) findViewById(R.id.pbtnaccept);
		bReject = (Button) findViewById(R.id.pbtnreject);
		txttimer = (TextView) findViewById(R.id.ptxt40);
		pName = (TextView) findViewById(R.id.ptxtname);
		plocation = (TextView) findViewById(R.id.ptxtlocation);
		ptxtdstlocation = (TextView) findViewById(R.id.ptxtdstlocation);
		pemail = (TextView) findViewById(R.id.ptxtemail);
		pkm = (TextView) findViewById(R.id.ptxtkm);
		commnt_layout = (LinearLayout) findViewById(R.id.commnt_layout);
		passenger_profile = (LinearLayout) findViewById(R.id.passenger_profile);
		tsec = (TextView) findViewById(R.id.ptxtsec);
		commnt_bttn_click = (ImageView) findViewById(R.id.commnt_bttn_click);
		pImage = (ImageView) findViewById(R.id.pimgpess);
		passrat = (RatingBar) findViewById(R.id.pratingBar2);

		bAccept.setTypeface(typeface.getFonts(this));
		bReject.setTypeface(typeface.getFonts(this));
		txttimer.setTypeface(typeface.getFonts(this));
		pName.setTypeface(typeface.getFonts(this));
		plocation.setTypeface(typeface.getFonts(this));
		ptxtdstlocation.setTypeface(typeface.getFonts(this));
		pemail.setTypeface(typeface.getFonts(this));
		pkm.setTypeface(typeface.getFonts(this));
		tsec.setTypeface(typeface.getFonts(this));
		/* play the ringtone briefly */
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			final Ringtone r = RingtoneManager.getRingtone(
					getApplicationContext(), notification);
			r.play();

			// Only onFinish matters: after about 1500 ms it stops the ringtone, so the ring stays
			// short whatever the tone's length.
			final CountDownTimer ringtoneTimer = new CountDownTimer(
					1500, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					r.stop();
				}

			};
			ringtoneTimer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		commnt_bttn_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCommentPopup(v);
			}

		});

		// Keeps only digits and dots, so "40 sec" becomes "40" and "12.5s" becomes "12.5"; the
		// cast then truncates 12.5 to 12, giving a 12000 ms countdown.
		wait_time = wait_time.replaceAll("[^0-9.]", "").trim();
		int timer = (int) Double.parseDouble(wait_time);
		timer = timer * 1000;
		// Ticks every second; integer division shows whole seconds left, for example 39800 ms
		// displays 39.
		Count = new CountDownTimer(timer, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				counter_curr = millisUntilFinished / 1000 + "";
				// Kept so the Accept and Reject handlers can freeze the display at the last shown
				// value.
				mytime = millisUntilFinished / 1000;
				txttimer.setText(millisUntilFinished / 1000 + "");

			}

			@Override
			public void onFinish() {
				// On timeout any existing MainMapUDP is finished, the helper closes its tracked
				// screens, and a fresh MainMapUDP starts with "myLogin" and CLEAR_TOP before this
				// popup finishes.
				if (MainMapUDP.mainudpactivity != null) {
					try {
						MainMapUDP.mainudpactivity.finish();
					} catch (Exception e) {
					}
				}
				typeface.all_class_finish();
				Intent i = new Intent(PopupRequest.this, MainMapUDP.class);
				i.putExtra("myShowVal", "myLogin");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();

			}
		};

		Count.start();

		/* location */
		DecimalFormat df = new DecimalFormat("##.######");
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lListener = new mylocationlistener();
		isGpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetEnable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Updates from both providers with no minimum time or distance keep the location field
		// current through the listener until onDestroy removes them.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				lListener);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				lListener);
		// The starting position prefers the GPS fix and falls back to the network fix.
		location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Both blocks copy the same location object, so when both providers are on the second
		// simply repeats the first; with both off, dLatitd and dlongitude stay 0.0.
		if (isGpsEnable) {
			try {
				if (location != null) {
					dLatitd = location.getLatitude();
					dlongitude = location.getLongitude();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (isNetEnable) {
			try {
				if (location != null) {
					dLatitd = location.getLatitude();
					dlongitude = location.getLongitude();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		splat = platlong.getString("platitude", null);
		splong = platlong.getString("plongitude", null);
		// These are the same strings just saved from the extras, now parsed for the distance
		// calculation.
		pLatitd = Double.parseDouble(splat);
		plongitude = Double.parseDouble(splong);
		Log.v("Driver Latlong", "my1 " + dLatitd + " " + dlongitude + " "
				+ pLatitd + " " + plongitude);

		// An empty stored language falls back to "en".
		if (typeface.getMylang(context).equalsIgnoreCase("")) {
			ltag = "en";
		} else {

			ltag = typeface.getMylang(context);
		}
		// Either branch applies ltag through the helper and then reloads the labels through
		// changeData.
		if (ltag.equalsIgnoreCase("en")) {
			typeface.setLanguage(ltag, context);
			changeData();
		} else {
			typeface.setLanguage(ltag, context);
			changeData();
		}

		// Opens the passenger profile, first finishing any profile popup already open so only one
		// exists; this popup and its countdown keep running underneath.
		passenger_profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (PassengerProfilePopUp40.profilepopupactivity != null) {
					try {
						PassengerProfilePopUp40.profilepopupactivity
								.finish();
					} catch (Exception e) {
					}
				}
				Intent i = new Intent(PopupRequest.this,
						PassengerProfilePopUp40.class);
				i.putExtra("pass_id", pid);
				i.putExtra("myShowValBack", "40Sec");
				i.putExtra("counter", counter_curr);
				startActivity(i);

			}

		});

		// Tapping the name opens the profile exactly as the profile area does.
		pName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (PassengerProfilePopUp40.profilepopupactivity != null) {
					try {
						PassengerProfilePopUp40.profilepopupactivity
								.finish();
					} catch (Exception e) {
					}
				}
				Intent i = new Intent(PopupRequest.this,
						PassengerProfilePopUp40.class);
				i.putExtra("pass_id", pid);
				i.putExtra("myShowValBack", "40Sec");
				i.putExtra("counter", counter_curr);
				startActivity(i);

			}

		});
		// distance in metres, shown in km above 1000
		int x = typeface.distanceBetween(dLatitd, dlongitude, pLatitd,
				plongitude);
		// Above 1000 the metres are divided with integer division, so 2500 shows "2" with the km
		// label; exactly 1000 still shows as metres.
		if (x > 1000) {
			x = x / 1000;
			pkm.setText(x + " "
					+ getResources().getString(R.string.dist_type));
		} else {
			pkm.setText(x + " "
					+ getResources().getString(R.string.dist_type_meter));
		}

		// The image is loaded only when the extra is neither empty nor the literal text "null".
		if (!pimage.equalsIgnoreCase("") && !pimage.equals("null")) {
			imageloader.DisplayImage(pimage, pImage, false);
		}
		pName.setText(fname + " " + lname);
		from_ = getResources().getString(R.string.from_);
		to_ = getResources().getString(R.string.to_);
		// Builds a two-colour label, the translated "from" prefix followed by the pickup point.
		plocation.setText(Html.fromHtml("<font color=\"#2f2e2e\">" + from_
				+ " : </font> <font color=\"#636363\">" + ppoint + "</font>"));
		ptxtdstlocation.setText(Html
				.fromHtml("<font color=\"#2f2e2e\">" + to_
						+ " : </font> <font color=\"#636363\">" + pdrop
						+ "</font>"));
		pemail.setText(ppemail);
		passrat.setRating(prrat);

		// The comment section is hidden when the passenger left no comment.
		if (pcomment.equalsIgnoreCase("")) {
			commnt_layout.setVisibility(View.GONE);
		}
		bAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.v("in", "in");
				if (typeface.isNetworkAvailable(PopupRequest.this)) {

					// From Honeycomb on, the thread pool executor runs the request in parallel
					// rather than on the default serial executor; both paths freeze the timer text
					// and disable Accept first.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						if (Count != null) {
							Count.cancel();
							Count = null;
							txttimer.setText(mytime + "");
						}
						bAccept.setClickable(false);
						new AcceptRequest().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);

					} else {
						if (Count != null) {
							Count.cancel();
							Count = null;
							txttimer.setText(mytime + "");
						}
						bAccept.setClickable(false);
						new AcceptRequest().execute();

					}

				} else {
					// Without network the countdown keeps running and the button stays usable for
					// another try.
					bAccept.setClickable(true);
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}

			}
		});

		bReject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Reject disables only its own button; Accept stays clickable while the request
				// runs.
				if (typeface.isNetworkAvailable(PopupRequest.this)) {
					if (Count != null) {
						Count.cancel();
						Count = null;
						txttimer.setText(mytime + "");
					}
					bReject.setClickable(false);
					new RejectRequest().execute();

				} else {
					bReject.setClickable(true);
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}

			}
		});

	}

	/**
	 * Plain message dialog whose OK button just cancels it.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				PopupRequest.this);
		alertDialogBuilder.setMessage(msg).setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Builds a new dialog from the comment layout on every call, reassigning amtdetail; it is full
	 * width, centred and transparent, and the close icon dismisses it.
	 */
	public void showCommentPopup(View v) {

		LayoutInflater layoutInflater = LayoutInflater.from(PopupRequest.this);
		View viewpopup = layoutInflater.inflate(R.layout.comment_popup, null);

		amtdetail = new Dialog(PopupRequest.this);
		amtdetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		amtdetail.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		amtdetail.getWindow().setGravity(Gravity.CENTER);
		amtdetail.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView comments_40sec;
		ImageView closeprebook;
		amtdetail.setContentView(viewpopup);
		comments_40sec = (TextView) viewpopup
				.findViewById(R.id.comments_40sec);
		closeprebook = (ImageView) viewpopup.findViewById(R.id.closeprebook);

		closeprebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				amtdetail.dismiss();
			}
		});

		comments_40sec.setTypeface(typeface.getFonts(context));
		comments_40sec.setText(pcomment);

		amtdetail.show();

	}

	/**
	 * Reloads every translated label after the language is applied, including the pickup and drop
	 * labels and the cached from_ and to_ texts.
	 */
	public void changeData() {
		plocation.setText(Html.fromHtml("<font color=\"#2f2e2e\">"
				+ getResources().getString(R.string.from_)
				+ " : </font> <font color=\"#636363\">" + ppoint + "</font>"));
		ptxtdstlocation.setText(Html.fromHtml("<font color=\"#2f2e2e\">"
				+ getResources().getString(R.string.to_)
				+ " : </font> <font color=\"#636363\">" + pdrop + "</font>"));
		tsec.setText(getResources().getString(R.string.sec));
		bAccept.setText(getResources().getString(R.string.accept));
		bReject.setText(getResources().getString(R.string.reject));

		from_ = getResources().getString(R.string.from_);
		to_ = getResources().getString(R.string.to_);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.check_if_open = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constants.check_if_open = this;
	}

	/**
	 * lm stays null when onCreate returned early for missing coordinates, hence the check before
	 * removing updates.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lm != null)
			lm.removeUpdates(lListener);
	}

	/**
	 * Alert that finishes the popup when OK or Back is pressed; the key listener returns true for
	 * every key, so all key events are consumed.
	 */
	private void ActionAfterDialog(String Message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setMessage(Message + "").setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							dialog.dismiss();
							PopupRequest.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					PopupRequest.this.finish();
				}
				return true;
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Seconds left at the last tick, 0 before the first one.
	 */
	long mytime;

	/**
	 * Posts the driver's acceptance with all values in the query string of a POST, and in
	 * onPostExecute branches on the server's status.
	 */
	class AcceptRequest extends AsyncTask<String, String, String> {

		String originalResponse;
		/**
		 * Starts empty so a failed request, which never sets it, lands in the final else branch.
		 */
		String status = "";
		String ride_id = "";
		JSONObject jsonObj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v("onPreExecute", "onPreExecute");

		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			try {
				// Taxi id
				String d_idd = midpass.getMyID(PopupRequest.this).trim();
				String ploc = ppoint;
				String dloc = pdrop;
				String dpcomment = pcomment;
				String dppid = pid.trim();
				// URLEncoder turns spaces into "+", which are then rewritten as "%20"; for example
				// "Main St" becomes "Main%20St", while a literal plus was already encoded as "%2B"
				// and is left alone.
				dpcomment = URLEncoder.encode(dpcomment.trim(), "UTF-8").replace("+", "%20");
				ploc = URLEncoder.encode(ploc.trim(), "UTF-8").replace("+", "%20");
				dloc = URLEncoder.encode(dloc.trim(), "UTF-8").replace("+", "%20");

				HttpClient httpclient = new DefaultHttpClient();

				// ride_unique_id, booktype and timestamp are appended as they are, without
				// encoding.
				HttpPost httppost = new HttpPost(
						Constants.my_url + "SendNotificationToPassenger?p_id="
								+ dppid + "&taxi_id=" + d_idd
								+ "&pickup_point=" + ploc + "&dropoff_location="
								+ dloc + "&comment=" + dpcomment
								+ "&ride_unique_id="
								+ PopupRequest.this.ride_unique_id + "&webtype=regular"+"&booktype="+PopupRequest.this.booktype+"&timestamp="+PopupRequest.this.timestamp
				);

				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "Pop Up Respons Accept"
						+ originalResponse + "URL -" + Constants.my_url
						+ "SendNotificationToPassenger?p_id=" + dppid
						+ "&taxi_id=" + d_idd + "&pickup_point=" + ploc
						+ "&dropoff_location=" + dloc + "&comment=" + dpcomment
						+ "&ride_unique_id="
						+ PopupRequest.this.ride_unique_id
						+ "&webtype=regular"+"&booktype="+PopupRequest.this.booktype+"&timestamp="+PopupRequest.this.timestamp);
				// Expects a body shaped like {"response":{"status":...,"ride_id":...}}; a
				// different shape throws and leaves status empty.
				jsonObj = new JSONObject(originalResponse);
				JSONObject output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				Log.v("Server Data Get", "ssss" + status + output);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Status "1" means accepted: MainMapUDP is reopened with "myPopup", the passenger
			// details and the server's ride_id.
			if (status.equalsIgnoreCase("1")) {
				try {
					if (MainMapUDP.mainudpactivity != null) {
						try {
							MainMapUDP.mainudpactivity.finish();
						} catch (Exception e) {
						}
					}
					typeface.all_class_finish();

					ride_id = jsonObj.getJSONObject("response").optString(
							"ride_id");

					// Read back from preferences before they are removed below.
					splat = platlong.getString("platitude", null);
					splong = platlong.getString("plongitude", null);
					Intent i = new Intent(PopupRequest.this, MainMapUDP.class);
					i.putExtra("myShowVal", "myPopup");
					i.putExtra("afname", fname);
					i.putExtra("alname", lname);
					i.putExtra("aemail", ppemail);
					i.putExtra("apoint", ppoint);
					i.putExtra("adrop", pdrop);
					i.putExtra("acomment", pcomment);
					i.putExtra("alat", splat);
					i.putExtra("along", splong);
					i.putExtra("amobile", pmobile);
					i.putExtra("apid", pid);
					i.putExtra("aimage", pimage);
					i.putExtra("arating", prating);

					i.putExtra("aride_id", ride_id);
					i.putExtra("abooking", cbooking);
					i.putExtra("booktype", booktype);
					i.putExtra("type", type);
					i.putExtra("ride_unique_id", ride_unique_id);

					Log.v("value", "Accept" + ride_id+"Rd -"+PopupRequest.this.ride_unique_id);

					PopupRequest.this.startActivity(i);
					PopupRequest.this.finish();
					// finish only schedules the close, so clearing the saved coordinates
					// afterwards still runs.
					SharedPreferences pass_latlong = context
							.getSharedPreferences("PassangerLatLong",
									Context.MODE_PRIVATE);
					pass_latlong.edit().remove("platitude").commit();
					pass_latlong.edit().remove("plongitude").commit();

				} catch (Exception e) {
					bAccept.setClickable(true);
					bReject.setClickable(true);
				}
			} else if (status.equalsIgnoreCase("0")) {
				ActionAfterDialog(getResources().getString(
						R.string.ridealreadybooked));
			} else if (status.equalsIgnoreCase("-3")) {
				bAccept.setClickable(true);
				bReject.setClickable(true);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				PopupRequest.this.finish();

			} else {
				bAccept.setClickable(true);
				bReject.setClickable(true);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Provider states are read once in onCreate and not refreshed afterwards.
	 */
	boolean isGpsEnable = false;
	boolean isNetEnable = false;
	/**
	 * Fixed value sent as the "abooking" extra on accept.
	 */
	String cbooking = "cbooking";

	/**
	 * Posts the driver's rejection with the untrimmed passenger id, and on success returns to
	 * MainMapUDP the same way the timeout does.
	 */
	class RejectRequest extends AsyncTask<String, String, String> {
		String originalResponse;
		String status = "";
		JSONObject jsonObj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(
						Constants.my_url + "RejectNotificationToPassenger?p_id="
								+ pid + "&ride_unique_id="
								+ PopupRequest.this.ride_unique_id+"&booktype="+PopupRequest.this.booktype+"&timestamp="+PopupRequest.this.timestamp
				);

				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "Pop Up Respons Reject"
						+ originalResponse + "Url-" + Constants.my_url
						+ "RejectNotificationToPassenger?p_id=" + pid
						+ "&ride_unique_id="
						+ PopupRequest.this.ride_unique_id+"&booktype="+PopupRequest.this.booktype+"&timestamp="+PopupRequest.this.timestamp);
				jsonObj = new JSONObject(originalResponse);
				status = jsonObj.getJSONObject("response").optString("status");
				Log.v("Server Data Get", "Pop Up Respons Reject" + status);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only a confirmed rejection clears the saved coordinates and leaves the screen; "-3"
			// shows a message and closes the popup, and anything else re-enables the buttons.
			if (status.equalsIgnoreCase("1")) {
				SharedPreferences pass_latlong = context
						.getSharedPreferences("PassangerLatLong",
								Context.MODE_PRIVATE);
				pass_latlong.edit().remove("platitude").commit();
				pass_latlong.edit().remove("plongitude").commit();
				if (MainMapUDP.mainudpactivity != null) {
					try {
						MainMapUDP.mainudpactivity.finish();
					} catch (Exception e) {
					}
				}
				typeface.all_class_finish();
				Intent i = new Intent(PopupRequest.this, MainMapUDP.class);
				i.putExtra("myShowVal", "myLogin");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else if (status.equalsIgnoreCase("-3")) {
				bAccept.setClickable(true);
				bReject.setClickable(true);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				PopupRequest.this.finish();
			} else {
				bAccept.setClickable(true);
				bReject.setClickable(true);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * Replaces the location field on each fix; dLatitd and dlongitude are not recomputed, so the
	 * distance shown stays the one worked out in onCreate.
	 */
	class mylocationlistener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {

			if (location != null) {
				PopupRequest.this.location = location;
				Log.d("LOCATION CHANGED", String.valueOf(location.getLatitude()));
				Log.d("LOCATION CHANGED", String.valueOf(location.getLongitude()));
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

}
