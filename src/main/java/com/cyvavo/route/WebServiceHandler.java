/*
 * Fetches a URL with HTTP GET on a background AsyncTask and passes either the response body or an
 * error text to a WebServiceCallBack. Callers must call Prepare, then setParameterForRoute, then
 * FireCall, because FireCall uses the client, request and StringBuilder that those calls set up.
 * ClearAll drops all of them again.
 */
package com.cyvavo.route;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WebServiceHandler {

	HttpClient httpClient;
	HttpGet httpGet;
	HttpResponse httpResponce;
	InputStream is ;
	StringBuilder sb;
	BufferedReader reader;
	String line;
	JSONObject json ;

	String url;
	String poly = "";

	/**
	 * Both callbacks are invoked from doInBackground, so they run off the main thread and must not
	 * touch views directly.
	 */
	public interface WebServiceCallBack{
		public void SuccessCB(String responce);
		public void FailerCB(String error);
	}

	public void ClearAll(){

		httpClient = null;
		httpGet = null;
		httpResponce =null;
		is= null;
		sb=null;
		reader=null;
		line=null;

	}

	public void Prepare(){

		httpClient = new DefaultHttpClient();
		// The StringBuilder is created only here, so Prepare has to be called before each FireCall
		// for the body to start empty.
		sb = new StringBuilder();

	}

	public void setParameterForRoute(String url){

		httpGet = new HttpGet(url);
	}

	public void FireCall(final Context con,final WebServiceCallBack WebCB){

		new AsyncTask<Void, Void,Void>() {

			ProgressDialog progDialog = null;

			protected void onPreExecute(){
				progDialog = ProgressDialog.show(con, "Wait", "Loading...");
				super.onPreExecute();
			};

			@Override
			protected Void doInBackground(Void... params) {

				try{

					if (isNetworkAvailable(con)) {

						httpResponce = httpClient.execute(httpGet);
						// Only status 200 counts as success; any other code reports a fixed
						// failure text, and thrown exceptions report e.toString().
						if(httpResponce.getStatusLine().getStatusCode() == 200)
						{ 
							is = httpResponce.getEntity().getContent();
							// Bytes are decoded as ISO-8859-1 through an 8-character buffer, and
							// each line gets a newline appended, so the body passed to SuccessCB
							// ends with a trailing newline.
							reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);				 
							while((line = reader.readLine() )!= null)
							{
								sb.append(line + "\n");
							} 
							is.close();
							WebCB.SuccessCB(sb.toString());

						}else{
							System.out.println("1...");
							WebCB.FailerCB("Getting Error on Responce..");
						}}else{
							System.out.println("2...");
							WebCB.FailerCB("NetWork Not Available");}}           
					catch (Exception e)
					{	
						System.out.println("3..."+e);
						WebCB.FailerCB(e.toString()); 
					}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				progDialog.dismiss();
				super.onPostExecute(result);
			}

		}.execute();
	}


	/**
	 * Method created to check for network connection whether network connection is working or not.
	 * @param con
	 * @return boolean
	 */
	private boolean isNetworkAvailable(Context con) {

		ConnectivityManager  connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null) System.out.println("Network Working");
		else System.out.println("Network Not Working.............................................");

		// Only checks that an active network entry exists.
		return activeNetworkInfo != null;
	}

}
