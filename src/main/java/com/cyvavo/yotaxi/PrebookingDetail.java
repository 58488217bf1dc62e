/*
 * Shows one prebooking's passenger and trip details to the driver. onCreate reads the booking ids
 * and a back-navigation key from the intent, sets fonts and labels, and, if the network is up,
 * starts asyncPreBookDetail. That task posts the ids and the stored driver id to the server and
 * parses the JSON on a background thread into this activity's public fields. onPostExecute then
 * copies those fields into the views when the status is "1". The same fields are read later by the
 * call button (mobile), and myKey is handed on to the chat and list screens. While the screen is
 * visible it is registered with ActiveMessageHandler, from onStart/onResume until onPause.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;
import com.cyvavo.yotaxi.mychat.Chat_Activity;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrebookingDetail extends SlidingMenu {
	Context context = this;
	String[] lang = { "English", "Spanish" };

	public ProgressDialog pDialog;

	private TextView pbdtxtheading,pbdtxtname,pbdtxtemail,pbdtxtdate,pbdtxtdatep,pbdtxttime,pbdtxttimep,pbdtxtlocation,pbdtxtlocationp,pbdtxtdrop,pbdtxtdropp,pbdtxtcomment,pbdtxtcommentp,pbdtxtrat;

	private ImageView pbdifmgpess,pbdphonecall;
	public String U_id,first_name,last_name,email,date,start_time,from_location,to_location,pcomment,passenger_image,rating;
	private ImageView  pbdimgsetting,pbdimgback,pbdimgchat; 
	private RatingBar pbdratingBar2;
	private String p_id;
	private String pb_id;
	private String myKeyback;
	private String myKey;
	String ltag;
	private Lang_Font_Pref typeface;
	public ImageLoader imageloader;
	public float ratting;
	String isSelected = "";
	private LinearLayout contentlay;

	PopupWindow detailView;
	boolean myClick;
	String stag = "on";
	protected boolean isSatingon = true;
	SaveIdPass midpass= new SaveIdPass();
	public String mobile="";
	/**
	 * Set in onCreate to the latest instance, so other code can reach the open detail screen; it
	 * keeps that reference until another instance overwrites it.
	 */
	public static Activity pbdetailctivity = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prebooking_detail);

		pbdetailctivity = this;

		typeface = new Lang_Font_Pref(this);
		
		imageloader=new ImageLoader(context);
		pbdtxtheading = (TextView) findViewById(R.id.pbdtxtheading);
		pbdifmgpess=(ImageView) findViewById(R.id.pbdifmgpess);
		pbdtxtname=(TextView) findViewById(R.id.pbdtxtname);
		pbdtxtemail=(TextView) findViewById(R.id.pbdtxtemail);
		pbdphonecall=(ImageView) findViewById(R.id.pbdphonecall);
		pbdratingBar2=(RatingBar) findViewById(R.id.pbdratingBar2);

		pbdimgsetting = (ImageView) findViewById(R.id.pbdimgsetting);
		pbdimgback = (ImageView) findViewById(R.id.pbdimgback);
		pbdimgchat = (ImageView) findViewById(R.id.pbdimgchat);

		pbdtxtdate=(TextView) findViewById(R.id.pbdtxtdate);
		pbdtxtdatep=(TextView) findViewById(R.id.pbdtxtdatep);
		pbdtxttime=(TextView) findViewById(R.id.pbdtxttime);
		pbdtxttimep=(TextView) findViewById(R.id.pbdtxttimep);
		pbdtxtlocation=(TextView) findViewById(R.id.pbdtxtlocation);
		pbdtxtlocationp=(TextView) findViewById(R.id.pbdtxtlocationp);
		pbdtxtdrop=(TextView) findViewById(R.id.pbdtxtdrop);
		pbdtxtdropp=(TextView) findViewById(R.id.pbdtxtdropp);
		pbdtxtcomment=(TextView) findViewById(R.id.pbdtxtcomment);
		pbdtxtcommentp=(TextView) findViewById(R.id.pbdtxtcommentp);

		
		pbdtxtheading.setTypeface(typeface.getFonts(this));
		pbdtxtname.setTypeface(typeface.getFonts(this));
		pbdtxtemail.setTypeface(typeface.getFonts(this));
		pbdtxtdate.setTypeface(typeface.getFonts(this));
		pbdtxtdatep.setTypeface(typeface.getFonts(this));
		pbdtxttime.setTypeface(typeface.getFonts(this));
		pbdtxttimep.setTypeface(typeface.getFonts(this));
		pbdtxtlocation.setTypeface(typeface.getFonts(this));
		pbdtxtlocationp.setTypeface(typeface.getFonts(this));
		pbdtxtdrop.setTypeface(typeface.getFonts(this));
		pbdtxtdropp.setTypeface(typeface.getFonts(this));
		pbdtxtcomment.setTypeface(typeface.getFonts(this));
		pbdtxtcommentp.setTypeface(typeface.getFonts(this));
		

		Intent intent = getIntent();
		// Callers must always supply myShowValBack: getStringExtra returns null when the extra is
		// absent, and the equalsIgnoreCase call below would then throw.
		myKeyback = intent.getStringExtra("myShowValBack");
		p_id=intent.getStringExtra("P_ID");
		pb_id=intent.getStringExtra("Pb_id");
		Log.v("val", "backval"+p_id+pb_id);
		// The key is reduced to two values: "myLogin" stays as it is, and anything else, for
		// example "home", becomes "myBack".
		if(myKeyback.equalsIgnoreCase("myLogin")){
			myKey = "myLogin";
		}else{
			myKey = "myBack";
		}
		contentlay = (LinearLayout) findViewById(R.id.ll);

		// Load language, default English
		if (typeface.getMylang(context).equalsIgnoreCase("")) {

			ltag = "en";
		} else {
			ltag = typeface.getMylang(context);
		}
		
		if (ltag.equalsIgnoreCase("en")) {
			changeprebookdetail();
		} else {
			changeprebookdetail();
		}
		
		// Without a network the task never runs, so the screen keeps only its labels and shows the
		// network alert.
		if (typeface.isNetworkAvailable(PrebookingDetail.this)) {
			new asyncPreBookDetail().execute();
		} else {
			String msg = getResources().getString(R.string.network);
			showAlert(msg);
		}
		
		pbdimgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		pbdimgchat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat is given the passenger id and the type "prebooking", and this screen
				// finishes so it is not left behind the chat screen.
				Intent chatintent = new Intent(PrebookingDetail.this, Chat_Activity.class);
				chatintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				chatintent.putExtra("myShowValBack", myKey);
				chatintent.putExtra("pass_id", p_id);
				chatintent.putExtra("myType", "prebooking");
				startActivity(chatintent);
				finish();
			}
		});
		
		/*
		 * Slider Initialization setmenu
		 */
		InitSlider(myKey, pbdimgsetting, 3);

		/*
		 * Sliding Action Click
		 */
		pbdimgsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SliderClickevent(myKey);
			}
		});
	
		pbdphonecall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mobile starts as "" and is set only by the detail task, so the button does
				// nothing until a load succeeds with a number; ACTION_CALL dials directly and
				// needs the CALL_PHONE permission.
				if(!mobile.equals(""))
			    {
			     Intent callIntent = new Intent(Intent.ACTION_CALL);
			     callIntent.setData(Uri.parse("tel:"+mobile));
			     startActivity(callIntent);
			    } 				
			}
		});

	}
	
	/*
	 * Default Back pressed Actions
	 */
	@Override
	public void onBackPressed() {
		// After the default back handling, the list screen is started with FLAG_ACTIVITY_CLEAR_TOP
		// and the same myKey, which reuses an existing Prebooklist instance in the task and drops
		// the activities above it.
		super.onBackPressed();
		Intent mIntent = new Intent();
		mIntent.setClass(context, Prebooklist.class);
		mIntent.putExtra("myShowValBack", myKey);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
		finish();
	}

	/**
	 * Sets only the static labels; the matching value views are filled from the server response.
	 */
	public void changeprebookdetail(){
		
		pbdtxtheading.setText( getResources().getString(R.string.title_map_prebooking));
		pbdtxtdate.setText( getResources().getString(R.string.pickupdate));
		pbdtxttime.setText( getResources().getString(R.string.pickuptime));
		pbdtxtlocation.setText(getResources().getString(R.string.pickuplocation));
		pbdtxtdrop.setText( getResources().getString(R.string.dropofflocation));
		pbdtxtcomment.setText( getResources().getString(R.string.comments));
		
		}
	
	/*
	 * Initialize menu layouts
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.prebooking_detail, menu);
		return true;
	}



	@Override
	public void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set icon
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

		// set dialog message
		alertDialogBuilder.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int id) {
				try {

					dialog.cancel();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("broadcastReceiver", "broadcastReceiver");
		// Registration here and in onStart, and clearing in onPause, keep the handler from
		// pointing at a screen that is no longer in front.
		ActiveMessageHandler.instance().setActivity(this);
	}

	@Override
	protected void onStart() {
		Log.i("broadcastReceiver", "broadcastReceiver");
		ActiveMessageHandler.instance().setActivity(this);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActiveMessageHandler.instance().setActivity(null);
	}
	
	/**
	 * Fetches the ride detail off the UI thread; doInBackground fills the outer fields and status,
	 * and onPostExecute decides what to show from status alone.
	 */
	class asyncPreBookDetail extends AsyncTask<String, Void, String> {
		/**
		 * Stays "" if the request fails; new JSONObject("") then throws a JSONException, which is
		 * caught, status stays "", and onPostExecute shows the toast.
		 */
		String originalResponse = "";
		String status = "";

		@Override
		protected String doInBackground(String... arg0) {
			try {
				
				U_id=midpass.getMyID(PrebookingDetail.this);
				HttpClient httpclient = new DefaultHttpClient();
				// The three ids go into the query string of the POST URL as they are, without
				// encoding.
				HttpPost httppost = new HttpPost(Constants.myPrebooking_url
						+ "getDriverRideDetail?p_id="+p_id+"&d_id="+U_id+"&pb_id="+pb_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response asyncPreBookDetail :- ", "" + originalResponse);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				JSONObject output = new JSONObject(originalResponse).getJSONObject("response");
			    status = output.optString("status");
			    
			    // Only status "1" is parsed further; any other value is left for onPostExecute.
			    if (status.equalsIgnoreCase("1")) {
			    	
			    	JSONArray pfdata = output.getJSONArray("data");
			    	if (pfdata == null || pfdata.length() == 0) {
						final String msg = getResources().getString(R.string.nodata);
						// An empty array fills no view in onPostExecute.
						status = "";
						runOnUiThread(new Runnable() {
							public void run() {
								showAlert(msg);
							}
						});
					} else {
						
						// Each entry overwrites the same fields, so with two entries the second
						// one is shown.
						for (int i = 0; i < pfdata.length(); i++) {
							JSONObject pbdpdata= pfdata.getJSONObject(i);

							first_name=Constants.Checkfornull(pbdpdata.optString("first_name"));
							last_name=Constants.Checkfornull(pbdpdata.optString("last_name"));
							email=Constants.Checkfornull(pbdpdata.optString("email"));
							mobile=Constants.Checkfornull(pbdpdata.optString("mobile"));
							
							// Date and time are not passed through Checkfornull; they go straight
							// to ConvertToLocalTime in onPostExecute.
							date = pbdpdata.optString("pickup_date");
							start_time = pbdpdata.optString("pickup_time");
							from_location=Constants.Checkfornull(pbdpdata.optString("pickup_location"));
							to_location=Constants.Checkfornull(pbdpdata.optString("dropoff_location"));
							
							pcomment=Constants.Checkfornull(pbdpdata.optString("comment"));
							passenger_image=pbdpdata.optString("passenger_image");
							rating = pbdpdata.optString("rating");
							// A numeric rating such as "4.5" gives 4.5f for the RatingBar; a
							// blank or non-numeric one leaves it 0.
							try {
								ratting = Float.parseFloat(rating);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							
						}
									
					}
				}
			    // Other statuses are reported on the UI thread in onPostExecute
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(PrebookingDetail.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (status.equalsIgnoreCase("1")) {
				pbdtxtname.setText(first_name+" "+last_name);
				pbdtxtemail.setText(email);
				
				// The converted string is split on "-": part 0 goes to the date view and part 1 to
				// the time view, so "A-B" shows A as the date and B as the time.
				String[] final_local = Constants.ConvertToLocalTime(start_time, date).split("-");
				
				pbdtxtdatep.setText(final_local[0]);
				pbdtxttimep.setText(final_local[1]);
				pbdtxtlocationp.setText(from_location);
				pbdtxtdropp.setText(to_location);
				
				pbdtxtcommentp.setText(pcomment);
				imageloader.DisplayImage(passenger_image, pbdifmgpess, false);
				
				pbdratingBar2.setRating(ratting);

			} 
		    else if (status.equalsIgnoreCase("-3")) {
		    	Toast.makeText(getApplicationContext(),
		    			getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
		    	
			} else {
				Toast.makeText(getApplicationContext(),
		    			getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
		    	
			}
			// Runs after every branch, so the progress dialog closes whatever the result.
			pDialog.dismiss();
		}
	}
	
	/**
	 * Posts the driver's hire status to the server: myClick true sends "1", false sends "0". The
	 * driver id is read on the background thread, and the parsed status stays in this task's field
	 * because there is no onPostExecute; every exception is caught and printed.
	 */
	class UpdateHireStatus extends AsyncTask<String, String, String> {
		String status, originalResponse,hireStatus,d_id;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {
			d_id=midpass.getMyID(context);

			Log.v("Driver Id", d_id);

			if (myClick) {
				hireStatus = "1";
			} else {
				hireStatus = "0";
			}
			Log.d("status : ", hireStatus+" id "+d_id);

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Constants.my_url
						+ "updateHireStatus?hire_status=" + hireStatus + "&d_id=" + d_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);
				// ["{"response":{"status":"0"}}"]
				JSONObject output = new JSONObject(originalResponse)
				.getJSONObject("response");
				status = output.optString("status");

				Log.v("Server Data Get", status);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}


}
