/*
 * Sends a logout request to the server on a background thread for the user id that midpass
 * returns. regnullService stores the Context and starts the task, which posts to the logout
 * endpoint and reads response.status from the JSON reply into its own field.
 */
package com.cyvavo.yotaxi;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LogoutService {

	Context context;
	SaveIdPass midpass = new SaveIdPass();

	/**
	 * The Context must be set here before the task runs, because doInBackground reads the user id
	 * through this field.
	 */
	public void regnullService(Context c) {
		context = c;
		new logoutasyc().execute();
	}

	class logoutasyc extends AsyncTask<String, String, String> {
		private String status = "";

		private String originalResponse;

		@Override
		protected String doInBackground(String... params) {
			Log.v("GCM123", "Sending registration ID to my application server");
			String u_id = midpass.getMyID(context);
			Log.v("U_ID", u_id);
			HttpClient httpclient;
			try {
				httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(Constants.my_url
						+ "logout?u_id=" + u_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);
				JSONObject js = new JSONObject(originalResponse);
				JSONObject jo = js.getJSONObject("response");
				// optString yields "" when status is missing, while getJSONObject throws if
				// "response" is absent; that exception is caught below.
				status = jo.optString("status");
				Log.v("Server Data Get", "status logout" + status);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Any failure, including network errors and malformed JSON, is only printed; the
				// method still returns null.
				e.printStackTrace();
			}

			return null;
		}
	}

}
