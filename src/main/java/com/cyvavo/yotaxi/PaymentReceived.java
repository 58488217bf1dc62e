/*
 * Shows a payment summary screen after a ride and lets the user send a star rating and text
 * feedback for the passenger. onCreate reads the ride and passenger details from Intent extras,
 * then initUi finds the views, sets their fonts and calls setUi to fill them. Three controls
 * decide how the screen closes: skip, close and feedback. Feedback first copies the rating and
 * text into fields on the UI thread, then runs asynGiveFeedback, which posts them and leaves the
 * server's status in a field for onPostExecute to act on. Every way out reopens MainMapUDP with
 * FLAG_ACTIVITY_CLEAR_TOP and "myShowVal" set to "myLogin", then finishes this screen.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.gcm.MainMapUDP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PaymentReceived extends Activity 
{
	TextView paytxtdate,paytxttime,paytxtaddrespickup,paytxtaddresdropoff,paytxtamtdigit,paypickuptxt,paytxtdropoff,payfeedbacktxt;
	TextView paytxtamt,payskiptxt,paytitle,paypickuptxtsdf,paypickuptxtfrom,paytxtamtcurrency,paytxtname,paytxtemail;
	ImageView closepay,prpimg;
	String prfname,prlname,premail,prpickup_date,prpickup_time,prpickup_location, prdropoff_location,prdp_id,primage;
	String prpp_id,prrating,pramount, countryCode,prride_id,prride_type,prhm_id,prcomment,prrequest_type,prtaxi_id;
	double dlongitude, dLatitd;
	Geocoder geocoder;
	LinearLayout payfeedback,payskip;
	EditText payedtfeedback;
	/**
	 * feedbackText is copied from the edit box before the task starts, so the background thread
	 * never reads the view; ltag holds the chosen language code.
	 */
	String feedbackText, ltag;
	/**
	 * Star value from payrat, captured together with feedbackText for the request.
	 */
	float prrat;
	RatingBar payrat,payratfromserver;
	/**
	 * Created in onPreExecute and dismissed at the end of onPostExecute.
	 */
	ProgressDialog pDialog;
    Lang_Font_Pref typeface;
	ImageLoader primageloader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_payment);
		// Stretches this activity's window to the full width and height of the screen.
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// getStringExtra returns null for any key the launching Intent did not supply.
		Intent intent = getIntent();
		prfname = intent.getStringExtra("prfname");
		prlname = intent.getStringExtra("prlname");
		premail = intent.getStringExtra("premail");
		prpickup_date = intent.getStringExtra("prdate");
		prpickup_time = intent.getStringExtra("prtime");
		prpickup_location = intent.getStringExtra("prlocation");
		prdropoff_location = intent.getStringExtra("prdrop");
		prdp_id = intent.getStringExtra("prdid");
		prpp_id = intent.getStringExtra("prpid");
		prrating = intent.getStringExtra("prrat");
		primage = intent.getStringExtra("prpimg");
		pramount = intent.getStringExtra("pramt");
		prride_id=intent.getStringExtra("prrideid");
		prride_type=intent.getStringExtra("prridetype");
		prhm_id=intent.getStringExtra("prhm_id");
		prcomment=intent.getStringExtra("prcomment");
		prtaxi_id=intent.getStringExtra("prtaxi_id");
		prrequest_type=intent.getStringExtra("prrequest_type");
		Log.v("Payment", "payment" + prfname + pramount);

		// Must run before the listeners below, because it assigns payskip, closepay, payfeedback
		// and typeface.
		initUi();

		// Skip only starts MainMapUDP and finishes this screen; CLEAR_TOP removes any activities
		// above an existing MainMapUDP in the task.
		payskip.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(PaymentReceived.this,MainMapUDP.class);
				i.putExtra("myShowVal", "myLogin");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		// Unlike skip, close first finishes the static MainMapUDP instance, ignoring any
		// exception, and calls all_class_finish before starting MainMapUDP again.
		closepay.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				Log.v("act", "data" + MainMapUDP.mainudpactivity);
				if(MainMapUDP.mainudpactivity!=null)
				{
					try
					{
						MainMapUDP.mainudpactivity.finish();
						
					}
					catch(Exception e){}
				}

				typeface.all_class_finish();
				Intent i=new Intent(PaymentReceived.this,MainMapUDP.class);
				i.putExtra("myShowVal", "myLogin");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				
			}
		});
		payfeedback.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{

				// The request is only attempted with a network; otherwise an alert shows and the
				// button stays usable.
				if (typeface.isNetworkAvailable(PaymentReceived.this))
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(payfeedback.getWindowToken(), 0);
			        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					
					// Disabling the button stops a second tap from starting another request; every
					// result of the task leaves this screen.
					payfeedback.setClickable(false);
					prrat = payrat.getRating();
					feedbackText = payedtfeedback.getText().toString();
					
					new asynGiveFeedback().execute();
				}
				else 
				{
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
					payfeedback.setClickable(true);
				}

			}
		});

		


		// An empty stored language falls back to "en"; both outcomes then apply the labels through
		// changeLanguage.
		if (typeface.getMylang(PaymentReceived.this).equalsIgnoreCase("")) 
		{
			ltag = "en";
		} 
		else 
		{
			ltag = typeface.getMylang(PaymentReceived.this);
		}
		if (ltag.equalsIgnoreCase("en")) 
		{
			changeLanguage();
		} 
		else 
		{
			changeLanguage();
		}

		
	}

	public void initUi()
	{
		typeface = new Lang_Font_Pref(this);
		primageloader = new ImageLoader(PaymentReceived.this);
		geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		paytitle = (TextView) findViewById(R.id.paytitle);
		paytxtname = (TextView) findViewById(R.id.paytxtname);
		paytxtemail = (TextView) findViewById(R.id.paytxtemail);
		paytxtdate = (TextView) findViewById(R.id.paytxtdate);
		paytxttime = (TextView) findViewById(R.id.paytxttime);
		paytxtaddrespickup = (TextView) findViewById(R.id.paytxtaddrespickup);
		paytxtaddresdropoff= (TextView) findViewById(R.id.paytxtaddresdropoff);
		paytxtamtdigit = (TextView) findViewById(R.id.paytxtamtdigit);
		paypickuptxt = (TextView) findViewById(R.id.paypickuptxt);
		paytxtdropoff = (TextView) findViewById(R.id.paytxtdropoff);
		paytxtamt= (TextView) findViewById(R.id.paytxtamt);
		payfeedbacktxt = (TextView) findViewById(R.id.payfeedbacktxt);
		payskiptxt = (TextView) findViewById(R.id.payskiptxt);
		paypickuptxtsdf = (TextView) findViewById(R.id.paypickuptxtsdf);
		paypickuptxtfrom= (TextView) findViewById(R.id.paypickuptxtfrom);
		paytxtamtcurrency= (TextView) findViewById(R.id.paytxtamtcurrency);
		closepay = (ImageView) findViewById(R.id.closepay);
		prpimg = (ImageView) findViewById(R.id.prpimg);
		payrat = (RatingBar) findViewById(R.id.payrat);
		payratfromserver=(RatingBar) findViewById(R.id.payratfromserver);
		// The "prrat" extra holds a number as text; an unrated passenger's empty rating leaves no
		// stars.
		try
		{
			payratfromserver.setRating(Float.parseFloat(prrating));
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		// Together with setIsIndicator, this makes the server rating display-only, so the user
		// cannot change it.
		payratfromserver.setClickable(false);
		payratfromserver.setIsIndicator(true);
		payedtfeedback = (EditText) findViewById(R.id.payedtfeedback);
		payfeedback = (LinearLayout) findViewById(R.id.payfeedback);
		payskip = (LinearLayout) findViewById(R.id.payskip);
		// Every label gets the same Typeface returned by typeface.getFonts.
		paypickuptxtfrom.setTypeface(typeface.getFonts(this));
		paypickuptxtsdf.setTypeface(typeface.getFonts(this));
		paytitle.setTypeface(typeface.getFonts(this));
		paytxtname.setTypeface(typeface.getFonts(this));

		paytxtemail.setTypeface(typeface.getFonts(this));
		paytxtdate.setTypeface(typeface.getFonts(this));
		paytxttime.setTypeface(typeface.getFonts(this));
		paytxtaddrespickup.setTypeface(typeface.getFonts(this));
		paytxtaddresdropoff.setTypeface(typeface.getFonts(this));
		paytxtamtdigit.setTypeface(typeface.getFonts(this));
		paytxtamtcurrency.setTypeface(typeface.getFonts(this));
		paypickuptxt.setTypeface(typeface.getFonts(this));
		paytxtdropoff.setTypeface(typeface.getFonts(this));
		paytxtamt.setTypeface(typeface.getFonts(this));
		payfeedbacktxt.setTypeface(typeface.getFonts(this));
		payskiptxt.setTypeface(typeface.getFonts(this));
		Log.v("Payment", "payment1" + prfname + pramount);

		// Runs last, after every view above has been found, because setUi writes into them.
		setUi();

	}
	/**
	 * Formats the current time on a 12-hour clock with an AM/PM marker, e.g. 15:07 becomes "03:07
	 * PM".
	 */
	private String getTime() 
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
		return dateFormat.format(new Date());
	}
	
	public void setUi()
	 {
		Log.v("Payment", "payment2" + prfname + pramount);
		paytxtname.setText(prfname + " " + prlname);
		paytxtemail.setText(premail);
		// Converts the pickup time and date to local time; an empty result leaves the date and
		// time views as they are.
		String timelocal=Constants.ConvertToLocalTime(prpickup_time, prpickup_date);
		
		// local time comes back as "date-time"
		if(!timelocal.equalsIgnoreCase(""))
		{
			String[] final_local=timelocal.split("-");
			paytxtdate.setText(final_local[0]);
			paytxttime.setText(final_local[1]);
		}
		
		paytxtaddrespickup.setText(prpickup_location);
		paytxtaddresdropoff.setText(prdropoff_location);

		// The amount is set before the currency lookup, so it still shows if that lookup throws.
		paytxtamtdigit.setText(pramount);

		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Activity.TELEPHONY_SERVICE);

		// currency symbol taken from the SIM's country
		try
		{
			// Example: SIM country "gb" becomes "GB", Locale("", "GB") maps to the pound, and
			// getSymbol renders it for the default locale. An empty or unknown country makes
			// Currency.getInstance throw, and the catch keeps the layout's currency text.
			countryCode = tm.getSimCountryIso().toUpperCase();
			Locale l = new Locale("", countryCode);
			Currency c = Currency.getInstance(l);
			paytxtamtcurrency.setText(c.getSymbol());
			paytxtamtdigit.setText(pramount);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The picture is only fetched when the URL is non-empty and not the literal text "null".
		if(!primage.equalsIgnoreCase("") && !primage.equals("null"))
		{
			primageloader.DisplayImage(primage, prpimg, false);
		}

		
	}

	/**
	 * Shows msg with a single OK button that just cancels the dialog.
	 */
	public void showAlert(String msg)
	{

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

		alertDialogBuilder
		.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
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
	 * Loads the labels and the feedback hint from string resources, which Android picks for the
	 * current locale configuration.
	 */
	public void changeLanguage() 
	{

		paypickuptxt.setText(getResources().getString(R.string.pickupdate));
		paypickuptxtsdf.setText(getResources().getString(R.string.pickuptime));
		
		paypickuptxtfrom.setText(getResources().getString(R.string.from_));
		paytxtdropoff.setText(getResources().getString(R.string.to_));
		payedtfeedback.setHint(getResources().getString(R.string.payfeedback));
		payfeedbacktxt.setText(getResources().getString(R.string.givefeedback));

	}


	/**
	 * Posts the feedback; the outcome travels to onPostExecute through the status field, not
	 * through the return value.
	 */
	class asynGiveFeedback extends AsyncTask<String, Void, String> {

		/**
		 * Stays "" when the request or the JSON parsing fails, which sends onPostExecute to its
		 * final branch.
		 */
		String status = "";

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Not cancelable, so the user cannot dismiss it while the request runs.
			pDialog = new ProgressDialog(PaymentReceived.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... aurl) {
			
			try
			{
			
				HttpClient httpclient = new DefaultHttpClient();
				// Form POST to Constants.my_url plus the endpoint name. taxi_id takes prdp_id, and
				// rate is the float as text, e.g. 4 stars gives "4.0" and 3.5 gives "3.5".
				HttpPost httppost = new HttpPost(Constants.my_url + "addPassengerRateAndFeedback");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("taxi_id", prdp_id)); 
				nameValuePairs.add(new BasicNameValuePair("passenger_id", prpp_id));
				nameValuePairs.add(new BasicNameValuePair("feedback", feedbackText.trim()));
				nameValuePairs.add(new BasicNameValuePair("rate", Float.toString(prrat))); 
				nameValuePairs.add(new BasicNameValuePair("ride_id", prride_id));
				nameValuePairs.add(new BasicNameValuePair("ride_type", prride_type.trim()));

				// Encodes the fields as UTF-8 form data so non-ASCII feedback text survives.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				String originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("-----response------", "ytyt= " + originalResponse);
				// Expects a body like {"response":{"status":...}}; optString gives "" when status
				// is absent, while a missing "response" throws into the catch.
				JSONObject jsonObj = new JSONObject(originalResponse);
				JSONObject output=jsonObj.getJSONObject("response");
				status=output.optString("status");
				Log.v("----- response------", "nam456789" + status+output);
				
				

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);

			// "1" means the feedback was saved, "-4" means feedback was already given, and "-3",
			// any other status or a failed request shows the nolatlong message. Every branch
			// finishes the old map screen and reopens MainMapUDP.
			if (status.equalsIgnoreCase("1")) 
			{
				if(MainMapUDP.mainudpactivity!=null)
				{
					try
					{
						MainMapUDP.mainudpactivity.finish();
						
					}
					catch(Exception e){}
				}

				// The toast uses the application context, so it stays visible after this activity
				// finishes.
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.feedback_sent),Toast.LENGTH_LONG).show();
				
				typeface.all_class_finish();
				Intent i=new Intent(PaymentReceived.this,MainMapUDP.class);
				i.putExtra("myShowVal", "myLogin");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				
			}
			else if (status.equalsIgnoreCase("-3")) 
			{
				if(MainMapUDP.mainudpactivity!=null)
				{
					try
					{
						MainMapUDP.mainudpactivity.finish();
						
					}
					catch(Exception e){}
				}

				Toast.makeText(getApplicationContext(),getResources().getString(R.string.nolatlong),Toast.LENGTH_LONG).show();
				
				typeface.all_class_finish();
				Intent i=new Intent(PaymentReceived.this,MainMapUDP.class);
				i.putExtra("myShowVal", "myLogin");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				
			}
			else if (status.equalsIgnoreCase("-4")) 
			{
				if(MainMapUDP.mainudpactivity!=null)
				{
					try
					{
						MainMapUDP.mainudpactivity.finish();
						
					}
					catch(Exception e){}
				}

				typeface.all_class_finish();
				Intent i=new Intent(PaymentReceived.this,MainMapUDP.class);
				i.putExtra("myShowVal", "myLogin");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.feedback_already),Toast.LENGTH_LONG).show();
				finish();
			}
			else
			{
				if(MainMapUDP.mainudpactivity!=null)
				{
					try
					{
						MainMapUDP.mainudpactivity.finish();
						
					}
					catch(Exception e){}
				}
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.nolatlong),Toast.LENGTH_LONG).show();
				typeface.all_class_finish();
				Intent i=new Intent(PaymentReceived.this,MainMapUDP.class);
				i.putExtra("myShowVal", "myLogin");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}

			// Runs after whichever branch was taken.
			pDialog.dismiss();
		}
	}
}
