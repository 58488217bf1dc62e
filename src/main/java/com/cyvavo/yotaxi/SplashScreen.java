/*
 * Startup screen: it applies the saved language (English when none is stored) and then, if the
 * network is up, fetches the driver's configuration from the server in a background task. The
 * server's reply decides where the app goes next. Host, port, service status and active status are
 * saved through Lang_Font_Pref, and is_active picks the map, the inactive-driver screen or the
 * main activity. Without network, or on any failed or unexpected reply, an alert is shown, and
 * closing it closes this screen.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;

import com.cyvavo.yotaxi.gcm.MainMapUDP;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SplashScreen extends Activity {

	private Thread thread;
	String ltag;
	/**
	 * Route chosen by onPostExecute from is_active: 1 opens the map, 2 the inactive screen and 3
	 * the main activity; 0 means no route was chosen and the screen just closes.
	 */
	int flag = 0;
	Lang_Font_Pref lang_font_obj;
	Button btnenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		lang_font_obj = new Lang_Font_Pref(this);
		// An empty stored language means none was chosen yet, so "en" is used and then applied
		// like any saved value.
		if (lang_font_obj.getMylang(SplashScreen.this).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = lang_font_obj.getMylang(SplashScreen.this);
		}
		lang_font_obj.setLanguage(ltag, SplashScreen.this);

		// Load the server configuration, or tell the user there is no network
		if (lang_font_obj.isNetworkAvailable(SplashScreen.this)) {
			new ConfigParameter().execute();
		}else{
			showAlertdata(getResources().getString(R.string.network));
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// Alert message; closing it also closes this screen
	public void showAlertdata(String msg) {

		// Both the OK button and the back key close the dialog and finish the activity, so the
		// splash screen does not stay open behind a dismissed alert.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// Setting Icon to Dialog
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		// Setting Dialog Message
		alertDialogBuilder
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {

									dialog.cancel();
									finish();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
				}
				// Returns true for every key, not only back, so the dialog consumes all key events
				// while it is shown.
				return true;
			}
		});

		// Create Alert Dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		// Showing Alert Dialog
		alertDialog.show();

	}

	/**
	 * Posts the phone number from Lang_Font_Pref.GetNo to getConfigParameters and keeps the parsed
	 * JSON in jsonObj for onPostExecute; status stays "" unless the reply parses and has a
	 * response object.
	 */
	class ConfigParameter extends AsyncTask<String, String, String> {
		String originalResponse;
		String status = "";
		String ride_id = "";
		JSONObject jsonObj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Constants.myPrebooking_url
						+ "getConfigParameters?number="
						+ lang_font_obj.GetNo(SplashScreen.this));
				HttpResponse response = httpClient.execute(httpPost);

				originalResponse = EntityUtils.toString(response.getEntity());

				jsonObj = new JSONObject(originalResponse);
				status = jsonObj.getJSONObject("response")
						.optString("status");
				Log.e("", "Splash Config" + originalResponse);
			}

			catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The return value is unused; onPostExecute reads the fields set above instead.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (status.equalsIgnoreCase("1")) {
				try {
					// getString throws if host, port, is_active or is_service is missing, which
					// lands in the catch below and shows the same alert as a failed status.
					JSONObject pfdata = jsonObj.getJSONObject("response")
							.getJSONObject("data");
					String host = pfdata.getString("host");
					String port = pfdata.getString("port");
					String active = pfdata.getString("is_active");
					String service = pfdata.getString("is_service");

					
					// is_service "1" stores myStatus "on" and "0" stores "off" in SaveStatus; any
					// other value leaves the stored status as it was.
					if(service.equals("1"))
					{
						
						SharedPreferences mSveStatus = getSharedPreferences(
								"SaveStatus", MODE_PRIVATE);
						SharedPreferences.Editor mstatusEditor = mSveStatus.edit();
						mstatusEditor.putString("myStatus", "on");
						mstatusEditor.commit();
						
					}
					else if(service.equalsIgnoreCase("0")){
						
						SharedPreferences mSveStatus = getSharedPreferences(
								"SaveStatus", MODE_PRIVATE);
						SharedPreferences.Editor mstatusEditor = mSveStatus.edit();
						mstatusEditor.putString("myStatus", "off");
						mstatusEditor.commit();
					}

					Log.e("", "Splash host-" + host + " Port-" + port);
					// Host and port are trimmed before saving, e.g. " 8080 " is stored as "8080".
					lang_font_obj.SaveConfigParameter(host.trim(), port.trim(),
							SplashScreen.this);
					// The saved active status inverts is_active for 0 and 1: "0" saves "1" and
					// routes to the map, "1" saves "0" and routes to InactiveDriver, and "2" saves
					// "0" and routes to MainActivity. Any other value leaves flag at 0 and saves
					// nothing.
					if (active.equalsIgnoreCase("0")) {
						flag = 1;
						lang_font_obj.SaveActiveStatus("1", SplashScreen.this);

					} else if (active.equalsIgnoreCase("1")) {
						flag = 2;
						lang_font_obj.SaveActiveStatus("0", SplashScreen.this);

					} else if (active.equalsIgnoreCase("2")) {
						lang_font_obj.SaveActiveStatus("0", SplashScreen.this);
						flag = 3;
					}
					if (flag == 1) {
						Intent i = new Intent(SplashScreen.this,
								MainMapUDP.class);
						i.putExtra("myShowVal", "myLogin");
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						// finish() after each start removes the splash screen, so pressing back on
						// the next screen does not return here.
						finish();
					} else if (flag == 2) {
						Intent intent = new Intent(SplashScreen.this,
								InactiveDriver.class);
						intent.putExtra("val", "0");
						startActivity(intent);
						finish();
					} else if (flag == 3) {
						Intent intent = new Intent(SplashScreen.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
				} catch (Exception e) {
					showAlertdata(getResources().getString(R.string.nolatlong));
				}
			} else {
				showAlertdata(getResources().getString(R.string.nolatlong));
			}

		}

	}

}
