/*
 * Shows the driver's earnings for the current month, fetched from the backend with the stored id,
 * together with a currency symbol chosen from the SIM's country. onCreate first reads the
 * "myShowValBack" extra into myKey, then initUi builds the views, fonts and slider. Only after
 * that is the connectivity check made, because it uses the Lang_Font_Pref created in initUi.
 * asyncEarning does the HTTP call and JSON parsing off the main thread and fills the views in
 * onPostExecute. Back navigation returns to MainMapUDP with myKey, as Contact_Us does.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.yotaxi.gcm.MainMapUDP;

import java.io.IOException;
import java.util.Currency;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class  Earning_Activity  extends  SlidingMenu {

	ImageView  enimgback,enimgsetting;
	TextView entxtamt,entxttme,entxtheading;
	Lang_Font_Pref typeface;
	TextView entxtamtcurrency;
	String myKeyback,myKey;
	public static boolean nclick = true;

	String d_id;
	Geocoder geocoder;
	double dLatitd,dlongitude;
	ProgressDialog pDialog;
	SaveIdPass midpass=new SaveIdPass();
	LinearLayout contentlay;
	boolean myClick;
	String countryCode,symbol;
	PopupWindow detailView;
	public static Activity earningactivity=null;


	String[] lang = {"English", "Spanish"};
	String isSelected = "";
	String stag = "on";
	String ltag = "en";
	protected boolean isSatingon = true;


	/**
	 * This field initializer only stores the reference during construction; the task reads it
	 * later when fetching the stored id.
	 */
	Context context =this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earning_activity);
		earningactivity=this;

		myKeyback=getIntent().getStringExtra("myShowValBack");
		Log.v("val", "backval"+myKeyback);
		// This must run before initUi, which hands myKey to InitSlider. Only "myLogin" is kept and
		// anything else becomes "myBack"; the extra must be present because it is dereferenced
		// here.
		if(myKeyback.equalsIgnoreCase("myLogin"))
		{
			myKey="myLogin";
		}
		else
		{
			myKey="myBack";
		}	

		initUi();

		// typeface exists only after initUi, so this check has to stay after that call. Without a
		// network the task is never started and only the alert is shown.
		if(typeface.isNetworkAvailable(Earning_Activity.this))
		{
			new asyncEarning().execute();
		}
		else
		{
			String msg = getResources().getString(R.string.network);
			showAlert(msg);
		}
		enimgback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onBackPressed();
			}
		});

	}
	public void initUi()
	{
		typeface= new Lang_Font_Pref(this);
		entxtamt=(TextView)findViewById(R.id.entxtamt);
		entxttme =(TextView)findViewById(R.id.entxttme);
		entxtheading =(TextView)findViewById(R.id.entxtheading);
		entxtamtcurrency=(TextView)findViewById(R.id.entxtamtcurrency);
		enimgback =(ImageView)findViewById(R.id.enimgback);
		enimgsetting =(ImageView)findViewById(R.id.enimgsetting);

		entxtamt.setTypeface(typeface.getFonts(this));
		entxttme.setTypeface(typeface.getFonts(this));
		entxtheading.setTypeface(typeface.getFonts(this));
		entxtamtcurrency.setTypeface(typeface.getFonts(this));

		contentlay=(LinearLayout)findViewById(R.id.ll);

		InitSlider(myKey, enimgsetting,8);

		enimgsetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SliderClickevent(myKey);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainMapUDP is started with CLEAR_TOP and receives myKey
		// as "myShowVal", matching Contact_Us.
		super.onBackPressed();	
		Intent intent = new Intent();
		intent.setClass(Earning_Activity.this,MainMapUDP.class);
		intent.putExtra("myShowVal", myKey);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}


	/**
	 * Blanks the time and heading labels; the amount and currency views are left as they are.
	 */
	public void changeEarningdata(){
		entxttme.setText("");
		entxtheading.setText("");
	}




	@Override
	public void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Earning_Activity.this);
		// set dialog message
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		
		alertDialogBuilder
		.setMessage(msg)
		.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() 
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
	//service To get Earning
	class asyncEarning extends AsyncTask<String,Void,String> 
	{
		String originalResponse;
		/**
		 * Starts as "" rather than null, so the equalsIgnoreCase calls in onPostExecute never run
		 * on null when the request or parsing fails. That case falls through to the final else and
		 * shows the nolatlong toast.
		 */
		String status="";
		JSONObject jsonObjOR,output;
		String amtdigit;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Earning_Activity.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();


		}

		@Override
		protected String doInBackground(String... params) 
		{
			try
			{
				d_id = midpass.getMyID(context);
				HttpClient httpclient = new DefaultHttpClient();
				// d_id is sent in the query string of a POST with no body. Any exception, whether
				// from the network or from JSON, is caught by the single handler below, leaving
				// status at "" unless parsing got that far.
				HttpPost httppost = new HttpPost(Constants.my_url+"getTotalEarnings?d_id="+d_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Response :- ",originalResponse+httppost);

				// The expected shape is
				// {"response":{"status":...,"data":{"earnings_of_current_month":...}}}; data is
				// only read later, in onPostExecute.
				jsonObjOR = new JSONObject(originalResponse);
				output = jsonObjOR.getJSONObject("response");
				status = output.optString("status");
				Log.v("nam", "statusnam"+status);
				
			}
			catch(Exception exObj)
			{
				exObj.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);

			if(status.equalsIgnoreCase("1"))
			{
				try{
					// output is replaced by its own "data" child. A missing child throws
					// JSONException, which skips filling the views but still reaches the dismiss
					// below.
					output= output.getJSONObject("data");

					// A JSON null comes back from optString as "null" and is shown as an empty
					// amount; a missing key also gives "".
					amtdigit=Constants.Checkfornull(output.optString("earnings_of_current_month"));
					Log.v("amt", "alexsample"+amtdigit);
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					try {
						
						// Example: SIM country "gb" becomes "GB", and Locale("", "GB") maps to the
						// pound sterling, whose symbol follows the default display locale. With no
						// SIM the ISO code is empty: the amount is still set, but
						// Currency.getInstance throws, and the symbol view keeps its old text.
						countryCode = tm.getSimCountryIso().toUpperCase();
						Locale lsign=new Locale("",countryCode);
						entxtamt.setText(amtdigit);
						entxtamtcurrency.setText(Currency.getInstance(lsign).getSymbol());
					} catch (Exception e) {e.printStackTrace();}
					

				}
				catch(JSONException e){
					e.printStackTrace();
				}
				
			}

			else if(status.equalsIgnoreCase("-3")){
				// Every status other than "1", including "-3", shows the same nolatlong toast.
				Toast.makeText(Earning_Activity.this.getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(Earning_Activity.this.getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();

			}
			// Reached on every path, because each branch above catches its own exceptions.
			pDialog.dismiss();	

		}

	}


	/**
	 * Sends the driver's availability: myClick true maps to hire_status "1" and false to "0". The
	 * parsed status is only logged; nothing in this task reads it afterwards.
	 */
	class UpdateHireStatus extends AsyncTask<String, String, String> 
	{

		String d_id,hireStatus;
		String originalResponse,status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();


		}



		protected String doInBackground(String... args) 
		{
			// This d_id is the task's own field and shadows the activity's d_id.
			d_id=midpass.getMyID(context);
			Log.v("Driver Id", d_id);
			if (myClick) {
				hireStatus = "1";
			}
			else
			{
				hireStatus = "0";
			}

			Log.d("status : ",hireStatus+" id "+d_id);


			try {
				HttpClient httpclient = new DefaultHttpClient();
				// Both values go in the query string. The catch blocks below treat network and
				// JSON failures alike by logging them, so status stays null on error.
				HttpPost httppost = new HttpPost(Constants.my_url+"updateHireStatus?hire_status="+hireStatus+"&d_id="+ d_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ",""+originalResponse);
				JSONObject jsonObj = new JSONObject(originalResponse);

				JSONObject output = jsonObj.getJSONObject("response");
				status=output.optString("status");
				Log.v("Server Data Get",status);
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
