/*
 * Screen with two buttons that report the driver as hired or not hired. Each tap records which
 * button was pressed in myClick and starts SendNotification, which posts the hire status with the
 * saved driver id to updateHireStatus. When the server answers with status "1", the task shows a
 * toast and swaps which button is enabled; otherwise it asks the user to try again.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusNotification extends Activity {

	Button dHire, dNothire;
	/**
	 * true for the hire button and false for the not-hired one; the task reads it both when
	 * building the request and again when showing the result.
	 */
	boolean myClick;
	SaveIdPass midpass = new SaveIdPass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_notification);

		dHire = (Button) findViewById(R.id.btnHired);
		dNothire = (Button) findViewById(R.id.btnNothired);

		dHire.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				myClick = true;
				new SendNotification().execute();

			}
		});

		dNothire.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				myClick = false;
				new SendNotification().execute();

			}
		});

	}

	/**
	 * Runs one hire-status request; status stays null when the request or the JSON parse fails,
	 * and onPostExecute reports that as a retry.
	 */
	class SendNotification extends AsyncTask<String, String, String> {
		String hireStatus;
		String originalResponse;
		String status;
		String d_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			d_id = midpass.getMyID(StatusNotification.this);
			Log.v("Driver Id", d_id);

			// The tapped button becomes hire_status: hired sends 1, not hired sends 0.
			if (myClick) {
				hireStatus = "1";
			} else {
				hireStatus = "0";
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Constants.my_url
					+ "updateHireStatus?hire_status=" + hireStatus + "&d_id="
					+ d_id);
			try {
				HttpResponse response = httpClient.execute(httpPost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// No response when the request failed
			if (originalResponse != null) {
				try {
					JSONObject jsonObj = new JSONObject(originalResponse);
					status = jsonObj.getJSONObject("response").getString("status");
					Log.v("Server Data Get", status);

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			if (myClick) {
				// "1".equals(status) is false for null, so a failed request ends in the retry
				// toast instead of an exception.
				if ("1".equals(status)) {
					Log.v("Hire", "Hired");
					Toast.makeText(getBaseContext(), "Hired", Toast.LENGTH_LONG)
							.show();
					// After a confirmed hire only the not-hired button is enabled, and the reverse
					// after a confirmed not-hired below.
					dHire.setEnabled(false);
					dNothire.setEnabled(true);
				} else {
					Toast.makeText(getBaseContext(),
							"Please Try Again For Hire...", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				if ("1".equals(status)) {
					Log.v("NotHire", "NotHired");
					Toast.makeText(getBaseContext(), "Not Hired",
							Toast.LENGTH_LONG).show();
					dNothire.setEnabled(false);
					dHire.setEnabled(true);
				} else {
					Toast.makeText(getBaseContext(),
							"Please Try Again For Not Hire...",
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}
}
