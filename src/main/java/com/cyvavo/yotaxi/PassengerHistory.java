/*
 * Shows a driver's past rides as a scrolling list and lets the driver call a passenger or open the
 * feedback screen for a ride. onCreate reads the caller's key, builds the history URL from the
 * stored driver id and starts asyncforlist if a network is available. asyncforlist shows a
 * progress dialog, parses the server's JSON into listadapter on a background thread, then binds
 * MainMenuList to the list view and dismisses the dialog. Back navigation and the feedback screen
 * both receive myKey, so the caller's key travels through every screen change. The activity
 * registers itself with ActiveMessageHandler in onStart and onResume, and clears that registration
 * in onPause.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PassengerHistory extends SlidingMenu {

	// url to make request
	String HistoryURL;

	/**
	 * Driver id read from SaveIdPass in onCreate, then appended to the history URL as the taxi_id
	 * query value.
	 */
	private String U_id;

	public GetterSetterForList ListdataSeter;
	protected boolean isSatingon = true;

	SaveIdPass midpass = new SaveIdPass();
	/**
	 * Static, so it is shared by every instance; the feedback tap opens the feedback screen only
	 * while it is true.
	 */
	public static boolean nclick = true;

	// get and set data in array
	ArrayList<GetterSetterForList> listadapter = new ArrayList<GetterSetterForList>();
	/**
	 * Initialised at construction, so it refers to this activity and is used where a Context is
	 * needed for language lookups and the hire-status id.
	 */
	Context context = PassengerHistory.this;

	String isSelected = "";
	String stag = "on";
	boolean myClick;
	PopupWindow detailView;
	private TextView htxtheading;
	public ProgressDialog pDialog;
	public ImageLoader imageloader;
	private ImageView hpimgmenu;
	private ImageView himgsetting;
	private LinearLayout contentlay;
	private ListView passengerLIST;

	/**
	 * Set in onCreate to the running instance so it can be reached statically.
	 */
	public static Activity historyactivity =null;
	/**
	 * Language tag: "en" when no language is saved, otherwise the saved value; it chooses the
	 * prebooking drawable and the feedback text size in each row.
	 */
	String ltag;
	private Lang_Font_Pref typeface;
	/**
	 * Either "myLogin" or "myBack", derived from the incoming extra; it is passed to the slider,
	 * back to MainMapUDP and on to Passengerfeedback.
	 */
	private String myKey;
	private String myKeyback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_passenger);
		historyactivity=PassengerHistory.this;

		passengerLIST = (ListView) findViewById(R.id.hhistorylist);
		typeface = new Lang_Font_Pref(this);

		myKeyback =  getIntent().getStringExtra("myShowValBack");
		Log.v("val","backval"+myKeyback);
		// Comparison ignores case, so "MYLOGIN" maps to "myLogin"; any other value maps to
		// "myBack".
		if (myKeyback.equalsIgnoreCase("myLogin")) {
			myKey="myLogin";	
		}else{
			myKey="myBack";	
		}
		
		hpimgmenu = (ImageView) findViewById(R.id.hpimgmenu);
		hpimgmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu icon behaves exactly like the back key, returning to the map screen.
				onBackPressed();
			}
		});

		U_id = midpass.getMyID(this);
		// The id is appended as is; for an id of 42 the request goes to my_url plus
		// "GetDriverHistory?taxi_id=42".
		HistoryURL = Constants.my_url + "GetDriverHistory?taxi_id=" + U_id;
		Log.v("Uid", U_id + "Uid" + HistoryURL);

		// Without a network no request runs, the list stays empty and only the alert appears.
		if (typeface.isNetworkAvailable(this)) {
			new asyncforlist().execute();
		} else {
			String msg = getResources().getString(R.string.network);
			showAlert(msg);
		}
		htxtheading = (TextView) findViewById(R.id.htxtheading);
		himgsetting = (ImageView) findViewById(R.id.himgsetting);
		htxtheading.setTypeface(typeface.getFonts(this));
		contentlay = (LinearLayout) findViewById(R.id.ll);
		
		if (typeface.getMylang(context).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = typeface.getMylang(context);
		}
		// Both branches call the same method, so the heading comes from the string resource
		// whatever the language.
		if (ltag.equalsIgnoreCase("en")) {
			changepassengehistory();
		} else {
			changepassengehistory();
		}

		// The slider is set up with the same key that the settings icon later passes to
		// SliderClickevent.
		InitSlider(myKey,himgsetting, 2);
		himgsetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SliderClickevent(myKey);
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the map screen is started explicitly with myKey and
		// this activity is finished.
		Intent in = new Intent();
		in.setClass(PassengerHistory.this, MainMapUDP.class);
		in.putExtra("myShowVal", myKey);
		startActivity(in);
		finish();
	}

	public void changepassengehistory() {
		htxtheading.setText(getResources().getString(R.string.historyview));

	}

	/**
	 * Runs in three stages: onPreExecute on the UI thread shows the dialog, doInBackground fetches
	 * and parses, and onPostExecute binds the adapter and closes the dialog.
	 */
	class asyncforlist extends AsyncTask<String, Void, String> {

		/**
		 * Shared between doInBackground and onPostExecute. If the request or parsing throws before
		 * status is read, it stays "", so onPostExecute takes the last branch and shows the toast.
		 */
		String status = "";

		@Override
		protected String doInBackground(String... params) {
			Log.v("Uid", U_id + "URL History" + HistoryURL);

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(HistoryURL);
			JSONObject output;
			try {

				HttpResponse response = httpclient.execute(httppost);
				String originalResponse = EntityUtils
						.toString(response.getEntity());

				Log.v("----History list Item response------", ""
						+ HistoryURL  + "check responce" + originalResponse);
				JSONObject jsonObj = new JSONObject(originalResponse);
				// The body must be an object with a "response" object holding "status" and, on
				// success, a "data" array; getJSONObject throws if either object is absent, which
				// the outer catch absorbs.
				output = jsonObj.getJSONObject("response");

				status = output.optString("status");
				Log.v("nam rating", "rslt" + status);

				// Only "1" fills the list, "-3" does nothing, and every other value shows the
				// nolatlong message.
				if(status.equalsIgnoreCase("1"))
				{

					JSONArray jArray = output.getJSONArray("data");
					if (!jArray.equals("") && jArray != null) {
						// Each array element becomes one GetterSetterForList. The ListdataSeter
						// field is reassigned on every pass, so after the loop it holds the last
						// ride.
						for (int i = 0; i < jArray.length(); i++) {

							JSONObject output1 = jArray.getJSONObject(i);

							ListdataSeter = new GetterSetterForList();
							String hm_id = output1.optString("hm_id");
							String date = output1.optString("date");
							String from_location = output1
									.optString("from_location");
							String to_location = output1
									.optString("to_location");
							String start_time = output1
									.optString("start_time");
							String p_id = output1.optString("p_id");
							String first_name = output1
									.optString("first_name");

							String last_name = output1.optString("last_name");
							String email = output1.optString("email");
							String passenger_image = output1
									.optString("passenger_image");
							String rating = output1.optString("rating");
							String mobile = output1.optString("mobile");
							String type = output1.optString("type");

							// An empty or non-numeric rating leaves the ride at no stars, so the
							// rides after it are still read.
							float ratting = 0;
							try {
								ratting = Float.parseFloat(rating);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							Log.v("alex rating", "To Location "
									+ to_location);

							// hm_id and p_id are stored as returned, while the text fields pass
							// through Constants.Checkfornull first.
							ListdataSeter.setHm_id(hm_id);
							ListdataSeter.setDate(Constants.Checkfornull(date));
							ListdataSeter.setFrom_location(Constants
									.Checkfornull(from_location));
							ListdataSeter.setTo_location(Constants
									.Checkfornull(to_location));
							ListdataSeter.setStart_time(Constants
									.Checkfornull(start_time));
							ListdataSeter.setP_id(p_id);
							ListdataSeter.setFirst_name(Constants
									.Checkfornull(first_name));
							ListdataSeter.setLast_name(Constants
									.Checkfornull(last_name));
							ListdataSeter.setEmail(Constants.Checkfornull(email));
							ListdataSeter
									.setPassenger_image(Constants
											.Checkfornull(passenger_image));
							ListdataSeter.setRating(ratting);
							ListdataSeter.setMobile(Constants
									.Checkfornull(mobile));
							ListdataSeter.setType(Constants.Checkfornull(type));

							// The list is only appended to and never cleared, so each run of this
							// task adds its rides after any already held.
							listadapter.add(ListdataSeter);

							Log.v("Result", first_name);
						}
					} else {
						String msg = getResources().getString(R.string.nodata);
						showAlert(msg);
					}
				}else if(status.equalsIgnoreCase("-3"))
				{

				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The return value is unused; onPostExecute decides from the status field.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The adapter is bound whenever status is "1", even if the data array held no rides.
			if(status.equalsIgnoreCase("1"))
			{
				passengerLIST.setAdapter(new MainMenuList(
						PassengerHistory.this, R.layout.history_custome_listview,
						listadapter));
			}else if(status.equalsIgnoreCase("-3"))
			{

			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}

			// Runs for every status, since onPreExecute always creates the dialog before the
			// background work starts.
			pDialog.dismiss();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(PassengerHistory.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

	}

	/**
	 * Adapter for the history rows. It keeps its own reference to the list it was given and reads
	 * each ride from it by position.
	 */
	class MainMenuList extends ArrayAdapter<GetterSetterForList> {
		ArrayList<GetterSetterForList> ListDataSets_arrayList;
		Context context;
		private TextView hltxtcdlocfrom;
		private TextView hltxtcdlocto;
		private TextView hldate;
		private TextView hltime;
		private View rawView;

		TextView hltxtc, from;
		private TextView hlpsngrName;
		private TextView hlpsngremail;
		private TextView hltxtfeedback;
		private ImageView hlimgpassenger;
		private TextView hlpsngrcall;
		private ImageView imgCall;
		private RatingBar hlratingBar;
		private LinearLayout hlpassenger;
		private ImageView image_prebook_tag;
		private String imageFroUrl;

		public MainMenuList(Context context, int textViewResourceId, ArrayList<GetterSetterForList> list_Fordata) {
			super(context, textViewResourceId, list_Fordata);
			this.context = context;
			ListDataSets_arrayList = list_Fordata;
			Log.v("sjdh", "size" + ListDataSets_arrayList.size());
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new ImageLoader is created on every getView call and stored in the activity's
			// imageloader field.
			imageloader = new ImageLoader(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is ignored, so every call inflates a fresh row and rebinds all its
			// views.
			rawView = inflater.inflate(R.layout.history_custome_listview, parent, false);
			
			
			LinearLayout bg_color=(LinearLayout) rawView.findViewById(R.id.bg_passnger);
			
			// alternate row colours
			if (position % 2 == 0) {
					bg_color.setBackgroundColor(Color.parseColor("#F1F0F0"));
				} else {
					bg_color.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			from = (TextView) rawView.findViewById(R.id.from);
			hltxtc = (TextView) rawView.findViewById(R.id.hltxtc);
			hltxtcdlocfrom = (TextView) rawView.findViewById(R.id.hltxtcdlocfrom);
			hltxtcdlocto = (TextView) rawView.findViewById(R.id.hltxtcdlocto);
			hldate = (TextView) rawView.findViewById(R.id.hltxtdate);
			hltime = (TextView) rawView.findViewById(R.id.hltxttime);
			hlimgpassenger = (ImageView) rawView.findViewById(R.id.hlimgpassenger);
			image_prebook_tag = (ImageView) rawView.findViewById(R.id.image_prebook_tag);
			imgCall = (ImageView) rawView.findViewById(R.id.imgCall);

			hlpsngrName = (TextView) rawView.findViewById(R.id.hltxtname);
			hlpsngremail = (TextView) rawView.findViewById(R.id.hltxtemail);
			hlpsngrcall = (TextView) rawView.findViewById(R.id.hltxtcall);
			hltxtfeedback = (TextView) rawView.findViewById(R.id.hltxtfeedback);
			hlratingBar = (RatingBar) rawView.findViewById(R.id.hlratingBar);
			hlpassenger=(LinearLayout) rawView.findViewById(R.id.hlpassenger);
			hltxtcdlocfrom.setTypeface(typeface.getFonts(PassengerHistory.this));
			hltxtcdlocto.setTypeface(typeface.getFonts(PassengerHistory.this));
			hldate.setTypeface(typeface.getFonts(PassengerHistory.this));
			hltime.setTypeface(typeface.getFonts(PassengerHistory.this));
			
			hlpsngrName.setTypeface(typeface.getFonts(PassengerHistory.this));
			hlpsngremail.setTypeface(typeface.getFonts(PassengerHistory.this));
			hlpsngrcall.setTypeface(typeface.getFonts(PassengerHistory.this));
			hltxtfeedback.setTypeface(typeface.getFonts(PassengerHistory.this));

			hltxtcdlocfrom.setText(ListDataSets_arrayList.get(position).getFrom_location());
			hltxtcdlocto.setText(ListDataSets_arrayList.get(position).getTo_location());

				// local time comes back as "date-time"
				try {
					String final_local = Constants.ConvertToLocalTime(
							ListDataSets_arrayList.get(position).getStart_time(),
							ListDataSets_arrayList.get(position).getDate());
					String[] final_local_local =final_local.split("-");
					hldate.setText(final_local_local[0]);
					hltime.setText(final_local_local[1]);
				} catch (Exception e) {
					
				}
			
			imageFroUrl = ListDataSets_arrayList.get(position).getPassenger_image();
			hlpsngrName.setText(ListDataSets_arrayList.get(position).getFirst_name()
					+ " " + ListDataSets_arrayList.get(position).getLast_name());
			hlpsngremail.setText(ListDataSets_arrayList.get(position).getEmail());
			hlpsngrcall.setText(ListDataSets_arrayList.get(position).getMobile());

			// The image is requested only when the URL is neither empty nor the literal text
			// "null"; otherwise the layout's default picture stays.
			if (!imageFroUrl.equalsIgnoreCase("")
					&& !imageFroUrl.equals("null")) {
				imageloader.DisplayImage(imageFroUrl, hlimgpassenger, false);
			}
			hlratingBar.setRating(ListDataSets_arrayList.get(position).getRating());

				// The prebooking tag is shown for every type except "Booking", compared ignoring
				// case. Its drawable and the feedback text size (16 for English, 13 otherwise)
				// depend on ltag.
				if (!ListDataSets_arrayList.get(position).getType().equalsIgnoreCase("Booking")) {
					image_prebook_tag.setVisibility(View.VISIBLE);
				
				if (ltag.equalsIgnoreCase("en")) {
					hltxtfeedback.setTextSize(16);
					image_prebook_tag.setBackgroundResource(R.drawable.prebooking_panel);
				} else {
					hltxtfeedback.setTextSize(13);
					image_prebook_tag.setBackgroundResource(R.drawable.prebooking_spanish_panel);
				}
			}

			// Both branches load the same string resources, so the labels follow the device's
			// resource locale rather than ltag.
			if (ltag.equalsIgnoreCase("en")) {
				from.setText(getResources().getString(R.string.from_row));
				hltxtc.setText(getResources().getString(R.string.to_row));
				hltxtfeedback.setText(getResources().getString(R.string.feedback));
			} else {
				from.setText(getResources().getString(R.string.from_row));
				hltxtc.setText(getResources().getString(R.string.to_row));
				hltxtfeedback.setText(getResources().getString(R.string.feedback));
			}



			imgCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// position is captured by the listener, so a tap dials the mobile number
					// stored for that row.
					callIntent.setData(Uri.parse("tel:"+ListDataSets_arrayList.get(position).getMobile()));
					startActivity(callIntent);					
				}
			});

			hlpassenger.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {			
				}
			});
			
			hltxtfeedback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The feedback screen receives the row's passenger id, hm_id and type plus
					// myKey. This activity is finished so that the back path runs through the
					// feedback screen.
					if(nclick){
						Log.v("feedback","jordancall");
						Intent i = new Intent(PassengerHistory.this,Passengerfeedback.class);
						String p_id=ListDataSets_arrayList.get(position).getP_id();
						String hm_id=ListDataSets_arrayList.get(position).getHm_id();
						String type=ListDataSets_arrayList.get(position).getType();
						Log.e("","type"+type);
						i.putExtra("P_ID",p_id);
						i.putExtra("Hm_id",hm_id);
						i.putExtra("type",type);
						i.putExtra("myShowValBack", myKey);
						// FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing
						// Passengerfeedback instance.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
					
				}
			});
			return rawView;
		}

	}

	@Override
	public void showAlert(String mesage) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				PassengerHistory.this);

		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		// set dialog message

		alertDialogBuilder
				.setMessage(mesage)

				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							// Cancel is wrapped so that an exception while closing is logged
							// instead of propagating.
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

	// sends the driver's hire status to the server
	class UpdateHireStatus extends AsyncTask<String, String, String> {

		String status;
		String d_id;
		String hireStatus;
		String originalResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			d_id = midpass.getMyID(context);
			Log.v("Driver Id", d_id);

			// myClick true sends "1", false sends "0"; with id 7 and myClick true the query reads
			// "hire_status=1&d_id=7".
			if (myClick) {
				hireStatus = "1";
			} else {
				hireStatus = "0";
			}

			Log.d("status : ", "" + hireStatus + " id " + d_id);
			try {

				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(Constants.my_url
						+ "updateHireStatus?hire_status=" + hireStatus + "&d_id="+ d_id);

				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", ""+originalResponse);

				JSONObject jsonObj = new JSONObject(originalResponse);
				JSONObject output = jsonObj.getJSONObject("response");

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

	@Override
	public void onResume() {
		super.onResume();
		Log.i("broadcastReceiver", "broadcastReceiver");
		// Makes this activity the one ActiveMessageHandler holds while it is in the foreground.
		ActiveMessageHandler.instance().setActivity(this);
	}

	@Override
	protected void onStart() {

		Log.i("broadcastReceiver", "broadcastReceiver");
		// Registration is repeated here as well as in onResume, so it is in place from the moment
		// the activity starts.
		ActiveMessageHandler.instance().setActivity(this);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing to null on pause means the handler holds no reference to this activity while it
		// is hidden.
		ActiveMessageHandler.instance().setActivity(null);
	}

}
