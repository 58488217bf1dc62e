/*
 * Asks the server to send a password-reset mail for an entered email address. The send click
 * checks the network, hides the keyboard, requires a non-empty text that matches
 * Patterns.EMAIL_ADDRESS once trimmed, then starts asyncForgotpassword. That task shows a blocking
 * progress dialog, posts the trimmed email with a role field as a form, and reads the status from
 * the JSON reply. onPostExecute picks a message by status unless onDestroy has already set
 * destroyed.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// Activity for forgot password if user is not remember is old password
public class Forgot_Password extends Activity {

	private ImageView fpimgback;
	private EditText forgotedt;
	private TextView fptxtheading , txtmsg;
	private Button fpbtnsend;
	/**
	 * Created in initUi, so initUi must run before the click handler or the language code use it.
	 */
	Lang_Font_Pref typeface;
	String ltag;
	
	// dialog for showing progress until data will not retrieve
	ProgressDialog pDialog;
	// set once this screen is destroyed (e.g. rotated), whose window can then show no result
	boolean destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_activity);
		// Runs before the listeners are attached, since it looks up the views they use.
		initUi();

		fpimgback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		fpbtnsend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// check network availability
				if (typeface.isNetworkAvailable(Forgot_Password.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(fpbtnsend.getWindowToken(), 0);
					Forgot_Password.this.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

					// check email whether its empty or not
					if (!forgotedt.getText().toString()
							.equalsIgnoreCase("")) {

						// check email pattern
						if (android.util.Patterns.EMAIL_ADDRESS.matcher(
								forgotedt.getText().toString().trim()).matches()) {
							new asyncForgotpassword().execute();
						} else {
							showAlert(getResources().getString(
									R.string.msg_nt_valid_email));
						}
					} else {
						showAlert(getResources().getString(
								R.string.msg_bl_valid_email));
					}
				} else {
					String msg = Forgot_Password.this.getResources().getString(
							R.string.network);
					showAlert(msg);
				}
			}
		});
		if (typeface.getMylang(Forgot_Password.this).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = typeface.getMylang(Forgot_Password.this);
		}
		// Both branches call the same method.
		if (ltag.equalsIgnoreCase("en")) {
			changeEditaccount();
		} else {
			changeEditaccount();
		}
	}

	/**
	 * Sets every label, hint and button text from resources.
	 */
	public void changeEditaccount() {
		fptxtheading.setText(getResources().getString(R.string.resetpass));
		forgotedt.setHint(getResources().getString(R.string.forgot_email_id));
		txtmsg.setText(getResources().getString(R.string.passwordmsg));
		fpbtnsend.setText(getResources().getString(R.string.send));
	}

	// set custom fonts
	public void initUi() {
		typeface = new Lang_Font_Pref(this);
		fpbtnsend = (Button) findViewById(R.id.fpbtnsend);
		fpimgback = (ImageView) findViewById(R.id.fpimgback);
		fptxtheading = (TextView) findViewById(R.id.fptxtheading);
		txtmsg = (TextView) findViewById(R.id.txtmsg);
		forgotedt = (EditText) findViewById(R.id.forgotedt);
		fptxtheading.setTypeface(typeface.getFonts(Forgot_Password.this));
		txtmsg.setTypeface(typeface.getFonts(Forgot_Password.this));
		forgotedt.setTypeface(typeface.getFonts(Forgot_Password.this));
		fpbtnsend.setTypeface(typeface.getFonts(Forgot_Password.this));
	}

	// while press back button
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	// function used to show alert with custom msg given as parameter
	public void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				Forgot_Password.this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

		// set dialog message

		alertDialogBuilder
				.setMessage(msg)
				.setPositiveButton(
						Forgot_Password.this.getResources().getString(
								R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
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

	// function used to show alert with custom msg given as parameter
	public void showAlertdata(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				Forgot_Password.this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

		// set dialog message

		alertDialogBuilder
				.setMessage(msg)
				.setPositiveButton(
						Forgot_Password.this.getResources().getString(
								R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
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
	
	// async task to get server response
	class asyncForgotpassword extends AsyncTask<String, Void, String> {

		/**
		 * status stays "" when the request or parsing fails, which leads to the not-sent message.
		 */
		String originalResponse, status = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so onPostExecute can dismiss it; it cannot be cancelled, so the
			// screen stays blocked until the task ends.
			pDialog = new ProgressDialog(Forgot_Password.this);
			pDialog.setMessage(Forgot_Password.this.getResources().getString(
					R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();		
		}

		// do async background
		protected String doInBackground(String... arg0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Constants.my_url
						+ "forgetPassword");
				List<NameValuePair> namevaluepair = new ArrayList<NameValuePair>(2);
				// The email is trimmed, matching what the click handler validated.
				namevaluepair.add(new BasicNameValuePair("email", forgotedt
						.getText().toString().trim()));
				namevaluepair.add(new BasicNameValuePair("role", "2"));
				// The two pairs are sent as a URL-encoded form body, not as query parameters.
				httppost.setEntity(new UrlEncodedFormEntity(namevaluepair));
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				httpclient.getConnectionManager().shutdown();
				Log.v("Response :- ", originalResponse + httppost);
				// The reply must be a JSON object holding a "response" object; anything else
				// throws and leaves status empty.
				JSONObject obj_Input = new JSONObject(originalResponse);
				JSONObject obj_Output = obj_Input.getJSONObject("response");
				status = obj_Output.optString("status");
				Log.v("nam", "statusnam" + status);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Returns before any dialog call, so neither the alert nor the dismiss runs for a
			// destroyed screen.
			if (destroyed) {
				return;
			}
			// "1" means the mail was sent, "-3" a wrong email, and any other value, including "",
			// that it was not sent.
			if (status.equalsIgnoreCase("1")) {
				showAlertdata(getResources().getString(R.string.sentmail));
			} else if (status.equalsIgnoreCase("-3")) {
				showAlert(getResources().getString(R.string.wrongemail));
			} else {
				showAlert(getResources().getString(R.string.notsendmail));
			}
			// Reached on every path of a live screen, after the result alert is shown.
			pDialog.dismiss();
		}
	}
}
