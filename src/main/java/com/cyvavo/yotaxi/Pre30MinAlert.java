/*
 * Shows a full-screen alert for a prebooked ride due in 30 minutes, built from the message, ride
 * ids and type passed as intent extras. On open it plays the default notification sound briefly,
 * applies the saved language (English when none is saved) and fills in the title, button label and
 * message. Tapping the message button, when the network is up, runs asyncPreBookDetail. Its
 * background step posts the passenger and booking ids with the driver's id and parses the reply
 * into the activity's ride fields and a status. onPostExecute then either opens MainMapUDP with
 * those fields and closes the alert, or shows a toast.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.yotaxi.gcm.MainMapUDP;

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

public class Pre30MinAlert extends Activity
{
	
	TextView pre_bttn_txt, prebookingmsg, prebookingtitle;
	LinearLayout pre_bttn_msg;
	SaveIdPass midpass = new SaveIdPass();
	Lang_Font_Pref  typeface = new Lang_Font_Pref(this);
	/**
	 * The pre_* values come from the launching intent. The ride fields are written by
	 * asyncPreBookDetail on its background thread and read in its onPostExecute after the task
	 * finishes. ltag holds the applied language tag.
	 */
	String pre_msg,first_name,last_name,email,mobile,pick_date,pick_time,from_location,to_location,pcomment,
	passenger_image,rating,pickup_lat,pickup_lng,dropoff_lat,dropoff_lng,pb_id,pp_id,pre_type,pre_p_id,pre_pb_id,amount,ltag;
	ProgressDialog pDialog;
	MediaPlayer mPlayer;
	ImageButton closeClickpop;	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre30_min_alert);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pre_bttn_txt = (TextView)findViewById(R.id.pre_bttn_txt);
		prebookingmsg = (TextView)findViewById(R.id.prebookingmsg);
		prebookingtitle = (TextView)findViewById(R.id.prebookingtitle);
		pre_bttn_msg = (LinearLayout)findViewById(R.id.pre_bttn_msg);
		closeClickpop = (ImageButton)findViewById(R.id.closeClickpop);
		// Assumes the launching intent carries extras; getExtras returns null otherwise, and the
		// next line would then throw.
		Bundle extras = getIntent().getExtras();
	    pre_msg = extras.getString("pre_msg");
	    pre_type = extras.getString("pre_type");
	    pre_p_id = extras.getString("pre_p_id");
	    pre_pb_id = extras.getString("pre_pb_id");
	    pre_bttn_txt.setTypeface(typeface.getFonts(this));
		prebookingmsg.setTypeface(typeface.getFonts(this));
		prebookingtitle.setTypeface(typeface.getFonts(this));
	    // Sound failures are caught, so the alert still shows, just silently.
	    try
		{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			final Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
	
			// Stop the notification sound after a short moment
			CountDownTimer Count = new CountDownTimer(1500, 1000)
			{
				public void onTick(long millisUntilFinished)
				{
				}
	
				public void onFinish()
				{
					r.stop();
				}
			};
			Count.start();
	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		closeClickpop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	    // The network is checked on the UI thread before the task starts; an offline tap only
	    // shows the network message in a dialog and starts nothing.
	    pre_bttn_msg.setOnClickListener(new View.OnClickListener() 
	    {	
			@Override
			public void onClick(View v)
			{								
				if (typeface.isNetworkAvailable(Pre30MinAlert.this)) 
				{					
					new asyncPreBookDetail().execute();
			
				} 
				else
				{
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
			
				}
			}	
	    });	   
	    
		// An empty saved language falls back to "en"; both branches apply the tag and reload the
		// labels in the same way.
		if(typeface.getMylang(this).equalsIgnoreCase(""))
		{
			ltag = "en";
		}
		else
			ltag =	typeface.getMylang(this);
		if (ltag.equalsIgnoreCase("en"))
		{
			typeface.setLanguage(ltag, this);				
			changeLanguage();				
		}
		else
		{
			typeface.setLanguage(ltag, this);
			changeLanguage();
		}
		// The message is the localized prefix, a space, then the pushed pre_msg; a null extra is
		// concatenated as the text "null".
		prebookingmsg.setText(getResources().getString(R.string.massgae_30min) + " " + pre_msg);
	}
	/**
	 * Single-button dialog; OK cancels it and leaves the activity open.
	 */
	public void showAlert(String msg) 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder.setMessage(msg).setPositiveButton(
						getResources().getString(R.string.ok),							
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					try
					{
						dialog.cancel();
					}
					catch (Exception e) 
					{							
						e.printStackTrace();
					}
				}
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Only the button label and title are set here; the message text is composed separately at the
	 * end of onCreate.
	 */
	public void changeLanguage()
	{		
		pre_bttn_txt.setText(getResources().getString(R.string.ok));
		prebookingtitle.setText(getResources().getString(R.string.noti_30mintitle));
	}
	
	/*
	 * Async task for getting the prebooked ride detail
	 */
	class asyncPreBookDetail extends AsyncTask<String, Void, String>
	{
		/**
		 * status starts empty, so any failure before parsing routes onPostExecute to its fallback
		 * toast. It is written on the background thread and read in onPostExecute.
		 */
		String status="";
		String originalResponse;
	
		@Override
		protected String doInBackground(String... params)
		{
			try 
			{					
				String U_id = midpass.getMyID(Pre30MinAlert.this);			
				HttpClient httpclient = new DefaultHttpClient();					
				// The ids go in the query string of a POST with no body; for example, p_id 5,
				// driver id 9 and pb_id 12 give getDriverRideDetail?p_id=5&d_id=9&pb_id=12
				// appended to the base URL.
				HttpPost httppost = new HttpPost(Constants.myPrebooking_url+"getDriverRideDetail?p_id="+pre_p_id+"&d_id="+U_id+"&pb_id="+pre_pb_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());						
				Log.v("Notification Response asyncPreBookDetail :- ","30Min Pop Up" + originalResponse);	
				
			} 
			catch (ClientProtocolException e) 
			{						
				e.printStackTrace();
			} 
			catch (IOException e) 
			{	
				e.printStackTrace();
			}
			
			// A failed request leaves originalResponse null; returning here keeps status "", so
			// onPostExecute shows the nolatlong toast.
			if (originalResponse == null)
			{
				return null;
			}
			
			try 
			{
				// Expects an object whose "response" holds "status" and a "data" array; optString
				// yields "" for a missing status, which falls to the last branch.
				JSONObject output = new JSONObject(originalResponse).getJSONObject("response");					
				status = output.optString("status");			
				if (status.equalsIgnoreCase("1")) 
				{	
					JSONArray pfdata = output.getJSONArray("data");							
					if(pfdata != null && pfdata.length() > 0)
					{
						// Each element overwrites the same fields, so the last element wins.
						for (int i = 0; i < pfdata.length(); i++) 
						{
							JSONObject pbdpdata = pfdata.getJSONObject(i);
							first_name = Constants.Checkfornull(pbdpdata.optString("first_name"));
							last_name = Constants.Checkfornull(pbdpdata.optString("last_name"));
							email= Constants.Checkfornull(pbdpdata.optString("email"));
							mobile = Constants.Checkfornull(pbdpdata.optString("mobile"));
							pick_date = pbdpdata.optString("pickup_date");
							pick_time = pbdpdata.optString("pickup_time");
							from_location = Constants.Checkfornull(pbdpdata.optString("pickup_location"));
							to_location = Constants.Checkfornull(pbdpdata.optString("dropoff_location"));
							pcomment = Constants.Checkfornull(pbdpdata.optString("comment"));
							passenger_image = pbdpdata.optString("passenger_image");
							rating = pbdpdata.optString("rating");
							pickup_lat = pbdpdata.optString("pickup_lat");
							pickup_lng = pbdpdata.optString("pickup_lng");
							dropoff_lat = pbdpdata.optString("dropoff_lat");
							dropoff_lng = pbdpdata.optString("dropoff_lng");
							pb_id = pbdpdata.optString("pb_id");
							pp_id = pbdpdata.optString("pp_id");
							amount = pbdpdata.optString("quote");
						}					
					}
					else
					{
						// An empty array opens no map screen.
						status = "";
						// Resetting status also sends onPostExecute to its fallback branch, so the
						// nolatlong toast follows this one.
						final String msg = getResources().getString(R.string.nodata);
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
							}
						});
					}				
				} 
				else if (status.equalsIgnoreCase("-3")) 
				{
					// Toasts here go through runOnUiThread because doInBackground runs off the
					// main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong),
									Toast.LENGTH_LONG).show();
						}
					});
				} 
				else 
				{
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			} 
			catch (ParseException e) 
			{						
				e.printStackTrace();
			} 
			catch (JSONException e) 
			{					
				e.printStackTrace();
			} 
			return null;
        }
	
		@Override
		protected void onPreExecute() 
		{			
			super.onPreExecute();
			// The dialog cannot be cancelled by the user and is kept in the activity field;
			// onPostExecute dismisses it at the end of every branch.
			pDialog = new ProgressDialog(Pre30MinAlert.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	
		@Override
		protected void onPostExecute(String result) 
		{			
			super.onPostExecute(result);
			// On "1", the ride fields as left by the last array element go to MainMapUDP, with
			// "myShowVal" set to "myprebook" and the quote sent under the key "amount".
			if (status.equalsIgnoreCase("1")) 
			{
				Intent i = new Intent(Pre30MinAlert.this,MainMapUDP.class);
				i.putExtra("myShowVal", "myprebook");
				i.putExtra("first_name", first_name);
				i.putExtra("last_name", last_name);
				i.putExtra("email", email);
				i.putExtra("mobile", mobile);
				i.putExtra("pick_date", pick_date);
				i.putExtra("pick_time", pick_time);
				i.putExtra("from_location", from_location);
				i.putExtra("to_location", to_location);
				i.putExtra("pcomment", pcomment);
				i.putExtra("passenger_image", passenger_image);
				i.putExtra("rating", rating);
				i.putExtra("pickup_lat", pickup_lat);
				i.putExtra("pickup_lng", pickup_lng);
				i.putExtra("dropoff_lat", dropoff_lat);
				i.putExtra("dropoff_lng", dropoff_lng);
				i.putExtra("pb_id", pb_id);
				i.putExtra("pp_id", pp_id);
				i.putExtra("amount", amount);
				startActivity(i);
				// Finishing after the hand-off keeps the alert out of the back stack behind the
				// map screen.
				finish();				
			} 
			else if (status.equalsIgnoreCase("-3")) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), 
						Toast.LENGTH_LONG).show();
			}
			else 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
			}
			pDialog.dismiss();
		}
	}
	
	/**
	 * Has the public void method taking a View that a layout onClick attribute requires; like the
	 * close button's listener, it just finishes the activity.
	 */
	public void closeClickpop(View q)
	{
		finish();
	}
}
