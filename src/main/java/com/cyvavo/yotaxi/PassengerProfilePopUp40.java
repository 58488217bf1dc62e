/*
 * Shows one passenger's profile, fetched from the server by the id passed in the "pass_id" intent
 * extra, on a screen with a sliding menu. onCreate binds the views, applies the preferred font and
 * resource strings, wires the back, call and menu buttons, and starts PassangerData only when a
 * network is available. That task parses the reply in the background into this activity's fields
 * and the pflistadapter list, and onPostExecute copies them into the views and attaches
 * MainMenuList, which reads the same list. UpdateHireStatus separately posts a 1 or 0 hire status,
 * chosen from myClick, for the id that SaveIdPass returns.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.lazyloading.ImageLoader;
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

public class PassengerProfilePopUp40 extends SlidingMenu   {

	/**
	 * Field initializers run on the instance, so this is the activity itself, used wherever a
	 * Context is needed.
	 */
	Context context = this;
	ProgressDialog pDialog;
	SharedPreferences ppassdata;
	private LinearLayout contentlay;
	private String pp_id;
	/**
	 * pfmobile starts as an empty string so the call button's equals check does not fail before
	 * the data arrives; the other profile fields stay null until PassangerData sets them.
	 */
	String pffname, pflname, pfemail, pfrating, pfmobile = "", pfpimg;
	String pfpfeedback, pfpfname, pfplname, pfpid;
	public GetterSetterForList pfListdataSeter;
	/**
	 * Feedback rows filled in the background and read by MainMenuList; nothing in this class
	 * clears it, so each run of PassangerData adds to it.
	 */
	ArrayList<GetterSetterForList> pflistadapter = new ArrayList<GetterSetterForList>();
	/**
	 * Static reference set to the current instance in onCreate and finished in onBackPressed.
	 */
	public static Activity profilepopupactivity = null;
	private TextView review_not_avia;
	private ImageView review_img_bottom;
	String[] lang = { "English", "Spanish" };
	String isSelected = "";
	PopupWindow detailView;
	Lang_Font_Pref typeface;
	String ltag;
	ImageView passprofile, ppimagephonecall, ppfback, ppfsetting;
	ImageLoader imageloader;
	static TextView ppfheading, ppfname, ppfemail, ppfreview, ppfrating;
	RatingBar pprat;
	ListView pffeedback;
	float ppsetrat;
	String counter;

	String myKey;
	String myKeyback;
	String stag = "on";
	protected boolean isSatingon = true;

	SaveIdPass midpass = new SaveIdPass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passenger_profile);
		profilepopupactivity = this;

		Intent intent = getIntent();
		// Query value for the details request; if the extra is absent this is null and string
		// concatenation puts "null" in the URL.
		pp_id = intent.getStringExtra("pass_id");
		myKeyback = intent.getStringExtra("myShowValBack");
		counter = intent.getStringExtra("counter");
		Log.v("val", "backval" + myKeyback);
		myKey = "myLogin";
		try {
			Log.e("", "Profile Counter" + counter);
		} catch (Exception e) {
		}

		// ******************Change Language
		// *******************//
		typeface = new Lang_Font_Pref(this);
		imageloader = new ImageLoader(this);

		ppfheading = (TextView) findViewById(R.id.pptxtheading);
		ppfname = (TextView) findViewById(R.id.pptxtname);
		ppfemail = (TextView) findViewById(R.id.pptxtemail);
		ppfreview = (TextView) findViewById(R.id.pptxtReview);

		passprofile = (ImageView) findViewById(R.id.ppimgpess);
		ppimagephonecall = (ImageView) findViewById(R.id.ppimagephonecall);
		ppfback = (ImageView) findViewById(R.id.ppimgback);
		ppfsetting = (ImageView) findViewById(R.id.ppimgsetting);

		ppfheading.setTypeface(typeface.getFonts(context));
		ppfname.setTypeface(typeface.getFonts(context));
		ppfemail.setTypeface(typeface.getFonts(context));
		ppfreview.setTypeface(typeface.getFonts(context));

		review_not_avia = (TextView) findViewById(R.id.review_not_avia);
		review_img_bottom = (ImageView) findViewById(R.id.review_img_bottom);
		review_not_avia.setTypeface(typeface.getFonts(context));
		pprat = (RatingBar) findViewById(R.id.ppratingBar2);
		contentlay = (LinearLayout) findViewById(R.id.ll);
		pffeedback = (ListView) findViewById(R.id.pplistView1);

		ppfback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ppimagephonecall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Until PassangerData stores a number, a tap does nothing; ACTION_CALL places the
				// call directly instead of opening the dialer.
				if (!pfmobile.equals("")) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + pfmobile));
					startActivity(callIntent);
				}
			}
		});

		// An empty stored language falls back to "en".
		if (typeface.getMylang(context).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = typeface.getMylang(context);
		}

		// Both branches call changeData_PP, which reads every label from resources, so the text
		// shown follows the resource configuration.
		if (ltag.equalsIgnoreCase("en")) {
			changeData_PP();
		} else {
			changeData_PP();
		}

		InitSlider(myKey, ppfsetting, 8);
		ppfsetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SliderClickevent(myKey);
			}
		});

		// Without a network the fetch is never started and only the alert appears, leaving the
		// labels set above and empty profile fields.
		if (typeface.isNetworkAvailable(this)) {
			new PassangerData().execute();
		} else {
			String msg = getResources().getString(R.string.network);
			showAlert(msg);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes the instance stored in profilepopupactivity, which onCreate set to this
		// activity.
		profilepopupactivity.finish();
	}

	public void changeData_PP() {
		ppfheading.setText(getResources().getString(R.string.passengerprofile));
		ppfreview.setText(getResources().getString(R.string.review));
		review_not_avia.setText(getResources().getString(R.string.no_review_avi));

	}

	@Override
	public void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		// Setting Dialog Message
		alertDialogBuilder.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						try {
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// Showing Alert Dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Adapter over pflistadapter, one row per feedback entry; getItem returns null and getItemId
	 * 0, so callers must read rows from the list by position.
	 */
	class MainMenuList extends BaseAdapter {

		/**
		 * Row views are held in fields and overwritten by each getView call, so they only refer to
		 * the row most recently built.
		 */
		private View rawView;
		private TextView pltxtcomment, pltxtdrivername;
		private LinearLayout alllist;

		@Override
		public int getCount() {
			return pflistadapter.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.v("hello", "hkjsadhasdhaksdasdhkhkhhkhkhhkhk");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			rawView = inflater.inflate(R.layout.passanger_profile_custome_listview, parent, false);

			pltxtcomment = (TextView) rawView.findViewById(R.id.pltxtcomment);
			pltxtdrivername = (TextView) rawView.findViewById(R.id.pltxtdrivername);
			alllist = (LinearLayout) rawView.findViewById(R.id.alllist);
			Log.v("sdal", "asdlih" + pflistadapter.get(position).getFeedback_First_Name() + " "
					+ pflistadapter.get(position).getFeedback_Last_Name());
			// The author line is a dash, the first name, a space and the last name, so names "A"
			// and "B" show as "- A B".
			pltxtdrivername.setText("- " + pflistadapter.get(position).getFeedback_First_Name() + " "
					+ pflistadapter.get(position).getFeedback_Last_Name());
			pltxtcomment.setText(pflistadapter.get(position).getFeedback_data());

			alllist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return rawView;
		}

	}

	// ************************Fetching Data from Server*******************//
	class PassangerData extends AsyncTask<String, String, String> {
		/**
		 * status starts empty so onPostExecute can compare it even when the request or parsing
		 * failed, which sends it to the final toast branch.
		 */
		String originalResponse, status = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so it stays until onPostExecute dismisses it.
			pDialog = new ProgressDialog(PassengerProfilePopUp40.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// defaultHttpClient
				HttpClient httpclient = new DefaultHttpClient();
				// The passenger id travels in the query string; the POST has no body.
				HttpPost httppost = new HttpPost(
						Constants.my_url + "GetPassengerDetails?p_id=" + pp_id);
				HttpResponse response = httpclient.execute(httppost);
				// If the request throws, originalResponse stays null, the JSONObject constructor
				// below fails, and the last catch absorbs it with status still empty.
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);
			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// Expected shape: a "response" object holding "status" and a "data" array of
				// passengers, each with its own "feedback" array.
				JSONObject output = new JSONObject(originalResponse)
						.getJSONObject("response");
				status = output.optString("status");

				if (status.equals("1")) {
					JSONArray pfdata = output.getJSONArray("data");
					if (!pfdata.equals("") && pfdata != null) {
						// Each element overwrites the same profile fields, so with several
						// passengers the last one is shown, while feedback from all of them is
						// appended to the one list.
						for (int i = 0; i < pfdata.length(); i++) {
							JSONObject pfpdata = pfdata.getJSONObject(i);
							pffname = Constants
									.Checkfornull(pfpdata.optString("first_name"));
							pflname = Constants
									.Checkfornull(pfpdata.optString("last_name"));
							pfemail = Constants.Checkfornull(pfpdata.optString("email"));
							pfmobile = Constants
									.Checkfornull(pfpdata.optString("mobile"));
							pfpimg = Constants.Checkfornull(pfpdata
									.optString("passenger_image"));
							// The rating is kept as raw text and parsed to a float in
							// onPostExecute.
							pfrating = pfpdata.optString("rating");
							// A missing "feedback" array throws here; the catch below stops
							// parsing, but fields already set remain and onPostExecute still shows
							// them.
							JSONArray pffeedback = pfpdata.getJSONArray("feedback");
							System.out.println("hellllllllllllllllllllllllllllllll "
									+ pffeedback.length());
							for (int j = 0; j < pffeedback.length(); j++) {
								JSONObject pffdata = pffeedback.getJSONObject(j);
								pfpid = pffdata.optString("f_id");
								pfpfeedback = Constants.Checkfornull(pffdata
										.optString("feedback"));
								pfpfname = Constants.Checkfornull(pffdata
										.optString("first_name"));
								pfplname = Constants
										.Checkfornull(pffdata.optString("last_name"));
								// A new holder per feedback entry, so list items do not share
								// state.
								pfListdataSeter = new GetterSetterForList();
								pfListdataSeter.setFeedback_data(pfpfeedback);
								pfListdataSeter.setFeedback_First_Name(pfpfname);
								pfListdataSeter.setFeedback_Last_Name(pfplname);
								pflistadapter.add(pfListdataSeter);
							}

						}
					} else {

						String msg = getResources().getString(R.string.nodata);
						showAlert(msg);
					}
				}
				// Other statuses are reported on the UI thread in onPostExecute

				Log.v("Server Data Get", "passdata" + status);
			} catch (ParseException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Results reach onPostExecute through the outer and task fields, not through this
			// return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only status "1" with a passenger in data fills the screen; the fields read below are
			// set only on that path.
			if (status.equals("1") && pffname != null) {

				ppfname.setText(pffname + " " + pflname);
				ppfemail.setText(pfemail);

				// The image is loaded only for a non-empty path.
				if (!pfpimg.equalsIgnoreCase("")) {
					imageloader.DisplayImage(pfpimg, passprofile, false);
				}
				// rating is numeric text such as "4.5"; an empty, null or non-numeric one leaves
				// no stars.
				try {
					ppsetrat = Float.parseFloat(pfrating);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				pprat.setRating(ppsetrat);

				System.out.println("Size of list is======== " + pflistadapter.size());
				// The adapter is attached only after parsing, so getCount sees the complete list.
				pffeedback.setAdapter(new MainMenuList());
				// An empty list shows the no-review text and hides the bottom image; otherwise the
				// reverse.
				if (pflistadapter.size()<=0) {
					review_not_avia.setVisibility(View.VISIBLE);
					review_img_bottom.setVisibility(View.INVISIBLE);
				}else {
					review_not_avia.setVisibility(View.INVISIBLE);
					review_img_bottom.setVisibility(View.VISIBLE);
				}
				
			} else if (status.equalsIgnoreCase("-3")) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();

			}
			// Runs after every branch, so the dialog opened in onPreExecute is always closed.
			pDialog.dismiss();
		}
	}
	// *******************Fetching Data from Server********************//

	@Override
	public void onResume() {
		super.onResume();
		Log.i("broadcastReceiver", "broadcastReceiver");
		// onStart, onResume and onPause each pass null to ActiveMessageHandler, so this screen
		// never registers itself there.
		ActiveMessageHandler.instance().setActivity(null);
	}

	@Override
	protected void onStart() {
		Log.i("broadcastReceiver", "broadcastReceiver");
		ActiveMessageHandler.instance().setActivity(null);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActiveMessageHandler.instance().setActivity(null);
	}

	/** When My hire status button click */
	boolean myClick;

	/**
	 * Sends the hire status for the id from SaveIdPass; there is no onPostExecute, and the reply
	 * status is only logged.
	 */
	class UpdateHireStatus extends AsyncTask<String, String, String> {

		String d_id;
		String originalResponse, status, hireStatus;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			d_id = midpass.getMyID(context);
			Log.v("Driver Id", d_id);

			if (myClick) {
				// myClick defaults to false, so unless it is set the status sent is "0"; with
				// myClick true and id 12 the URL ends updateHireStatus?hire_status=1&d_id=12.
				hireStatus = "1";
			} else {
				hireStatus = "0";
			}

			Log.d("status : ", hireStatus + " id " + d_id);

			try {

				// defaultHttpClient
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						Constants.my_url + "updateHireStatus?hire_status="
								+ hireStatus + "&d_id=" + d_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);

				// A null or malformed reply makes this throw, and the final catch leaves status
				// null.
				JSONObject jObj = new JSONObject(originalResponse)
						.getJSONObject("response");
				status = jObj.optString("status");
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
