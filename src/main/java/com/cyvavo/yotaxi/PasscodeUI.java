/*
 * Runs a numeric keypad screen where the user enters a code, checks it against the code kept in
 * Lang_Font_Pref preferences, and sends them on to the next screen. onCreate binds the views
 * through InitUi, applies the stored language (defaulting to "en"), and then fills the
 * twelve-entry datas list that the grid adapter draws. Keypad taps edit text_input_number, and the
 * continue button compares it with GetPasscode. The resend button runs ResendNumber off the UI
 * thread, which stores a fresh code back into preferences so the next comparison uses it. Both
 * AsyncTask classes share the activity's pDialog field for their progress spinner.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavo.yotaxi.gcm.GCMMessaging;
import com.cyvavo.yotaxi.gcm.MainMapUDP;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PasscodeUI extends Activity
{
	private GridView gridView1;
	private ArrayList<String> datas;
	private Adapter Adapter;
	TextView bttn_cont, bttn_resend, edittxtheading, input_number;
	ImageView back_button;
	LinearLayout bttn_cont_linear, bttn_resend_linear;
	Lang_Font_Pref constant;
	/**
	 * Holds the digits typed so far. It starts empty, only the grid click handler changes it, and
	 * it is both what input_number shows and what the continue button compares.
	 */
	String text_input_number = "";
	ProgressDialog pDialog;
	/**
	 * Holds the language tag sent as the lng parameter. It is set in onCreate before any task can
	 * run.
	 */
	String ltag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcodeui);

		constant = new Lang_Font_Pref(PasscodeUI.this);
		InitUi();

		// An empty stored language falls back to "en". Either way the tag is applied and the
		// visible strings are reloaded so they appear in that locale.
		if (constant.getMylang(PasscodeUI.this).equalsIgnoreCase(""))
		{
			ltag = "en";
		}
		else
		{
			ltag = constant.getMylang(PasscodeUI.this);
		}
		if (ltag.equalsIgnoreCase("en"))
		{
			constant.setLanguage(ltag, PasscodeUI.this);
			ChangeLanguage();
		}
		else
		{
			constant.setLanguage(ltag, PasscodeUI.this);
			ChangeLanguage();
		}

		// Keypad layout: digits 1-9, clear-all, 0, delete-last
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
		// Positions 9 and 11 have empty labels because the click handler and getView treat those
		// indexes as clear-all and delete-last. Reordering this list changes what those keys do.
		datas.add("");
		datas.add("0");
		datas.add("");
		Adapter = new Adapter();
		gridView1.setAdapter(Adapter);

	}

	/**
	 * Reads the four visible strings from resources again after setLanguage, so they show in the
	 * chosen locale.
	 */
	private void ChangeLanguage()
	{
		edittxtheading.setText(getResources().getString(R.string.enterpasscode));
		input_number.setHint(getResources().getString(R.string.passcode));
		bttn_resend.setText(getResources().getString(R.string.resend));
		bttn_cont.setText(getResources().getString(R.string.cont));
	}

	/**
	 * Returns to MainActivity by starting it explicitly and finishing this screen. The on-screen
	 * back arrow calls this same method.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent i = new Intent(PasscodeUI.this, MainActivity.class);
		startActivity(i);
		finish();
	}

	private void InitUi()
	{
		gridView1 = (GridView)findViewById(R.id.gridView1);
		input_number = (TextView)findViewById(R.id.input_number);
		bttn_cont = (TextView)findViewById(R.id.bttn_cont);
		bttn_resend = (TextView)findViewById(R.id.bttn_resend);
		edittxtheading = (TextView)findViewById(R.id.edittxtheading);
		bttn_cont_linear = (LinearLayout)findViewById(R.id.bttn_cont_linear);
		bttn_resend_linear = (LinearLayout)findViewById(R.id.bttn_resend_linear);
		back_button = (ImageView)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();

			}
		});
		bttn_resend_linear.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The resend request starts only when a network is available; otherwise an alert
				// is shown and nothing is sent.
				if (constant.isNetworkAvailable(PasscodeUI.this))
				{
					new ResendNumber().execute();
				}
				else
				{
					showAlert(getResources().getString(R.string.network));
				}
			}
		});
		bttn_cont_linear.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Check for match passcode from the preference
				if (text_input_number.equalsIgnoreCase(""))
				{
					showAlert(getResources().getString(R.string.re_passcode));
				}
				else
				{
					if (constant.isNetworkAvailable(PasscodeUI.this))
					{
						// Compares the trimmed input with the stored code using exact,
						// case-sensitive equality. For example, typed "1234" matches a stored
						// "1234", while "123" or "12345" shows the wrong-passcode alert.
						if (text_input_number.trim().equals(
								constant.GetPasscode(PasscodeUI.this)))
						{
							// Check for register or login
							if (constant.GetAlreadyUser(PasscodeUI.this)
									.equalsIgnoreCase("0"))
							{
								Intent i = new Intent(PasscodeUI.this,
										NewSignUp.class);
								startActivity(i);
								finish();
							}
							else if (constant.GetAlreadyUser(PasscodeUI.this)
									.equalsIgnoreCase("1"))
							{
								// Marks the session active before opening the map.
								// FLAG_ACTIVITY_CLEAR_TOP removes any activities that sit above an
								// existing MainMapUDP in the task.
								constant.SaveActiveStatus("1", PasscodeUI.this);
								Intent i = new Intent(PasscodeUI.this,
										MainMapUDP.class);
								i.putExtra("myShowVal", "myLogin");
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}

						}
						else
						{
							showAlert(getResources().getString(
									R.string.wrog_passcode));
						}
					}
					else
					{
						showAlert(getResources().getString(R.string.network));
					}
				}
			}
		});

		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

				// Position 9 clears the entry, position 11 deletes the last digit, and any other
				// position appends its label. For example, with "12" typed, tapping position 10
				// ("0") gives "120", and position 11 then gives "12" again.
				if (position == 9)
				{
					text_input_number = "";
					input_number.setText(text_input_number);
				}
				else if (position == 11)
				{
					text_input_number = RemoveLastCharFromString(text_input_number);
					input_number.setText(text_input_number);
				}
				else
				{
					text_input_number = text_input_number.concat(datas
							.get(position));
					input_number.setText(text_input_number);
				}

			}
		});

	}

	/**
	 * Returns the string unchanged when it is empty, so delete on an empty field does nothing.
	 * Otherwise it drops the final character, so "123" becomes "12".
	 */
	public String RemoveLastCharFromString(String str)
	{
		if (str.length() > 0)
		{
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Draws one cell per entry in datas. The click handler reads datas by position directly rather
	 * than through getItem or getItemId.
	 */
	public class Adapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return datas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a fresh cell on every call instead of reusing convertView, so each of the
			// twelve cells is built from custome_data.
			convertView = getLayoutInflater()
					.inflate(R.layout.custome_data, null);
			TextView number_txt = (TextView)convertView
					.findViewById(R.id.number_txt);
			number_txt.setText(datas.get(position));
			// Gives the two empty-label cells their own backgrounds, so they show as the clear-all
			// and delete-last keys.
			if (position == 9)	
			{	
				number_txt.setBackgroundResource(R.drawable.button_clear_all);
			}
			if (position == 11)
			{
				number_txt.setBackgroundResource(R.drawable.clear_one_button);
			}
			return convertView;
		}

	}

	/**
	 * Posts confirmNumber with the stored number, ut_id=2, the device registration ID and ltag.
	 * doInBackground always returns null; it passes its result through the status and output
	 * fields, which onPostExecute reads on the UI thread.
	 */
	class RegisterUser extends AsyncTask<String, Void, String>
	{
		String status = "";
		String originalResponse;
		JSONObject output;

		@Override
		protected String doInBackground(String... params)
		{

			HttpClient httpclient;
			HttpPost httppost;

			try
			{
				httpclient = new DefaultHttpClient();

				httppost = new HttpPost(Constants.myPrebooking_url
						+ "confirmNumber?number="
						+ constant.GetNo(PasscodeUI.this) + "&ut_id=2"
						+ "&ai_device_id="
						+ GCMMessaging.getRegistrationId(PasscodeUI.this)
						+ "&lng=" + ltag);

				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());

			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// If the request threw, originalResponse stays null and status stays "". onPostExecute
			// then takes the last branch and shows the nolatlong alert.
			if (originalResponse == null)
			{
				return null;
			}
			try
			{
				JSONObject firstObject = new JSONObject(originalResponse);
				output = firstObject.getJSONObject("response");
				status = output.optString("status");
				// Logs the full response together with the request URL that was sent.
				Log.e("", "res Passcode" + originalResponse + "-"
						+ Constants.myPrebooking_url
						+ "confirmNumber?number="
						+ constant.GetNo(PasscodeUI.this) + "&ut_id=2"
						+ "&ai_device_id="
						+ GCMMessaging.getRegistrationId(PasscodeUI.this)
						+ "&lng=" + ltag);

			} catch (ParseException e)
			{
				e.printStackTrace();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Creates a spinner that cannot be cancelled and stores it in the shared pDialog
			// field. onPostExecute dismisses it after handling the status.
			pDialog = new ProgressDialog(PasscodeUI.this);
			pDialog.setMessage("" + getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// Status "1" reads uid, ur_id and language and then opens NewSignUp. If any key is
			// missing, getString throws, the exception is caught, and the user stays here. Status
			// "-4" shows nothing.
			if (status.equalsIgnoreCase("1"))
			{
				try
				{
					String uid = output.getString("uid");
					String ur_id = output.getString("ur_id");
					String language = output.getString("language");
					Log.e("", "Response Value" + uid + "," + ur_id + ","
							+ language);
					Intent i = new Intent(PasscodeUI.this, NewSignUp.class);
					startActivity(i);
					finish();

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (status.equalsIgnoreCase("-1"))
			{
				showAlert(getResources().getString(R.string.nolatlong));
			}
			else if (status.equalsIgnoreCase("-4"))
			{

			}
			else
			{
				showAlert(getResources().getString(R.string.nolatlong));
			}

			pDialog.dismiss();

		}
	}

	/**
	 * Shows a message with a single OK button that cancels the dialog. Every error path on this
	 * screen goes through it.
	 */
	public void showAlert(String msg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				PasscodeUI.this);

		// set dialog message
		alertDialogBuilder
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								try
								{
									dialog.cancel();
								} catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Posts getPasscode with the stored number and the device registration ID. Like RegisterUser,
	 * it carries status and output in fields from the background thread to onPostExecute.
	 */
	class ResendNumber extends AsyncTask<String, Void, String>
	{
		String status = "";
		String originalResponse;
		JSONObject output;

		@Override
		protected String doInBackground(String... params)
		{

			HttpClient httpclient;
			HttpPost httppost;
			try
			{
				httpclient = new DefaultHttpClient();

				httppost = new HttpPost(Constants.myPrebooking_url
						+ "getPasscode?number=" + constant.GetNo(PasscodeUI.this)
						+ "&ai_device_id="
						+ GCMMessaging.getRegistrationId(PasscodeUI.this));

				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.e("", "res Resend data received");

			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// A failed request leaves status as "", so onPostExecute shows the nolatlong alert.
			if (originalResponse == null)
			{
				return null;
			}
			try
			{
				JSONObject firstObject = new JSONObject(originalResponse);
				output = firstObject.getJSONObject("response");
				status = output.optString("status");

			} catch (ParseException e)
			{
				e.printStackTrace();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(PasscodeUI.this);
			pDialog.setMessage("" + getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// Status "1" reads data.vcode and data.number and saves them with GetSimpleNO through
			// SaveDetail, which replaces the code the continue button checks. A missing key is
			// caught and nothing is saved. Status "-1" means the message could not be sent, and
			// any other status shows the generic alert.
			if (status.equalsIgnoreCase("1"))
			{
				try
				{
					JSONObject pfdata = output.getJSONObject("data");
					String vcode = pfdata.getString("vcode");
					String number = pfdata.getString("number");
					constant.SaveDetail(number, vcode, PasscodeUI.this,
							constant.GetSimpleNO(PasscodeUI.this));

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (status.equalsIgnoreCase("-1"))
			{
				showAlert(getResources()
						.getString(R.string.unable_send_message));
			}
			else
			{
				showAlert(getResources().getString(R.string.nolatlong));
			}

			// The spinner is dismissed after every branch, including the ones that only show an
			// alert.
			pDialog.dismiss();

		}
	}
}
