/*
 * Screen where the driver types feedback about the app and sends it to the backend. onCreate wires
 * the views, the submit button and the back arrow. It also reads the "myShowValBack" extra to
 * decide which key is handed to the slider and back to MainMapUDP. Submitting checks connectivity
 * and non-blank text, then SubmitFeedback posts the text with the id from SaveIdPass and shows the
 * server's answer in an alert. While started or resumed, the activity registers itself with
 * ActiveMessageHandler, and it clears that registration on pause.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.yotaxi.gcm.MainMapUDP;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact_Us extends SlidingMenu {

	ImageView currentimgsetting;
	ImageView currentpimgmenu;
	SaveIdPass midpass=new SaveIdPass();
	LinearLayout submit_bttn_lay;
	TextView submit_bttn_txt;
	Context context;
	String ltag,myKey,myKeyback;

	TextView contacttxtheading;
	EditText editcurrrentt;
	Lang_Font_Pref typeface;

	ProgressDialog pDialog;
	
	/**
	 * Set to this instance in onCreate; the shown code never resets it.
	 */
	public static Activity contact_us=null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.contactus);
		
		contact_us=this;

		contacttxtheading=(TextView)findViewById(R.id.contacttxtheading);
		submit_bttn_txt = (TextView)findViewById(R.id.submit_bttn_txt);
		submit_bttn_lay = (LinearLayout)findViewById(R.id.submit_bttn_lay);

		editcurrrentt=(EditText)findViewById(R.id.editcurrrentt);
		currentpimgmenu=(ImageView)findViewById(R.id.currentpimgmenu);
		currentimgsetting=(ImageView)findViewById(R.id.currentimgsetting);
		context = this;

		submit_bttn_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// typeface is only assigned further down in onCreate, but this listener cannot
				// fire until onCreate has returned, so it is set by then.
				if (typeface.isNetworkAvailable(context))
				{
					// Whitespace-only text counts as empty and shows the enter_val alert instead
					// of sending.
					if(!editcurrrentt.getText().toString().trim().equalsIgnoreCase(""))
					{
						new SubmitFeedback().execute();
					}
					else {
						String msg = getResources().getString(R.string.enter_val);
						showAlert(msg);
					}
				}
				else
				{
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}	
			}
		});
		currentpimgmenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		typeface = new Lang_Font_Pref(this);

		
		// The starting intent must carry this extra, since its value is dereferenced right away.
		// Only "myLogin" is kept; any other value becomes "myBack".
		myKeyback=getIntent().getStringExtra("myShowValBack");
		Log.v("val", "backval"+myKeyback);
		if(myKeyback.equalsIgnoreCase("myLogin"))
		{
			myKey="myLogin";
		}
		else
		{
			myKey="myBack";
		}	
		
		// An empty stored language falls back to "en". Both branches then apply the same resource
		// strings, which Android resolves from the active locale.
		if(typeface.getMylang(Contact_Us.this).equalsIgnoreCase(""))
		{
			ltag = "en";
		}
		else
		{
			ltag =typeface.getMylang(Contact_Us.this);
		}

		if(ltag.equalsIgnoreCase("en"))
		{
			changelanguage();
		}
		else
		{
			changelanguage();
		}
		InitSlider(myKey, currentimgsetting,5);

		currentimgsetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SliderClickevent(myKey);
			}
		});

	}
	

	@Override
	public void onBackPressed() {
		// After the default back handling, MainMapUDP is started with CLEAR_TOP, so activities
		// above an existing instance are removed. myKey travels back as "myShowVal".
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setClass(Contact_Us.this,MainMapUDP.class);
		intent.putExtra("myShowVal", myKey);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	
	@Override
	public void showAlert(String msg){

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Contact_Us.this);
		// set dialog message
		alertDialogBuilder
		.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id)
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
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
		
		

	}



	public void changelanguage(){
		contacttxtheading.setText(getResources().getString(R.string.contactus));
		submit_bttn_txt.setText(getResources().getString(R.string.submit));
		editcurrrentt.setHint(getResources().getString(R.string.writereview));
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("broadcastReceiver","broadcastReceiver");
		// ActiveMessageHandler is given this activity on both onStart and onResume and is cleared
		// in onPause, so it holds this activity only while the activity is in the foreground.
		ActiveMessageHandler.instance().setActivity(this);
		
	}

	@Override
	protected void onStart() {
		Log.i("broadcastReceiver","broadcastReceiver");
		ActiveMessageHandler.instance().setActivity(this);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActiveMessageHandler.instance().setActivity(null);
	}
	
	class SubmitFeedback extends AsyncTask<String, String, String> 
	{
		JSONObject jsonObj,output;
		String status;
		String d_id;
		String originalResponse;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The dialog is stored in the activity field so that onPostExecute can dismiss it. It
			// is not cancelable, so the user waits for the request to finish.
			pDialog = new ProgressDialog(Contact_Us.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			d_id=midpass.getMyID(context);
			Log.v("val", "val"+d_id);
			try 
			{

				HttpClient httpclient = new DefaultHttpClient();
				// All parameters go in the query string of a POST with no body. Only the feedback
				// is URL-encoded, using the platform default charset of the one-argument encode,
				// and usertype is always "Driver".
				HttpPost httppost = new HttpPost(Constants.my_url+"FeedbackAboutApp?"+ "uid="+ d_id+"&usertype="+"Driver"+"&feedback="+(URLEncoder.encode(editcurrrentt.getText().toString().trim())));
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ",""+originalResponse);

			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			// A network failure leaves originalResponse null, so parsing is skipped and status
			// stays null; onPostExecute then shows no alert and only dismisses the dialog.
			if (originalResponse == null)
			{
				return null;
			}
			try 
			{
				jsonObj = new JSONObject(originalResponse);
				// The expected shape is {"response":{"status":...}}. A missing "response" object
				// throws JSONException, which is caught and likewise leaves status null.
				output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				Log.v("Notification Response  ", "amtcashstatus"+status+output);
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

		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);

			// Status "1" clears the text box and shows a confirmation; "-1" shows the nodata
			// message; any other value just closes the progress dialog.
			if("1".equalsIgnoreCase(status))
			{
				try
				{
					String msg = getResources().getString(R.string.submit_review);
					editcurrrentt.setText("");
					showAlert(msg);
				}
				catch (Exception e) {
					
				}
			}
			else if("-1".equalsIgnoreCase(status))
			{
				String msg = getResources().getString(R.string.nodata);
				showAlert(msg);
			}
			pDialog.dismiss();		
		}
	}
}
