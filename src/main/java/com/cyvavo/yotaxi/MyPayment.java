/*
 * Shows a driver's list of past payments. On creation it checks the network and, if it is
 * available, runs asyncMyPayment, which posts the stored driver id to the getMyPayments web
 * service, turns each entry of the returned data array into a GetterSetterForList and adds it to
 * listadapter. Back on the UI thread, a status of "1" binds that list to the ListView through
 * MainMenuList, which builds one row per entry with alternating backgrounds, an amount with a
 * currency sign, passenger details, photo and rating. Both the back arrow and system back return
 * to MainMapUDP and pass on myKey. UpdateHireStatus separately posts a hire flag of 1 or 0 taken
 * from myClick.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.gcm.MainMapUDP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends SlidingMenu, whose InitSlider and SliderClickevent are tied to the settings icon in
 * onCreate.
 */
public class MyPayment extends SlidingMenu {
	ImageView mpimgsetting, mpimgback;
	TextView mptxtheading;
	ProgressDialog pDialog;
	PopupWindow detailView;
	public static boolean nclick = true;
	protected boolean isSatingon = true;
	String myKey, myKeyback;
	SaveIdPass midpass = new SaveIdPass();
	/**
	 * Holds the rows that asyncMyPayment parses. It is filled on the background thread and handed
	 * to MainMenuList only in onPostExecute. Nothing here clears it, so every run of the task
	 * appends to it.
	 */
	ArrayList<GetterSetterForList> listadapter = new ArrayList<GetterSetterForList>();
	GetterSetterForList ListdataSeter;
	ListView mpistorylist;
	Lang_Font_Pref typeface;
	ImageLoader primageloader;
	Geocoder geocoder;
	LinearLayout contentlay;
	/**
	 * Driver id set in initUi; it is the only parameter of the payment query.
	 */
	String d_id;
	/**
	 * Holds the most recently created instance; onCreate sets it and nothing here clears it.
	 */
	public static Activity paymentactivity = null;
	String[] lang = { "English", "Spanish" };
	String isSelected = "";
	String stag = "on";
	String ltag = "en";
	/**
	 * The activity itself, which UpdateHireStatus uses to read the driver id.
	 */
	Context context = this;
	/**
	 * Chooses the flag that UpdateHireStatus sends: true sends "1" and false sends "0".
	 */
	boolean myClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_activity);

		paymentactivity = this;
		// The caller must supply myShowValBack. Any value other than "myLogin", compared without
		// case, maps to myBack.
		myKeyback = getIntent().getStringExtra("myShowValBack");
		Log.v("val", "backval" + myKeyback);
		if (myKeyback.equalsIgnoreCase("myLogin")) {
			myKey = "myLogin";
		} else {
			myKey = "myBack";
		}
		// initUi must run before the network check, because it creates typeface, used for that
		// check, and d_id, which the task reads.
		initUi();
		if (typeface.isNetworkAvailable(this)) {
			new asyncMyPayment().execute();
		} else {
			String msg = getResources().getString(R.string.network);
			showAlert(msg);
		}
		InitSlider(myKey, mpimgsetting, 8);
		mpimgsetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SliderClickevent(myKey);
			}
		});

		mpimgback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

	}

	/**
	 * Creates the helpers and looks up the views. Everything after it in onCreate, and the payment
	 * task, depends on these fields being set.
	 */
	public void initUi() {

		typeface = new Lang_Font_Pref(this);
		primageloader = new ImageLoader(this);
		geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		d_id = midpass.getMyID(this);
		// getinstance btn refernece
		mpimgsetting = (ImageView) findViewById(R.id.mpimgsetting);
		mpimgback = (ImageView) findViewById(R.id.mpimgback);
		mptxtheading = (TextView) findViewById(R.id.mptxtheading);
		mpistorylist = (ListView) findViewById(R.id.mpistorylist);
		mptxtheading.setTypeface(typeface.getFonts(this));
		contentlay = (LinearLayout) findViewById(R.id.ll);
	}

	@Override
	public void onBackPressed() {
		// After the super call this screen is finishing. MainMapUDP is then started with
		// CLEAR_TOP, so if it is already in the task, the activities above it are closed. myKey is
		// passed as myShowVal.
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setClass(this, MainMapUDP.class);
		intent.putExtra("myShowVal", myKey);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void changePaymentdata() {
		// Blanks the heading only; the list is left untouched.
		mptxtheading.setText("");
	}

	// asynctask for getting my payment data
	class asyncMyPayment extends AsyncTask<String, Void, String> {
		/**
		 * Stays empty if the request or parsing throws before the status is read, so onPostExecute
		 * then takes its final else branch.
		 */
		String status = "";
		String originalResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MyPayment.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Constants.my_url
						+ "getMyPayments?d_id=" + d_id);
				Log.v("val",
						"URL Paymenthttp://dev.example/app/index.php/webservice/getMyPayments?d_id="
								+ d_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());

				Log.v("Notification Response :- ", "MyPayment Res "
						+ originalResponse);
				// Expects an object whose response object holds status and, on success, a data
				// array. A missing key throws JSONException, which is caught below.
				JSONObject jsonObjOR = new JSONObject(originalResponse);
				JSONObject output = jsonObjOR.getJSONObject("response");
				status = output.optString("status");
				Log.v("nam", "statusnam" + status);
				// Only status "1" carries rows; any other value leaves listadapter as it was.
				if (status.equalsIgnoreCase("1")) {
					JSONArray jArray = output.getJSONArray("data");
					if (!(jArray.equals(""))
							&& (jArray != null)) {
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject output1 = jArray.getJSONObject(i);
							ListdataSeter = new GetterSetterForList();

							String amount = output1.optString("amount");
							String date = output1.optString("date");
							// The pickup location is stored through setTo_location and the dropoff
							// through setFrom_location. getView reads them back in the same
							// pairing, so the pickup is shown in pltxtcdlocfrom.
							String pickup_location = output1
									.optString("pickup_location");
							String dropoff_location = output1
									.optString("dropoff_location");
							String time = output1.optString("time");
							String passenger_image = output1
									.optString("passenger_image");
							String first_name = output1.optString("first_name");
							String last_name = output1.optString("last_name");
							String email = output1.optString("email");
							String mobile = output1.optString("mobile");

							String rating = output1.optString("rating");

							// A missing or non-numeric rating leaves the row at no stars, so
							// the rows after it are still read.
							float ratting = 0;
							try {
								ratting = Float.parseFloat(rating);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							Log.v("nam rating", "ratttt" + amount);

							ListdataSeter.setDate(Constants.Checkfornull(date));
							ListdataSeter
									.setTo_location(Constants
											.Checkfornull(pickup_location));
							ListdataSeter.setFrom_location(Constants
									.Checkfornull(dropoff_location));
							ListdataSeter.setStart_time(Constants
									.Checkfornull(time));
							ListdataSeter.setFirst_name(Constants
									.Checkfornull(first_name));
							ListdataSeter.setLast_name(Constants
									.Checkfornull(last_name));
							ListdataSeter.setEmail(Constants
									.Checkfornull(email));
							ListdataSeter.setPassenger_image(Constants
									.Checkfornull(passenger_image));

							ListdataSeter.setRating(ratting);
							ListdataSeter.setMobile(Constants
									.Checkfornull(mobile));

							ListdataSeter.setAmount(Constants
									.Checkfornull(amount));
							// Each entry becomes one list row, in the order the server sent it.
							listadapter.add(ListdataSeter);

						}

					} else {
						String msg = getResources().getString(R.string.nodata);
						showAlert(msg);
					}

				} else if (status.equalsIgnoreCase("-3")) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG)
							.show();
				}

			} catch (Exception e) {
				// Any network, HTTP or JSON failure is only logged. The method always returns
				// null, and the outcome reaches onPostExecute through status.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread. Status "1" binds the list even when the data array held no
			// entries.
			if (status.equalsIgnoreCase("1")) {
				mpistorylist.setAdapter(new MainMenuList(MyPayment.this,
						R.layout.payment_custome_listview, listadapter));
			} else if (status.equalsIgnoreCase("-3")) {
				// Status "-3" closes this screen after the toast.
				Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG)
						.show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}
			// Dismissed after every branch, including the one that finishes the activity.
			pDialog.dismiss();
		}
	}

	@Override
	public void showAlert(String msg) {
		// The single OK button only cancels the dialog; the activity stays open.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		// Setting Dialog Icon
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		// Setting Dialog Message
		alertDialogBuilder.setMessage(msg).setPositiveButton(R.string.ok,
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
	 * Adapter over the list it is given. getView reads each row by position from
	 * ListDataSets_arrayList.
	 */
	class MainMenuList extends ArrayAdapter<GetterSetterForList> {
		Context context;
		ArrayList<GetterSetterForList> ListDataSets_arrayList;
		private TextView pltxtcdlocfrom, pltxtcdlocto, plpsngrName,
				plpsngremail, pltime, pldate, plamt;

		private ImageView plimgpassenger;
		private String imageFroUrl;
		String countryCode;
		private RatingBar plratingBar;
		Geocoder geocoder = new Geocoder(getApplicationContext(),
				Locale.getDefault());
		/**
		 * Shared by all calls and overwritten by each getView, so it holds only the last row
		 * built.
		 */
		private View rawView;

		public MainMenuList(Context context, int textViewResourceId,
				ArrayList<GetterSetterForList> list_Fordata) {
			super(context, textViewResourceId, list_Fordata);
			this.context = context;
			this.ListDataSets_arrayList = list_Fordata;
			Log.v("sjdh", "size" + ListDataSets_arrayList.size());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored. Nothing from an
			// earlier row, such as a previous passenger photo, can carry over.
			this.rawView = inflater.inflate(
					R.layout.payment_custome_listview, parent, false);
			LinearLayout bg_color = (LinearLayout) rawView
					.findViewById(R.id.bg_payment);

			// Alternating backgrounds: position 0 is light grey, 1 is white, 2 is grey again, and
			// so on.
			if (position % 2 == 0) {

				bg_color.setBackgroundColor(Color.parseColor("#F1F0F0"));
			} else {
				bg_color.setBackgroundColor(Color.parseColor("#FFFFFF"));

			}
			// initialize and assign text to the views
			pltxtcdlocfrom = (TextView) rawView.findViewById(R.id.pltxtcdlocfrom);
			pltxtcdlocto = (TextView) rawView.findViewById(R.id.pltxtcdlocto);
			pldate = (TextView) rawView.findViewById(R.id.pltxtdate);
			pltime = (TextView) rawView.findViewById(R.id.pltxttime);
			plimgpassenger = (ImageView) rawView
					.findViewById(R.id.plimgpassenger);
			plpsngrName = (TextView) rawView.findViewById(R.id.pltxtname);
			plpsngremail = (TextView) rawView.findViewById(R.id.pltxtemail);
			plratingBar = (RatingBar) rawView.findViewById(R.id.plratingBar);
			plamt = (TextView) rawView.findViewById(R.id.plamt);

			pltxtcdlocfrom.setTypeface(typeface.getFonts(MyPayment.this));
			pltxtcdlocto.setTypeface(typeface.getFonts(MyPayment.this));
			pldate.setTypeface(typeface.getFonts(MyPayment.this));
			pltime.setTypeface(typeface.getFonts(MyPayment.this));
			plpsngrName.setTypeface(typeface.getFonts(MyPayment.this));
			plpsngremail.setTypeface(typeface.getFonts(MyPayment.this));
			plamt.setTypeface(typeface.getFonts(MyPayment.this));

			// getdata and set valued to textviews
			pltxtcdlocfrom.setText(ListDataSets_arrayList.get(position)
					.getTo_location());
			pltxtcdlocto.setText(ListDataSets_arrayList.get(position)
					.getFrom_location());
			pldate.setText(ListDataSets_arrayList.get(position).getDate());
			pltime.setText(ListDataSets_arrayList.get(position)
					.getStart_time());

			// Taken from the activity's getSystemService rather than the adapter's context.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			// Without a SIM country there is no currency symbol, so the amount is shown alone.
			plamt.setText(ListDataSets_arrayList.get(position).getAmount());
			// For example, a SIM country of "gb" becomes "GB" and then Locale("", "GB").
			// Currency.getInstance gives that country's symbol, which is shown in green before the
			// amount. If the code is unsupported, getInstance throws, and the plain amount set
			// above remains.
			try {
				/*
				 * Getting the SImCountryISO from TelephonyManager.
				 */
				countryCode = tm.getSimCountryIso().toUpperCase();

				/*
				 * creating a locale with country ISO.
				 */
				Locale lsign = new Locale("", countryCode);

				/*
				 * getting currency using the ISO code.
				 */
				plamt.setText(Html
						.fromHtml("<font size=\"30\"  color=\"#3CAF67\">"
								+ Currency.getInstance(lsign).getSymbol()
								+ "</font>"
								+ " <font size=\"30\" color=\"#2f2e2e\">"
								+ ListDataSets_arrayList.get(position)
										.getAmount() + "</font>"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			imageFroUrl = ListDataSets_arrayList.get(position)
					.getPassenger_image();

			plpsngrName.setText(ListDataSets_arrayList.get(position)
					.getFirst_name()
					+ " "
					+ ListDataSets_arrayList.get(position).getLast_name());
			plpsngremail.setText(ListDataSets_arrayList.get(position)
					.getEmail());

			// The photo is requested only when the URL is neither empty nor the literal text
			// "null". Otherwise the newly inflated ImageView keeps its layout default.
			if (!(imageFroUrl.equalsIgnoreCase(""))
					&& !(imageFroUrl.equals("null"))) {
				primageloader.DisplayImage(imageFroUrl, plimgpassenger, false);
			}

			// The rating is the value parsed in the task, or 0 if it could not be parsed.
			plratingBar.setRating(ListDataSets_arrayList.get(position)
					.getRating());
			return rawView;

		}
	}

	// sends the driver's hire status (on or off) to the server
	class UpdateHireStatus extends AsyncTask<String, String, String> {
		String originalResponse, hireStatus;
		/**
		 * This d_id field shadows the activity's own d_id, so the task reads the id again in
		 * doInBackground.
		 */
		String status, d_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			d_id = midpass.getMyID(context);
			Log.v("Driver Id", d_id);

			// The flag is read on the background thread when the task runs, not when it is
			// created.
			if (myClick) {
				hireStatus = "1";
			} else {
				hireStatus = "0";
			}
			Log.d("status : ", "" + hireStatus + " id " + d_id);
			try {

				HttpClient httpclient = new DefaultHttpClient();
				// The hire flag and driver id travel as query parameters on a POST that has no
				// body.
				HttpPost httppost = new HttpPost(Constants.my_url
						+ "updateHireStatus?hire_status=" + hireStatus + "&d_id="
						+ d_id);

				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());

				Log.v("Notification Response :- ", "" + originalResponse);

				JSONObject jsonObjOR = new JSONObject(originalResponse);
				JSONObject output = jsonObjOR.getJSONObject("response");

				status = output.optString("status");
				Log.v("Server Data Get", status);

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
