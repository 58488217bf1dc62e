/*
 * Phone-number entry screen: a twelve-cell keypad grid builds the digits, a country spinner
 * supplies the dialling prefix, and a popup switches the interface between English and Spanish. On
 * creation it requests a GCM registration id if none is stored, restores the saved language and
 * number, then starts GPS and network location updates. The continue button checks, in order,
 * location providers, a known location, connectivity, number length and the registration id before
 * SendPhoneNumber posts the full number. The shared fields text_input_number, country_code and
 * location tie the keypad, spinner, listener and task together.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvavo.yotaxi.gcm.GCMMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private GridView gridView1;
	/**
	 * Keypad labels in grid order; the blank entries at index 9 and 11 are drawn as clear-all and
	 * delete keys and never appended.
	 */
	private ArrayList<String> datas;
	private Adapter Adapter;
	Spinner country_spinner;
	TextView bttn_cont;
	TextView txtheading,input_number;
	LinearLayout bttn_cont_linear;
	AdapterForCountry adapter;
	Lang_Font_Pref constant;
	ImageView language_icon;
	Locale locale;
	private SharedPreferences language_pref;
	private SharedPreferences.Editor language_editor;
	/**
	 * Language popup; isOpen records whether it is currently shown so a second icon tap dismisses
	 * it.
	 */
	PopupWindow detailView;
	String country_codes[];
	ProgressDialog pDialog;
	/**
	 * Digits typed on the keypad, without the country prefix; sent and saved separately from
	 * country_code.
	 */
	String text_input_number = "";
	String country_code = "";
	/**
	 * Spinner index last selected; together with flag it tells AdapterForCountry which row shows
	 * mCustomText instead of the country name.
	 */
	int POSITION_USER_DEFINED = 0;
	/**
	 * Set true by setCustomText and reset to false on any spinner touch, so an opened drop-down
	 * lists plain country names.
	 */
	boolean flag = false;
	LocationManager lm;
	String language = "";
	String ltag;
	LocationListener lListener;
	Location location;
	boolean isOpen = false;
	boolean isStop = false;
	boolean isGpsEnable = false;
	boolean isNetEnable = false;
	String Customdisplay_No = "";
	double dLatitd, dlongitude;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		constant = new Lang_Font_Pref(this);
		// "n/a" is the value the code treats as no registration id, so registration is requested
		// only when none is stored.
		if (GCMMessaging.getRegistrationId(this).equals("n/a")) {
			Log.v("Test", "IN");
			GCMMessaging.requestRegistration(this);
		} else {
			Log.v("Regid", "myid" + GCMMessaging.getRegistrationId(this));
		}

		// InitUi needs constant already built, because it reads the saved number to prefill the
		// display.
		InitUi();
		// Index 10 holds "0" so the bottom row reads clear, 0, delete, matching the positions
		// checked in the grid click handler.
		datas = new ArrayList<String>();
		datas.add("1");
		datas.add("2");
		datas.add("3");
		datas.add("4");
		datas.add("5");
		datas.add("6");
		datas.add("7");
		datas.add("8");
		datas.add("9");
		datas.add("");
		datas.add("0");
		datas.add("");

		Adapter = new Adapter();
		gridView1.setAdapter(Adapter);

		// An empty saved language falls back to "en"; both branches below then apply the tag the
		// same way.
		if (constant.getMylang(this).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = constant.getMylang(this);
		}
		if (ltag.equalsIgnoreCase("en")) {
			constant.setLanguage(ltag, this);
			ChangeLanguage();
		} else {
			constant.setLanguage(ltag, this);
			ChangeLanguage();
		}
		
		language_icon.setOnClickListener(new View.OnClickListener() {
			
			private TextView lan_english,lan_spanish;
			private ImageView lan_english_icon, lan_sapnish_icon;
			LinearLayout lan_english_layout, lan_spanish_layout;
			
		
			
			@Override
			public void onClick(View v) {
				// The first tap builds a fresh popup and shows it; the next tap dismisses that
				// same instance.
				if(!isOpen){
					isOpen = true;
					LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View viewpopup = li.inflate(R.layout.language_popup, null, false);
					detailView = new PopupWindow(viewpopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
					lan_english_layout = (LinearLayout) viewpopup.findViewById(R.id.lan_english_layout);
					lan_spanish_layout = (LinearLayout) viewpopup.findViewById(R.id.lan_spanish_layout);
				
					lan_english = (TextView) viewpopup.findViewById(R.id.lan_english);
					lan_spanish = (TextView) viewpopup.findViewById(R.id.lan_spanish);
					
					lan_english_icon = (ImageView) viewpopup.findViewById(R.id.lan_english_icon);
					lan_sapnish_icon = (ImageView) viewpopup.findViewById(R.id.lan_spanish_icon);
					
					// Reads the saved tag again so the popup marks whichever language is currently
					// active.
					if (constant.getMylang(MainActivity.this).equalsIgnoreCase("")) {
						ltag = "en";
					} else {
						ltag = constant.getMylang(MainActivity.this);
					}
					
					if (ltag.equalsIgnoreCase("en")) {
						lan_english_icon.setBackgroundResource(R.drawable.selected);
						lan_sapnish_icon.setBackgroundResource(R.drawable.unselected);
						lan_english.setText(getResources().getString(R.string.english));
						lan_spanish.setText(getResources().getString(R.string.spanish));
						
					} else {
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
							ltag = "en";
							// Saves the tag, applies the locale, reloads labels, then re-sets the
							// spinner's custom text so the selected row redraws in the new locale.
							constant.saveMylang(ltag);
							constant.setLanguage(ltag, MainActivity.this);
							ChangeLanguage();
							adapter.setCustomText(Customdisplay_No);
							lan_english.setText(getResources().getString(R.string.english));
							lan_spanish.setText(getResources().getString(R.string.spanish));
						}
					});
					lan_spanish_layout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							lan_english_icon.setBackgroundResource(R.drawable.unselected);
							lan_sapnish_icon.setBackgroundResource(R.drawable.selected);
							ltag = "es";
							constant.saveMylang(ltag);
							constant.setLanguage(ltag,MainActivity.this);
							ChangeLanguage();
							adapter.setCustomText(Customdisplay_No);
							lan_english.setText(getResources().getString(R.string.english));
							lan_spanish.setText(getResources().getString(R.string.spanish));
						}
					});
					
					// Anchored below the icon; choosing a language does not close it, only another
					// icon tap does.
					detailView.showAsDropDown(v);
				}else{
					isOpen = false;
					detailView.dismiss();
				}
				
			}
		});
		
		// Runs last in onCreate; it assigns lm, which the continue button and onDestroy both
		// dereference.
		Location_Fun();
		

	}

	/**
	 * Location function
	 * */
	public void Location_Fun() {
		// Get the location manager
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// One listener serves both providers, so whichever reports last overwrites the shared
		// location field.
		lListener = new mylocationlistener();

		isGpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetEnable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Zero time and distance mean every fix from either provider is delivered.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				lListener);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				lListener);

		// Last-known GPS fix is preferred; the network fix is used only when GPS has none.
		location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// Coordinates are copied only when a fix exists; otherwise the user is offered the
		// location settings screen.
		if (isGpsEnable) {
			if (location != null) {
				dLatitd = location.getLatitude();
				dlongitude = location.getLongitude();
				Log.e("", "Location- GPS-" + dLatitd + "," + dlongitude);
			} else {
				buildAlertMessageNoGps();
			}
		} else if (isNetEnable) {
			if (location != null) {
				dLatitd = location.getLatitude();
				dlongitude = location.getLongitude();
				Log.e("", "Location- N/W-" + dLatitd + "," + dlongitude);
			} else {
				buildAlertMessageNoGps();
			}
		} else {
			buildAlertMessageNoGps();
		}
	}

	/**
	 * Non-cancelable dialog: the positive button opens system location settings, the negative one
	 * just closes it.
	 */
	private void buildAlertMessageNoGps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("" + getResources().getString(R.string.gps_message))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the updates registered in Location_Fun so the listener no longer holds this
		// activity.
		lm.removeUpdates(lListener);
		super.onDestroy();
	}
	/**
	 * Reloads label and hint text after setLanguage so the visible strings follow the newly
	 * applied locale.
	 */
	public void ChangeLanguage() {
		bttn_cont.setText(getResources().getString(R.string.cont));
		txtheading.setText(getResources().getString(R.string.enterphoneno));
		input_number.setHint(getResources().getString(R.string.enterphonenohint));
	}
	
	private void InitUi() {
		country_spinner = (Spinner) findViewById(R.id.country_spinner);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		bttn_cont = (TextView) findViewById(R.id.bttn_cont);
		txtheading = (TextView) findViewById(R.id.txtheading);
		bttn_cont_linear = (LinearLayout) findViewById(R.id.bttn_cont_linear);
		input_number = (TextView) findViewById(R.id.input_number);		
		// Prefills the display with a previously saved number so the user can continue without
		// retyping.
		if(!constant.GetSimpleNO(this).equalsIgnoreCase("")){
			text_input_number = constant.GetSimpleNO(this);
			input_number.setText(text_input_number);}
		language_icon = (ImageView)findViewById(R.id.language_icon);

		bttn_cont_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Provider state is re-read on every tap because the user may have changed
				// settings since Location_Fun ran.
				isGpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				isNetEnable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				if(isGpsEnable || isNetEnable){
					if (location != null) {
						if (constant.isNetworkAvailable(MainActivity.this)) {
							if (text_input_number.equalsIgnoreCase("")) {
								showAlert(getResources().getString(R.string.req_mobile));
							} else if (text_input_number.trim().length() < 8) {
								showAlert(getResources().getString(R.string.valid_phone));
							} else if (GCMMessaging.getRegistrationId(MainActivity.this).equals("n/a")
									) {
								// A missing registration id blocks sending; the dialog's OK button
								// retries registration.
								showAlertForGCM(getResources().getString(R.string.network));
							} else {
								SendPhoneNumber send_phn = new SendPhoneNumber();
								send_phn.execute();
							}
						} else {
							showAlert(getResources().getString(R.string.network));
						}
					} else {
						buildAlertMessageNoGps();
					}
				}else{
					showAlert(getResources().getString(R.string.gps_disable));
				}
				
			}
		});

		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 9 clears everything and 11 deletes one digit; for example "55" followed
				// by delete leaves "5".
				if (position == 9) {
					text_input_number = "";
					input_number.setText(text_input_number);
				} else if (position == 11) {
					text_input_number = RemoveLastCharFromString(text_input_number);
					input_number.setText(text_input_number);
				} else {
					text_input_number = text_input_number.concat(datas.get(position));
					input_number.setText(text_input_number);
				}
			}
		});

		// Each entry is split on a comma: the first part is the dialling code, the second the
		// region code used for name and flag.
		country_codes = getResources().getStringArray(R.array.CountryCodes);
		adapter = new AdapterForCountry(this,
				R.layout.dropdownspinner, country_codes);
		country_spinner.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Preselects index 195, which fires onItemSelected and so fills country_code before any
		// user choice.
		country_spinner.setSelection(195);

		country_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// For an entry such as "1,US", country_code becomes "+1" and
						// Customdisplay_No becomes " (+1)".
						String[] code = country_codes[position].split(",");
						country_code = "+" + code[0];
						Customdisplay_No =" (+"+ code[0].trim()+")";
						adapter.setCustomText(Customdisplay_No);
						POSITION_USER_DEFINED = position;

					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		country_spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the spinner still handle the touch and open normally.
				flag = false;
				return false;
			}
		});

	}

	/**
	 * An empty string is returned unchanged, so delete on an empty display does nothing.
	 */
	public String RemoveLastCharFromString(String str) {
		if (str.length() > 0 ) {
		    str = str.substring(0, str.length()-1);
		}

		return str;
	}

	/**
	 * Keypad grid adapter; getView inflates a new cell on every call without reusing convertView.
	 */
	public class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = getLayoutInflater().inflate(R.layout.custome_data, null);
			TextView number_txt = (TextView) v.findViewById(R.id.number_txt);
			number_txt.setText(datas.get(position));
			if (position == 9) {
				number_txt.setBackgroundResource(R.drawable.button_clear_all);
			}
			if (position == 11) {
				number_txt.setBackgroundResource(R.drawable.clear_one_button);
			}

			return v;
		}

	}

	/**
	 * The superclass gets no backing list, so getCount is overridden to use the array length and
	 * getItem returns null.
	 */
	public class AdapterForCountry extends ArrayAdapter{
		String[] listarry;
		Context con;
		private String mCustomText = "";
		public AdapterForCountry(Context context, int textViewResourceId,String[] arry) {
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
			return null;
		}
		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {

			View v = getLayoutInflater().inflate(R.layout.dropdownspinner, null);
			TextView country_txt = (TextView) v.findViewById(R.id.country_name);
			ImageView image_flag = (ImageView) v.findViewById(R.id.countryflag);
			// The region code is shown as a country name in the default locale and, lowercased,
			// names the flag drawable; getIdentifier yields 0 when no such drawable exists.
			String[] g = listarry[position].split(",");
			country_txt.setText(GetCountryName(g[1]).trim());
			
			String pngName = g[1].trim().toLowerCase();
			image_flag.setImageResource(con.getResources().getIdentifier("drawable/"+ pngName , null, con.getPackageName()));
			
			// Only the currently selected row is relabelled, and only while flag is set.
			if(flag && position == POSITION_USER_DEFINED){
				TextView country_txt1 = (TextView) v.findViewById(R.id.country_name);
				country_txt1.setText(mCustomText);
			}

			return v;
		}
		/**
		 * Setting the text also sets flag and forces a redraw, so the selected row shows the
		 * dialling code.
		 */
		public void setCustomText(String customText) {
			mCustomText = customText;
			flag =true;
			notifyDataSetChanged();
		}

		private String GetCountryName(String countryCode){

			Locale loc = new Locale("", countryCode);
			return loc.getDisplayCountry().trim();

		}
	}

	/**
	 * Plain message dialog with a single OK button that closes it.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(msg).setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener()
				{public void onClick(DialogInterface dialog, int id) 
				{ 
					try { 
						dialog.cancel();	
					}
					catch(Exception e)
					{e.printStackTrace();}
					}
				} 
				);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Like showAlert, but OK also retries GCM registration when no id is stored yet.
	 */
	public void showAlertForGCM(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									dialog.cancel();
									if (GCMMessaging.getRegistrationId(MainActivity.this).equals(
											"n/a")) {
										Log.v("Test", "IN");
										GCMMessaging.requestRegistration(MainActivity.this);
									} else {
										Log.v("Regid", "myid"+ GCMMessaging.getRegistrationId(MainActivity.this));
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
// AysnctTask for sending phone number and Recieve passcode
	class SendPhoneNumber extends AsyncTask<String, Void, String> {
		String status = "";
		JSONObject output;
		String originalResponse;

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Constants.myPrebooking_url
						+ "getPasscode?"
						+ "number="+country_code+text_input_number+"&ut_id=2&ai_device_id="
						+ GCMMessaging.getRegistrationId(MainActivity.this));

				HttpResponse response = httpclient.execute(httppost);
				// If the request fails, originalResponse stays null, the parse below throws and is
				// caught, and status stays empty.
				originalResponse = EntityUtils.toString(response.getEntity());

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// Expects a top-level "response" object holding "status" and, on success, a "data"
				// object.
				output = new JSONObject(originalResponse).getJSONObject("response");
				status = output.optString("status");
				Log.e("","res Main Activity"+status);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable spinner shown for the whole request; onPostExecute dismisses it on
			// every path.
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage(""
					+ getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "1" is success, "-1" means the message could not be sent, and any other value,
			// including an empty status after a failure, shows the nolatlong message.
			if (status.equalsIgnoreCase("1")) {
				try {
					JSONObject pfdata = output.getJSONObject("data");
					String vcode = pfdata.getString("vcode");
					String number = pfdata.getString("number");
					String is_already_user = pfdata.getString("is_already_user");
					String user_id = pfdata.getString("uid");
					
					// A uid of "0" means no existing account id, so nothing is saved through
					// SaveIdPass.
					if(!user_id.equalsIgnoreCase("0")){

						SaveIdPass midpass = new SaveIdPass();
						midpass.getMyIDPass(MainActivity.this);
						midpass.saveUidPass("", "", user_id);
					}
					
					constant.SaveDetail(number.trim(), vcode.trim(),MainActivity.this, text_input_number.trim());
					constant.SaveAlreadyUser(is_already_user.trim(),MainActivity.this);
					// Navigate to Passcode UI For Recieving Passcode.
					Intent i = new Intent(MainActivity.this, PasscodeUI.class);
					startActivity(i);
					// Finishing removes this screen so back from PasscodeUI does not return here.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (status.equalsIgnoreCase("-1")) {
				showAlert(getResources().getString(R.string.unable_send_message));
			} else {
				showAlert(getResources().getString(R.string.nolatlong));
			}
			pDialog.dismiss();
		}
	}

	/**
	 * Keeps only the newest non-null fix in the activity's location field; provider status
	 * callbacks are ignored.
	 */
	class mylocationlistener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				MainActivity.this.location = location;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	
}
