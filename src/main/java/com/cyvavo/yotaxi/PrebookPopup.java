/*
 * Shows a driver an incoming prebooking as a full-screen popup, built from the JSON string in the
 * intent's "data" extra, and lets them accept with a quoted amount or reject it. onCreate parses
 * the JSON into the pb* fields, plays the default ringtone for 1.5 seconds, fills the labels and
 * wires the buttons. Accept opens the amount dialog, which stores mamount and starts
 * AcceptRequest; reject starts RejectRequest. Both tasks post to the prebooking server and read a
 * status code from it. A status of "1" on accept saves the booking, appends it to list, and has
 * myPrebookNoti add a calendar event and two alarms from the last list entry.
 * Constants.check_if_open points at this activity while it is in the foreground.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.gcm.ConnectionDAO;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PrebookPopup extends Activity {

	/**
	 * Static captions, which changeLanguage fills, plus the labels for the passenger's name,
	 * email, local pickup date and time, addresses and comment.
	 */
	private TextView prebookpickuplocation, txtprebooking,
			prebookpickuptime, prebooktxtname, prebookdate, txtprebooktime,
			prebooktxtaddrespickup,prebookpickuptxt,prebooktxtdropoff, prebooktxtaddresdropoff, prebooktxtrat, prebooktxtemail,prebookcomments;
	
	private ImageView pppimgpess, prebookcall, closeprebook;
	LinearLayout btnreject, btnaccept;
	TextView reject_bttn_txt, accept_bttn_txt;
	private RatingBar prebookratingBar2;
	ImageLoader ppimageloader;
	/**
	 * Values from the intent's JSON, set in onCreate before any button can start a request.
	 * mamount is the amount typed in the amount dialog and is sent by AcceptRequest.
	 */
	String data, pbfname, pblname, pbemail, pbmobile,
			pblat, pblong, pbpickup, pbdrop, pbdate, pbtime, pbcomment,
			pbimage, pbpid, pbuniqueid, pbrat,mamount,pbpname, pbpdate,
			pbptime, pbppickup, pbpdrop;
	ProgressDialog pDialog;
	/**
	 * Stays 0 when the rating text cannot be parsed, so the rating bar then shows no stars.
	 */
	float ppsetrat;
	final Context context = this;
	/**
	 * hmap and list are filled only after a successful accept, with one map of NAME, DATE and TIME
	 * per accept. myPrebookNoti reads only the last map.
	 */
	HashMap<String, String> hmap;
	private int id1, alarmid;
	ArrayList<HashMap<String, String>> list;
	Lang_Font_Pref typeface;
	String ltag;
	/**
	 * Supplies the driver id sent as d_id by both the accept and reject requests.
	 */
	SaveIdPass midpass = new SaveIdPass();
	public ConnectionDAO connectionDAO;
	Dialog amtdetail;
	String type;
	/**
	 * h, mm, day, month and year hold the pickup as parsed by myPrebookNoti from the last list
	 * entry, with month 1-based. startDate is the parsed start of the calendar event.
	 */
	int h; int mm; public int day; public int month; public int year;	public String month_s; public String dateStarts2; Date endDate; Date startDate;private String dat1;private Uri event;private Object event1;String dropoff_lat;String dropoff_lng;
	MediaPlayer mPlayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prebook_popup);

		connectionDAO = new ConnectionDAO(this);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		// Set here and again in onResume, and cleared in onPause, so the shared reference is
		// non-null only while this popup is in the foreground.
		Constants.check_if_open = PrebookPopup.this;

		
        // The whole booking arrives as a single JSON string under the "data" extra.
        data = getIntent().getExtras().getString("data");
		
		try {
			Log.v(":::::::::Data","Pre-Booking - "+data);
			JSONObject jsonObj = new JSONObject(data);
			if (!jsonObj.equals("") && jsonObj != null) {
				pbfname = Constants.Checkfornull(jsonObj.optString("first_name"));
				pblname = Constants.Checkfornull(jsonObj.optString("last_name"));
				pbemail = Constants.Checkfornull(jsonObj.optString("email"));
				pbmobile = Constants.Checkfornull(jsonObj.optString("mobile"));
				pblat = jsonObj.optString("pickup_lat");
				pblong = jsonObj.optString("pickup_lng");
				pbpickup = Constants.Checkfornull(jsonObj.optString("pickup_location"));
				pbdrop = Constants.Checkfornull(jsonObj.optString("dropoff_location"));
				pbdate = jsonObj.optString("pickup_date");
				pbtime = jsonObj.optString("pickup_time");
				pbcomment = Constants.Checkfornull(jsonObj.optString("comment"));
				pbimage = Constants.Checkfornull(jsonObj.optString("passenger_image"));
				pbpid = jsonObj.optString("p_id");
				pbuniqueid = jsonObj.optString("unique_id");
				pbrat = jsonObj.optString("rating");
				type = jsonObj.optString("type");
				dropoff_lat = jsonObj.optString("dropoff_lat");
				dropoff_lng = jsonObj.optString("dropoff_lng");
				Log.v("Data:::::::::","Pre-Booking"+pbdate+pbpickup+pbcomment+pbtime);
			} else {
				String msg = getResources().getString(R.string.nodata);
				showAlert(msg);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Cuts leading and trailing spaces, so the displayed addresses carry no padding and a
		// comment of only spaces counts as empty in the length check below.
		pbpickup = pbpickup.trim();
		pbdrop = pbdrop.trim();
		pbcomment = pbcomment.trim();

		try
		{
		// The default ringtone plays to alert the driver. Any failure to load or play it is
		// caught, so the popup still opens silently.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		final Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
	    r.play();
	    

    	 // stop the ringtone after a short moment
    	 CountDownTimer Count = new CountDownTimer(1500, 1000) 
    	 
    	 {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {			
			 r.stop();
			  }}; 
    			Count.start();
	    
		}catch (Exception e) { e.printStackTrace(); 
		}
		
		 
		ppimageloader = new ImageLoader(this);
		typeface = new Lang_Font_Pref(this);
		list = new ArrayList<HashMap<String, String>>();
		
		prebookpickuplocation = (TextView) findViewById(R.id.prebookpickuplocation);
		reject_bttn_txt	= (TextView) findViewById(R.id.reject_bttn_txt);
		accept_bttn_txt	= (TextView) findViewById(R.id.accept_bttn_txt);
		prebookpickuptime = (TextView) findViewById(R.id.prebookpickuptime);
		prebooktxtname = (TextView) findViewById(R.id.prebooktxtname);
		prebooktxtemail = (TextView) findViewById(R.id.prebooktxtemail);
		prebookdate = (TextView) findViewById(R.id.prebookdate);
		txtprebooktime = (TextView) findViewById(R.id.txtprebooktime);
		prebooktxtaddrespickup = (TextView) findViewById(R.id.prebooktxtaddrespickup);
		prebooktxtaddresdropoff = (TextView) findViewById(R.id.prebooktxtaddresdropoff);
		prebookcomments = (TextView) findViewById(R.id.prebookcomments);
		txtprebooking = (TextView) findViewById(R.id.txtprebooking);
		prebookpickuptxt = (TextView) findViewById(R.id.prebookpickuptxt);
		prebooktxtdropoff = (TextView) findViewById(R.id.prebooktxtdropoff);
		pppimgpess = (ImageView) findViewById(R.id.pppimgpess);
		prebookcall = (ImageView) findViewById(R.id.prebookcall);
		closeprebook = (ImageView) findViewById(R.id.closeprebook);
		prebookratingBar2 = (RatingBar) findViewById(R.id.prebookratingBar2);
		btnaccept = (LinearLayout) findViewById(R.id.prebookbtnaccept);
		btnreject = (LinearLayout) findViewById(R.id.prebookbtnreject);
		

		
		prebooktxtname.setText(pbfname + " " + pblname);
		prebooktxtemail.setText(pbemail);
		// The server date and time are converted to local time. The result is split on "-", and
		// piece 0 is shown as the date and piece 1 as the time.
		String[] final_local = Constants.ConvertToLocalTime(pbtime, pbdate).split("-");
		prebookdate.setText(final_local[0]);
		txtprebooktime.setText(final_local[1]);
		prebooktxtaddrespickup.setText("- " + pbpickup);
		prebooktxtaddresdropoff.setText("- " + pbdrop);
		
		
		// Every label gets the same font from the language preference helper.
		prebookpickuplocation.setTypeface(typeface.getFonts(this));
		prebookpickuptime.setTypeface(typeface.getFonts(this));
		prebooktxtname.setTypeface(typeface.getFonts(this));
		prebooktxtemail.setTypeface(typeface.getFonts(this));
		prebookdate.setTypeface(typeface.getFonts(this));
		txtprebooktime.setTypeface(typeface.getFonts(this));
		prebooktxtaddrespickup.setTypeface(typeface.getFonts(this));
		prebooktxtaddresdropoff.setTypeface(typeface.getFonts(this));
		prebookcomments.setTypeface(typeface.getFonts(this));
		txtprebooking.setTypeface(typeface.getFonts(this));
		prebookpickuptxt.setTypeface(typeface.getFonts(this));
		prebooktxtdropoff.setTypeface(typeface.getFonts(this));
		reject_bttn_txt.setTypeface(typeface.getFonts(this));
		accept_bttn_txt.setTypeface(typeface.getFonts(this));
		
		
		
		
		// optString returns "" for a missing key; a blank or non-numeric rating shows as 0.
		try {
			ppsetrat = Float.parseFloat(pbrat);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		prebookratingBar2.setRating(ppsetrat);
		ppimageloader.DisplayImage(pbimage, pppimgpess, false);
		

		// An empty stored language falls back to "en".
		if (typeface.getMylang(context).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = typeface.getMylang(context);
		}

		// Both branches store the language tag and relabel the screen the same way.
		if (ltag.equalsIgnoreCase("en")) {
			typeface.setLanguage(ltag, context);
			changeLanguage();
		} else {
			typeface.setLanguage(ltag, context);
			changeLanguage();
		}

		// changeLanguage has just put the feedback caption into prebookcomments. The passenger's
		// comment replaces that caption only when it is non-empty, so this must run after
		// changeLanguage.
		if(pbcomment.length() > 0){
		prebookcomments.setText(pbcomment);
		}
		
		closeprebook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PrebookPopup.this.finish();
			}
		});

		prebookcall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// ACTION_CALL dials the passenger's number directly, without showing the dialer
				// first.
				String number = "tel:" + pbmobile;
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse(number));
				startActivity(callIntent);
				
			}
		});

		btnaccept.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (typeface.isNetworkAvailable(PrebookPopup.this)) {
					// Accept stays disabled while the amount popup is open. Closing or cancelling
					// the popup, or a failed accept response, re-enables it.
					btnaccept.setClickable(false);
					showAmtPopup(v);
					
				} else {
					btnaccept.setClickable(true);
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}
			}
		});

		btnreject.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (typeface.isNetworkAvailable(PrebookPopup.this)) {
					// Reject stays disabled while its request runs. RejectRequest re-enables both
					// buttons when the status is neither "1" nor "-3".
					btnreject.setClickable(false);
					new RejectRequest().execute();
				} else {
					btnreject.setClickable(true);
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}
			}
		});
	}

	/**
	 * Builds the amount dialog from amount_popup, sized to full width and wrapped height on a
	 * transparent background. The close button, a cancel or the send button end it, and only send
	 * starts AcceptRequest.
	 */
	public void showAmtPopup(View v) {
String countryCode;
		
		LayoutInflater layoutInflater = LayoutInflater.from(PrebookPopup.this);
		View viewpopup = layoutInflater.inflate(R.layout.amount_popup, null);
		amtdetail = new Dialog(this);
		amtdetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		amtdetail.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		amtdetail.getWindow().setGravity(Gravity.CENTER);
		amtdetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		amtdetail.setContentView(viewpopup);		
		TextView amttxtamt = (TextView)viewpopup.findViewById(R.id.amttxtamt);
		final TextView amttxtsign = (TextView)viewpopup.findViewById(R.id.amttxtsign);
		final EditText amttxtdigit = (EditText)viewpopup.findViewById(R.id.amttxtdigit);
		final LinearLayout amtbtncash = (LinearLayout)viewpopup.findViewById(R.id.amtbtncash);
		TextView amttxtcash = (TextView)viewpopup.findViewById(R.id.amttxtcash);
		amttxtamt.setText(getResources().getString(R.string.amount_txt));
		amttxtcash.setText(getResources().getString(R.string.send));
		ImageButton closeClickpop = (ImageButton) viewpopup.findViewById(R.id.closeClickpop);
		closeClickpop.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				btnaccept.setClickable(true);
				btnreject.setClickable(true);
				amtdetail.dismiss();
			}
		});
		// The Back key or a tap outside the dialog re-enables them the same way.
		amtdetail.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				btnaccept.setClickable(true);
				btnreject.setClickable(true);
			}
		});
		amttxtamt.setTypeface(typeface.getFonts(context));
		amttxtsign.setTypeface(typeface.getFonts(context));
		amttxtdigit.setTypeface(typeface.getFonts(context));
		amttxtcash.setTypeface(typeface.getFonts(context));
		
		/** get countrycode*/
		
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// The currency sign comes from the SIM's country code. For example, "gb" becomes "GB", and
		// that country's currency gives its symbol for the device locale. An empty or unknown code
		// throws, and the sign keeps its layout text.
		try {
			countryCode = tm.getSimCountryIso().toUpperCase();
			Locale l = new Locale("", countryCode);
			amttxtsign.setText(Currency.getInstance(l).getSymbol());
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		
		amtbtncash.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				mamount= amttxtdigit.getText().toString().trim();
				// An empty amount shows an alert and leaves the dialog open with focus in the
				// amount field, so nothing is sent.
				if(mamount.equalsIgnoreCase(""))
				{
					String msg = getResources().getString(R.string.enteramt);
					showAlert(msg);
					amttxtdigit.requestFocus();
					amtbtncash.setClickable(true);
				}else
				{
					// The keyboard is hidden, and kept hidden for this window, before the dialog
					// closes and the request starts.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(amtbtncash.getWindowToken(), 0);
					PrebookPopup.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					amtbtncash.setClickable(false);
					amtdetail.dismiss();
					new AcceptRequest().execute();
				}
				
			}
		});
		amtdetail.show();
	}
	/**
	 * Shows a message whose OK button closes both the alert and this popup. Its key listener does
	 * the same on Back and returns true, so it consumes every key, Back included.
	 */
	private void ActionAfterDialog(String Message) 
	{
		  AlertDialog.Builder alert = new AlertDialog.Builder(context);
		  alert.setMessage(""+Message);
		  alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
				PrebookPopup.this.finish();
			}
			});
		  alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					PrebookPopup.this.finish();
				}
				return true;
			}
		});
		alert.show();
	}
	/**
	 * Posts the driver's acceptance with the amount off the UI thread. It then acts on the
	 * server's status on the UI thread.
	 */
	class AcceptRequest extends AsyncTask<String, String, String> {

		/**
		 * Starts as "", so a network failure, an empty response or a malformed response all reach
		 * the final else branch in onPostExecute.
		 */
		String status = "";
		String originalResponse;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {

			try {
				String d_idd = midpass.getMyID(PrebookPopup.this);
				// All parameters go in the query string of a POST. Only the amount is URL-encoded,
				// so an amount such as "10 50" is sent as "10%2050".
				Uri uri1 = Uri.parse(Constants.myPrebooking_url
						+ "acceptRequestToPassenger?p_id=" + pbpid + "&d_id="
						+ d_idd + "&unique_id=" + pbuniqueid+"&amount="+Uri.encode(mamount));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(uri1.toString());
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ","URL Accept 40 - " +  Constants.myPrebooking_url + "acceptRequestToPassenger?p_id=" + pbpid + "&d_id="
						+ d_idd + "&unique_id=" + pbuniqueid+"&amount="+mamount + " re "
						+ originalResponse);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The body must be an object with a "response" object holding "status". A missing
			// "response" throws JSONException, which is caught and leaves status "".
			try {
				if (originalResponse != null) {
					JSONObject jsonObj = new JSONObject(originalResponse);
					JSONObject res = jsonObj.getJSONObject("response");
					status = res.optString("status");
					Log.v("Server Data Get", "devtester accept" + status);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (status.equals("1")) {
				// Keeps the booking for ReminderActivity and schedules its reminders, at the local
				// pickup time in the texts they compare and split.
				try {
					// The server's pickup date and time are read as GMT in the form "MM/dd/yyyy
					// HH:mm" and reformatted in the device's zone. For example, 14:30 GMT on a
					// UTC+2 device becomes "16:30", and a late pickup can move to the next day's
					// date.
					SimpleDateFormat gmt = new SimpleDateFormat("MM/dd/yyyy HH:mm");
					gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
					Date pickup = gmt.parse(pbdate + " " + pbtime);
					String date = new SimpleDateFormat("MM-dd-yyyy").format(pickup);
					// "H:mm" gives an hour without a leading zero, such as "9:05". myPrebookNoti
					// splits it on ":" into h=9 and mm=5.
					String time = new SimpleDateFormat("H:mm").format(pickup);
					String name = pbfname + " " + pblname;
					connectionDAO.insertPrebookdata(name, pbemail, pbmobile, pbpickup, pbdrop,
							date, time, pbcomment, pbimage, pbpid, pbrat, pbuniqueid);
					hmap = new HashMap<String, String>();
					hmap.put("NAME", name);
					hmap.put("DATE", date);
					hmap.put("TIME", time);
					list.add(hmap);
					// myPrebookNoti reads the entry just added, so the list.add must come first.
					myPrebookNoti();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
				// The popup closes after a successful accept even if the date could not be parsed
				// and no reminder was stored.
				PrebookPopup.this.finish();
			} 
			else if(status.equalsIgnoreCase("0")){
				ActionAfterDialog(getResources().getString(R.string.ridealreadybooked));
			}
			else if(status.equalsIgnoreCase("-3")){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
				PrebookPopup.this.finish();
			}
			else {
			
				// Any other status, including a failed request, re-enables both buttons and keeps
				// the popup open so the driver can retry.
				btnaccept.setClickable(true);
				btnreject.setClickable(true);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Posts the rejection off the UI thread, without an amount. Its status handling matches
	 * AcceptRequest except that it has no "0" case.
	 */
	class RejectRequest extends AsyncTask<String, String, String> {

		String status = "";
		String originalResponse;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {

			try {
				String d_idd = midpass.getMyID(PrebookPopup.this);
				Uri uri1 = Uri.parse(Constants.myPrebooking_url
						+ "rejectRequestToPassenger?p_id=" + pbpid
						+ "&unique_id=" + pbuniqueid + "&d_id=" +d_idd);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(uri1.toString());
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ","Reject Pre book-" +  Constants.myPrebooking_url + "rejectRequestToPassenger?p_id=" + pbpid
						+ "&unique_id=" + pbuniqueid + "&d_id=" +d_idd + " re "
						+ originalResponse);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (originalResponse != null) {
					JSONObject jsonObj = new JSONObject(originalResponse);
					JSONObject res = jsonObj.getJSONObject("response");
					status = res.optString("status");
					Log.v("Server Data Get", "devtester reject" + status);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A successful rejection closes the popup without a message.
			if (status.equals("1")) {				
				PrebookPopup.this.finish();
			}else if(status.equalsIgnoreCase("-3")){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
				PrebookPopup.this.finish();
			}  else {		
				// The buttons are re-enabled so the driver can try again.
				btnaccept.setClickable(true);
				btnreject.setClickable(true);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.prebook_popup, menu);
		return true;
	}

	/**
	 * Turns the last accepted booking into a calendar event and two alarms. DATE must be
	 * "MM-dd-yyyy" and TIME "H:mm", as AcceptRequest writes them. If list is empty, nothing
	 * happens.
	 */
	private void myPrebookNoti()
	{
		if(list.size()>0)
		{
		String[] datesplit = list.get(list.size() -1).get("DATE").split("-");
		// Split piece 0 is the month, piece 1 the day and piece 2 the year. For example,
		// "03-05-..." gives month=3 and day=5.
		month=Integer.parseInt(datesplit[0]);
		day=Integer.parseInt(datesplit[1]);
		year=Integer.parseInt(datesplit[2]);

		String[] timesplit = list.get(list.size() -1).get("TIME").split(":");
		h=Integer.parseInt(timesplit[0]);
		mm=Integer.parseInt(timesplit[1]);

		if (month == 1)
		{
			month_s="January";
		} 
		else if (month == 2) 
		{
			month_s="February";
		} 
		else if (month == 3)
		{
			month_s="March";
		}
		else if (month == 4)
		{
			month_s="April";
		}
		else if (month == 5) 
		{
			month_s="May";
		}
		else if (month == 6)
		{
			month_s="June";
		}
		else if (month == 7) 
		{
			month_s="July";
		}
		else if (month == 8) 
		{
			month_s="August";
		}
		else if (month == 9)
		{
			month_s="September";
		}
		else if (month == 10) 
		{
			month_s="October";

		}
		else if (month == 11)
		{
			month_s="November";
		}
		else if (month == 12) 
		{
			month_s="December";
		}
		
		// A one-digit day is padded to two digits to match the "dd" pattern below. For example,
		// month 3, day 5 and TIME "9:05" give "March 05, <year>, 9:05".
		if(String.valueOf(day).length() < 2)
		{
	
			dateStarts2=month_s+" 0"+day+", "+year+", "+list.get(list.size() -1).get("TIME");	
		}
		else {
			dateStarts2=month_s+" "+day+", "+year+", "+list.get(list.size() -1).get("TIME");

		}

		try {
			// Uses English month names in the pattern, since month_s is always English text.
			DateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy, h:mm", Locale.ENGLISH);
			
			 
		    try {
				startDate = formatter.parse(dateStarts2);
			   
					} 
		    catch (java.text.ParseException e)
			{e.printStackTrace();}

			/******************* Insert Event ***********************/
			Uri EVENTS_URI = Uri.parse(getCalendarUriBase() + "events");
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			TimeZone timeZone = TimeZone.getDefault();
				values.put("eventTimezone", timeZone.getID());
			values.put("calendar_id", 1);
			values.put("title", "Prebooking ");
			values.put("allDay", 0);
				values.put("dtstart", startDate.getTime());
				values.put("dtend", startDate.getTime());
			
			values.put("description", "Pre booked by "+ list.get(list.size() - 1).get("NAME"));
				values.put("hasAttendeeData", 1);
			values.put("hasAlarm", 0);
				event = cr.insert(EVENTS_URI, values);
		} catch (ParseException e) {
			e.printStackTrace();
		}

			/******************* Create Alarm ***********************/
			Calendar alarmTime = Calendar.getInstance();
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmTime.clear();
			alarmTime.set(year,month-1,day,h, mm-5);
		Log.v("CAl","CALNAM5" +	alarmTime.getTime() + year + "day" + day +"min" +mm + "HOURS" + h + "month" + (month -1));
			// The request code is the alarm time in milliseconds cast to int, so the five-minute
			// and two-minute alarms get separate PendingIntents. AlarmReceiver fires five minutes
			// before pickup and AlarmReceiverPopup fires two minutes before.
			PendingIntent fiveMinuteAlarm = PendingIntent.getBroadcast(this, (int) alarmTime.getTimeInMillis(), new Intent(this, AlarmReceiver.class), 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), fiveMinuteAlarm);
			
			alarmTime.set(year,month-1,day,h, mm-2);
			PendingIntent twoMinuteAlarm = PendingIntent.getBroadcast(this, (int) alarmTime.getTimeInMillis(),	new Intent(this, AlarmReceiverPopup.class), 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), twoMinuteAlarm);
			
		} 
	}

	

	
	
	private String getCalendarUriBase() {

		String calendarUriBase = null;
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		try {
			managedCursor = managedQuery(calendars, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();

		}
		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
		} else {
			calendars = Uri
					.parse("content://com.android.calendar/calendars");
			try {
				managedCursor = managedQuery(calendars, null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
			}
		}

		Log.e("calendarUriBase", "calendarUriBase" + calendarUriBase);

		return calendarUriBase;

	}

	/**
	 * Shows a message whose OK button cancels only the alert, so the popup stays open.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setMessage(msg).setPositiveButton(getResources().getString(R.string.ok),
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
	 * Sets the static captions from the resources of the current locale. It also puts the feedback
	 * caption in prebookcomments, which onCreate then replaces with the passenger's comment when
	 * there is one.
	 */
	public void changeLanguage() {

		prebookpickuptxt.setText(getResources().getString(R.string.pickupdate));
		prebookpickuptime.setText(getResources().getString(R.string.pickuptime));
		prebookpickuplocation.setText(getResources().getString(R.string.from_));
		prebooktxtdropoff.setText(getResources().getString(R.string.to_));
		accept_bttn_txt.setText(getResources().getString(R.string.accept));
		reject_bttn_txt.setText(getResources().getString(R.string.reject));
		txtprebooking.setText(getResources().getString(R.string.prebookingnotification));
		prebookcomments.setText(getResources().getString(R.string.feedback));

	}

	protected void onPause() {
		super.onPause();
		// Clears the shared reference so that it points here only while this popup is showing.
		Constants.check_if_open = null;
	}

	protected void onResume() {
		super.onResume();
		Constants.check_if_open = PrebookPopup.this;
	}

}
