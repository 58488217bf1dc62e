/*
 * Collects a taxi driver's registration details on a form, checks them and posts them to a
 * registration endpoint from a background task. onCreate calls initUi to bind the views and fill
 * the country spinner, then wires the back, submit and language buttons and applies the saved
 * language through changeEditaccount. The submit handler copies the trimmed field values into
 * shared string fields, which asyncSignup URL-encodes in doInBackground and sends as query
 * parameters along with the chosen nationality. asyncSignup keeps the parsed reply in the status
 * and output fields, which onPostExecute reads. On status "1" it stores the returned uid and opens
 * InactiveDriver; any other status shows a toast.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.yotaxi.gcm.GCMMessaging;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSignUp extends Activity {
	EditText fname,lname,licenceno,email,taxiname,taxino,taximodle;
	LinearLayout subtnsign;
	TextView sutxtheading,taxi_info,driv_info,signup_bttn_txt;
	ImageView suimgback,lanimgsetting;
	Lang_Font_Pref typeface;
	/**
	 * Current language tag, "en" or "es". changeEditaccount reads it to pick the driver-info text
	 * size, so it must be set before each call to that method.
	 */
	String ltag;
	String[] country_codes;
	/**
	 * Trimmed copies of the form values, set by the submit handler. doInBackground replaces all of
	 * them except country_Name with their URL-encoded form, so after a request they no longer hold
	 * the raw text.
	 */
	String fname_s ,lname_s,licenceno_s,email_s="",taxiname_s,taxino_s,taximodle_s,country_Name;
	AdapterForCountry adapter;
	Animation animation;
	ProgressDialog pDialog;
	Spinner natinality_spinner;
	Context context=this;
	PopupWindow detailView;
	 /**
	  * The "response" object of the last registration reply. doInBackground sets it, and
	  * onPostExecute reads "uid" from it only when status is "1".
	  */
	 JSONObject output;
	 
	 
	 /**
	  * Tracks whether the language popup is showing. Each tap on lanimgsetting flips it: when
	  * false a new popup is built and shown, and when true detailView is dismissed.
	  */
	 boolean isOpen = false;
	 SaveIdPass midpass=new SaveIdPass();

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.signup_new_ui);
	// Must run before the listeners are attached, because it assigns the views and the typeface
	// helper that they use.
	initUi();
	suimgback.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	});
	subtnsign.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hides the keyboard before any alert or progress dialog appears.
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(subtnsign.getWindowToken(), 0);
		      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
			
			// Values are trimmed, so a field holding only spaces counts as empty in the checks
			// below.
			fname_s = fname.getText().toString().trim();
			lname_s=lname.getText().toString().trim();
			licenceno_s=licenceno.getText().toString().trim();
			email_s=email.getText().toString().trim();
			taxiname_s=taxiname.getText().toString().trim();
			taxino_s=taxino.getText().toString().trim();
			taximodle_s=taximodle.getText().toString().trim(); 
			
			
			// Required fields are checked in this order: first name, last name, licence, taxi
			// number, taxi name, taxi model. Only the first empty one is reported. Email is
			// optional: an empty value skips the pattern check and goes straight to the request.
			if(typeface.isNetworkAvailable(NewSignUp.this)){
				if(fname_s.equalsIgnoreCase(""))
				{
					showAlert(getResources().getString(R.string.fname_req));
				} else if(lname_s.equalsIgnoreCase(""))
				{
					showAlert(getResources().getString(R.string.lname_req));

				}
				else if(licenceno_s.equalsIgnoreCase("")){
					showAlert(getResources().getString(R.string.lno_req));
				}
				else if(taxino_s.equalsIgnoreCase("")){
					showAlert((getResources().getString(R.string.tne_req)));
					
				}
				else if(taxiname_s.equalsIgnoreCase("")){
					 showAlert((getResources().getString(R.string.re_taxiname)));
				}
				else if(taximodle_s.equalsIgnoreCase("")){
					showAlert((getResources().getString(R.string.re_taximodel)));
					
				}
				else if(!email_s.equalsIgnoreCase("")){
					// The pattern runs on the trimmed email_s, as the emptiness check above.
					if (!Patterns.EMAIL_ADDRESS.matcher(email_s).matches()) {
						
						showAlert((getResources().getString(R.string.msg_nt_valid_email)));
						email.requestFocus();
					} else {
						 if(typeface.isNetworkAvailable(NewSignUp.this))
						  {
							 // The task reads the fields filled just above, so they must be set
							 // before execute is called.
							 new asyncSignup().execute();
						  } else
						{
							  String msg = (getResources().getString(R.string.network));
							  showAlert(msg);
							 }
					}
					 
				}else{				 
					 if(typeface.isNetworkAvailable(NewSignUp.this))
					  {
						 new asyncSignup().execute();
					  } else
					{
						  String msg = (getResources().getString(R.string.network));
						  showAlert(msg);
					}
				 
 			
				}
			}else{

				 String msg = (getResources().getString(R.string.network));
				 showAlert(msg);
				
			}
		}
	});
	
	// changing language if set //===================================================================
	
	if(typeface.getMylang(context).equalsIgnoreCase(""))
	{
		ltag="en";
	} else{
		ltag=typeface.getMylang(context);
	}
	
	if(ltag.equalsIgnoreCase("en")){
		typeface.setLanguage(ltag, context);
		changeEditaccount();

	}else{
		typeface.setLanguage(ltag, context);
		changeEditaccount();
	}
	
	lanimgsetting.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(!isOpen)
			{
				isOpen =true;
			 LayoutInflater  layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	            View viewpopup = layoutInflater.inflate(R.layout.language_popup, null, false);
	             detailView = new PopupWindow(viewpopup,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	            
	             lan_english_layout = (LinearLayout) viewpopup.findViewById(R.id.lan_english_layout);
	  		     lan_spanish_layout = (LinearLayout) viewpopup.findViewById(R.id.lan_spanish_layout);
	  		     lan_english = (TextView) viewpopup.findViewById(R.id.lan_english);
	  		     lan_spanish = (TextView) viewpopup.findViewById(R.id.lan_spanish);
	  		     lan_english_icon=(ImageView) viewpopup.findViewById(R.id.lan_english_icon);
	  		     lan_sapnish_icon=(ImageView) viewpopup.findViewById(R.id.lan_spanish_icon);  		      
	  		    
	  		     
	  		   // mark the currently saved language //=========================================================
	  			
	  			if(typeface.getMylang(NewSignUp.this).equalsIgnoreCase(""))
	  			{
	  				ltag="en";
	  			} else{
	  				ltag=typeface.getMylang(NewSignUp.this);
	  			}

	  			if(ltag.equalsIgnoreCase("en")){
	  			lan_english_icon.setBackgroundResource(R.drawable.selected);
	  			lan_sapnish_icon.setBackgroundResource(R.drawable.unselected);	
	  			lan_english.setText(getResources().getString(R.string.english));
	  			lan_spanish.setText(getResources().getString(R.string.spanish));
	  			
	  			}else{
	  			lan_english_icon.setBackgroundResource(R.drawable.unselected);
	  			lan_sapnish_icon.setBackgroundResource(R.drawable.selected);	
	  			lan_english.setText(getResources().getString(R.string.english));
	  			lan_spanish.setText(getResources().getString(R.string.spanish));
	  			}
	            	  lan_english_layout.setOnClickListener(new View.OnClickListener() {
	  				
	  				@Override
	  				public void onClick(View v) {
	  					lan_english_icon.setBackgroundResource(R.drawable.selected);
	  					lan_sapnish_icon.setBackgroundResource(R.drawable.unselected);
	  					
	  					ltag="en";
	  					
	  					// The choice is saved so later getMylang reads return it. setLanguage
	  					// comes next so that changeEditaccount and the two label texts load
	  					// strings for the new language. notifyDataSetChanged makes the spinner
	  					// rebuild its rows.
	  					typeface.saveMylang(ltag);
	  					typeface.setLanguage(ltag, NewSignUp.this);
	  					
	  					adapter.notifyDataSetChanged();					
	  					changeEditaccount();
	  					
	  					lan_english.setText(getResources().getString(R.string.english));
	  					lan_spanish.setText(getResources().getString(R.string.spanish));
	  					
	  				}
	  			});
	  			
	  			lan_spanish_layout.setOnClickListener(new View.OnClickListener() {
	  				
	  				@Override
	  				public void onClick(View v) {
	  					
	  					lan_english_icon.setBackgroundResource(R.drawable.unselected);
	  					lan_sapnish_icon.setBackgroundResource(R.drawable.selected);
	  					
	  					// Same steps as the English row, with "es". As a result changeEditaccount
	  					// sets the driver-info text to size 11.
	  					ltag="es";
	  					typeface.saveMylang(ltag);
	  					typeface.setLanguage(ltag, NewSignUp.this);
	  					adapter.notifyDataSetChanged();
	  					changeEditaccount();
	  					
	  					lan_english.setText(getResources().getString(R.string.english));
	  					lan_spanish.setText(getResources().getString(R.string.spanish));
	  					
	  				}
	  			});
	            
	             // Anchors the popup below the settings icon that was tapped.
	             detailView.showAsDropDown(v);
			}else
			{
				isOpen =false;
				detailView.dismiss();
			}         
		}
		

		// Held on the listener object so the two row click handlers created inside onClick can
		// reach the popup views. Each opening of the popup reassigns them.
		private LinearLayout lan_english_layout;
	    private LinearLayout lan_spanish_layout;
	    private ImageView lan_english_icon;
	    private ImageView lan_sapnish_icon;
	    private TextView lan_english;
	    private TextView lan_spanish;
		
	});	
}

public void initUi()
{
	// Created first, because every setTypeface call below uses its getFonts.
	typeface=new Lang_Font_Pref(this);
	
	natinality_spinner = (Spinner)findViewById(R.id.natinality_spinner);
	suimgback=(ImageView)findViewById(R.id.suimgback);
	lanimgsetting=(ImageView)findViewById(R.id.lanimgsetting);
	sutxtheading=(TextView)findViewById(R.id.sutxtheading);
	signup_bttn_txt=(TextView)findViewById(R.id.signup_bttn_txt);
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	driv_info=(TextView)findViewById(R.id.driv_info);
	taxi_info=(TextView)findViewById(R.id.taxi_info);
	fname=(EditText)findViewById(R.id.fname);
	lname=(EditText)findViewById(R.id.lname);
	licenceno=(EditText)findViewById(R.id.licenceno);
	email=(EditText)findViewById(R.id.email);
	taxiname=(EditText)findViewById(R.id.taxiname);
	taxino=(EditText)findViewById(R.id.taxino);
	taximodle=(EditText)findViewById(R.id.taximodle);
	subtnsign=(LinearLayout)findViewById(R.id.subtnsign);
	
	sutxtheading.setTypeface(typeface.getFonts(this));
	driv_info.setTypeface(typeface.getFonts(this));
	taxi_info.setTypeface(typeface.getFonts(this));
	fname.setTypeface(typeface.getFonts(this));	
	lname.setTypeface(typeface.getFonts(this));
	taximodle.setTypeface(typeface.getFonts(this));	
	licenceno.setTypeface(typeface.getFonts(this));	
	email.setTypeface(typeface.getFonts(this));
	taxiname.setTypeface(typeface.getFonts(this));
	taxino.setTypeface(typeface.getFonts(this));
	signup_bttn_txt.setTypeface(typeface.getFonts(this));
	
	
	// Each CountryCodes entry is split on commas, and its second part is used as the region of a
	// Locale. Every entry therefore needs at least two comma-separated parts.
	country_codes = getResources().getStringArray(R.array.CountryCodes);
	adapter = new AdapterForCountry(this, R.layout.dropdownspinner, country_codes);
	natinality_spinner.setAdapter(adapter);
	
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	// Preselects a fixed position, so the array must hold at least 196 entries.
	natinality_spinner.setSelection(195);
	
	natinality_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, 
            View view, int position, long id) {

           // country_Name is set only here, so the nationality sent to the server is the display
           // name for the spinner's current row. For example, an entry whose second part is "ES"
           // gives the default-locale name for that region.
           String[] code = country_codes[position].split(",");   
           country_Name=GetCountry(code[1]);
           
           
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    });	
	
}

	/**
	 * Besides the default back handling, this opens PasscodeUI and finishes this activity. Both
	 * the hardware back key and suimgback end up on PasscodeUI.
	 */
	public void onBackPressed() {
		super.onBackPressed();
	 Intent i = new Intent(this, PasscodeUI.class);
	 startActivity(i);
		finish();
	}
	
	/**
	 * Used for validation and network messages. The dialog has a single OK button that cancels it.
	 */
	public void showAlert(String msg) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewSignUp.this);

			alertDialogBuilder
					.setMessage(msg)
					.setPositiveButton((getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {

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
	 * Reloads every visible label and hint from resources. Call it after setLanguage so the
	 * strings come from the new language.
	 */
	public void changeEditaccount()
	{
		sutxtheading.setText((getResources().getString(R.string.drivRegis)));
		fname.setHint((getResources().getString(R.string.FirstName)));
		lname.setHint((getResources().getString(R.string.LastName)));
		licenceno.setHint((getResources().getString(R.string.LicenceNumbers)));
		email.setHint((getResources().getString(R.string.emailid)));
		taxiname.setHint((getResources().getString(R.string.TaxiName)));
		taxino.setHint((getResources().getString(R.string.TaxiNumber)));
		taximodle.setHint(getResources().getString(R.string.taximodle));
		signup_bttn_txt.setText(getResources().getString(R.string.cont));
		driv_info.setText(getResources().getString(R.string.drivinfo));
		
		// Spanish gets a driver-info text size of 11; any other tag gets 16.
		if(ltag.equalsIgnoreCase("es")){
			driv_info.setTextSize(11);
		}else{
			driv_info.setTextSize(16);
		}
		
		taxi_info.setText(getResources().getString(R.string.taxiinfo));
	
	 }
	

	
	
// spinner adapter showing country names
public class AdapterForCountry extends ArrayAdapter {

		/**
		 * The raw CountryCodes entries. The base adapter is built without items, so getCount
		 * returns this array's length instead.
		 */
		String[] listarry;
		Context con;

		public AdapterForCountry(Context context, int textViewResourceId,
				String[] arry) {
			super(context, textViewResourceId);
			listarry = arry;
			con = context;
		}

		@Override
		public int getCount() {
			return listarry.length;
		}

		@Override
		public Object getItem(int position) {
			// The spinner's selected item is therefore null. The selection handler reads
			// country_codes by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The dropdown rows and the closed spinner are built by the same method, so they look the
		 * same.
		 */
		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View itemView = getLayoutInflater().inflate(R.layout.dropdownspinner, null);
			TextView country_txt = (TextView) itemView.findViewById(R.id.country_name);
			ImageView image_flag = (ImageView) itemView.findViewById(R.id.countryflag);
			// For an entry whose second part is "IN", the row shows the Locale display name for IN
			// and looks up the drawable "in".
			String[] parts = listarry[position].split(",");
			country_txt.setText(GetCountryName(parts[1]).trim());
			
			String pngName = parts[1].trim().toLowerCase();
			
			// getIdentifier returns 0 when no drawable has that name. The flag is hidden on the
			// next line in either case.
			image_flag.setImageResource(con.getResources().getIdentifier("drawable/"+pngName,null, con.getPackageName()));
			image_flag.setVisibility(View.GONE);

			country_txt.setTextColor(Color.parseColor("#b2b2b2"));
			country_txt.setTextSize(16);

			return itemView;
		}	
		
		
	/**
	 * A Locale with an empty language and the code as its region yields that region's name in the
	 * default locale.
	 */
	private String GetCountryName(String countryCode){
	    Locale loc = new Locale("", countryCode );
	    return loc.getDisplayCountry().trim();
	}
}

/**
 * Same lookup as GetCountryName. The result goes into the nationality parameter.
 */
private String GetCountry(String countryCode){
    Locale loc = new Locale("", countryCode );
    return loc.getDisplayCountry().trim();
}
 
/**
 * Runs one registration request. The progress dialog is shown on the UI thread, the HTTP POST runs
 * off it, and the reply is handled back on the UI thread. The task works through the activity's
 * fields, not through its String parameter or result.
 */
class asyncSignup extends AsyncTask<String, Void, String>{
	/**
	 * status starts as "", so any network or parse failure leads onPostExecute to the generic
	 * error toast.
	 */
	String originalResponse,status ="";
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();

		pDialog = new ProgressDialog(NewSignUp.this);
		pDialog.setMessage(getResources().getString(R.string.loading_txt));
		pDialog.setIndeterminate(true);
		// Cannot be cancelled, which blocks the form until onPostExecute dismisses it.
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {

		try {

			// Each typed value (and nationality) is URL-encoded, so & = # and spaces stay inside their own parameter.
			fname_s = URLEncoder.encode(fname_s, "UTF-8");
			lname_s = URLEncoder.encode(lname_s, "UTF-8");
			licenceno_s = URLEncoder.encode(licenceno_s, "UTF-8");
			email_s = URLEncoder.encode(email_s, "UTF-8");
			taxiname_s = URLEncoder.encode(taxiname_s, "UTF-8");
			taxino_s = URLEncoder.encode(taxino_s, "UTF-8");
			taximodle_s = URLEncoder.encode(taximodle_s, "UTF-8");

			HttpClient httpclient = new DefaultHttpClient();

			// All values go in the query string of the POST URL, with no request body. ut_id is
			// fixed at 2. The number and the device id are inserted as returned, without encoding.
			HttpPost httppost = new HttpPost(Constants.myPrebooking_url
					+ "registerNumber?number="
					+ typeface.GetNo(NewSignUp.this) + "&ai_device_id="
					+ GCMMessaging.getRegistrationId(NewSignUp.this)
					+ "&ut_id=2&first_name=" + fname_s
					+ "&last_name=" + lname_s
					+ "&nationality="+URLEncoder.encode(country_Name, "UTF-8")
					+ "&email="+ email_s
					+ "&license_number="+ licenceno_s
					+ "&taxi_name="+ taxiname_s+"&taxi_num="+ taxino_s+"&model_number="+ taximodle_s);

			 
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			// Reads the whole reply body as a string; it is logged on the next line.
			originalResponse = EntityUtils.toString(response.getEntity());

			Log.v("Notification Response asyncPreBookDetail :- ",
					"siggn Up" + originalResponse);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// originalResponse is still null when the request threw. Parsing is skipped and status
		// stays "".
		if (originalResponse == null) {
			return null;
		}

		try {

			JSONObject jsonObj = new JSONObject(originalResponse);

			// getJSONObject throws JSONException if "response" is missing. The exception is caught
			// below, and status keeps its previous value.
			output = jsonObj.getJSONObject("response");

					
			// optString gives "" when the key is absent, which onPostExecute treats as an error.
			status = output.optString("status");
			
			

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Status "1" means success; "-2" and "-5" have their own messages. "-1" and any other
		// value, including "", show the generic registration error.
		if (status.equalsIgnoreCase("1")) {

			String uid = output.optString("uid");
			
			// getMyIDPass is called with this activity before saveUidPass stores the first name,
			// an empty second value and the server uid.
			midpass.getMyIDPass(NewSignUp.this);
			
			// The first name is read again from the EditText, because fname_s now holds the
			// URL-encoded form.
			midpass.saveUidPass(fname.getText().toString().trim(),"",uid);
			
			typeface.SaveActiveStatus("1", NewSignUp.this);
			
			Intent i = new Intent(NewSignUp.this, InactiveDriver.class);
			// Tells InactiveDriver it was opened with "val" set to "1".
			i.putExtra("val", "1");
			startActivity(i);
			finish();
		} else if (status.equalsIgnoreCase("-2")) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.dun), Toast.LENGTH_LONG).show();		
		} 
		else if (status.equalsIgnoreCase("-5")) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.dpe), Toast.LENGTH_LONG).show();		
		} 
		else if (status.equalsIgnoreCase("-1")) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.registaration_error), Toast.LENGTH_LONG).show();		
		}
		else {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.registaration_error), Toast.LENGTH_LONG).show();	
		}
		// Runs after every branch, so the dialog closes on both success and failure.
		pDialog.dismiss();
	}
	
	

}}
