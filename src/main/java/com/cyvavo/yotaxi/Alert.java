/*
 * Activity that shows the signed-in user's notification list behind a sliding menu. onCreate binds
 * the views and picks the menu key from the launching intent. If a network is available it starts
 * GetNotification, which POSTs the user id, parses each entry's date, time and text into rows, and
 * hands them to the MainMenuList adapter in onPostExecute. The same myKey is given to the slider
 * and passed back to MainMapUDP when the user leaves, and the activity registers itself with
 * ActiveMessageHandler while it is visible.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.yotaxi.gcm.MainMapUDP;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Alert extends SlidingMenu{

	TextView alerttxtheading;
	TextView contacttxtheading;
	TextView submit_bttn_txt;
	ImageView alertimgsetting;
	ImageView alertpimgmenu;
	/**
	 * Static handle to the current instance, set in onCreate so other code can reach this screen;
	 * nothing here clears it.
	 */
	public static Activity alert_notofication =null;
	/**
	 * Filled on the background thread by GetNotification and given to the adapter only in
	 * onPostExecute, after filling is done.
	 */
	ArrayList<GetterSetterForList> Noti_list_adapter = new ArrayList<GetterSetterForList>();
	SaveIdPass midpass = new SaveIdPass();
	ProgressDialog pDialog;
	Context context;
	Lang_Font_Pref typeface;
	ListView listview;
	String ltag;
	String myKey;
	String myKeyback;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert);

		alert_notofication =this;
		alerttxtheading = (TextView)findViewById(R.id.alerttxtheading);
		alertimgsetting = (ImageView)findViewById(R.id.alertimgsetting);
		alertpimgmenu = (ImageView)findViewById(R.id.alertpimgmenu);
		listview = (ListView)findViewById(R.id.listview_notofication);
		context = this;
		typeface = new Lang_Font_Pref(context);
		alerttxtheading.setTypeface(typeface.getFonts(context));

		myKeyback = getIntent().getStringExtra("myShowValBack");
		Log.v("val", "backval"+myKeyback);
		alertpimgmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


		// The launching intent must supply myShowValBack; only myLogin, compared
		// case-insensitively, keeps the login mode, and any other value maps to myBack.
		if(myKeyback.equalsIgnoreCase("myLogin"))
		{
			myKey = "myLogin";		
		}else
		{
			myKey = "myBack";	
		}


		// An empty stored language falls back to en.
		if(typeface.getMylang(context).equalsIgnoreCase(""))
		{
			ltag = "en";
		}else
		{
			ltag = typeface.getMylang(context);
		}


		if(ltag.equalsIgnoreCase("en"))
		{
			changelanguage();
		}

		else
		{
			changelanguage();

		}

		InitSlider(myKey,alertimgsetting,4);

		alertimgsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SliderClickevent(myKey);

			}
		});


		// The request starts only when a network is present; otherwise the user sees just the
		// network message and the list stays empty.
		if(typeface.isNetworkAvailable(Alert.this))
		{
			new GetNotification().execute();}
		else
		{
			String msg =  getResources().getString(R.string.network);
			showAlert(msg);}
	} 


	@Override
	public void onBackPressed() {
		// Opens MainMapUDP with myKey as myShowVal, and CLEAR_TOP removes activities above an
		// existing MainMapUDP in the task; this screen then finishes.
		super.onBackPressed();			
		Intent intent = new Intent();
		intent.setClass(Alert.this,MainMapUDP.class);
		intent.putExtra("myShowVal", myKey);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}


	public void changelanguage() {

		alerttxtheading.setText(getResources().getString(R.string.alert_title));

	}


	@Override
	public void showAlert(String msg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
		.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				try{
					dialog.cancel();
				}
				catch(Exception ex)

				{
					ex.printStackTrace();
				}
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("broadcastReceiver", "broadcastReceiver");
		ActiveMessageHandler.instance().setActivity(this);
		Log.e("", "Check for Resume"+ Contact_Us.contact_us);
	}

	@Override
	protected void onStart() {
		Log.i("broadcastReceiver", "broadcastReceiver");
		ActiveMessageHandler.instance().setActivity(this);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the handler's activity on pause means it sees no activity while this screen is
		// hidden; onStart and onResume set it again.
		ActiveMessageHandler.instance().setActivity(null);

	}


	//--- This Asyc class for Notification list 

	class GetNotification extends AsyncTask<String, Void, String> {
		GetterSetterForList ListdataSeter;
		String status;
		protected String doInBackground(String... params) {

			String U_id = midpass.getMyID(Alert.this);
			// The user id travels in the query string of the POST request, and no request body is
			// set.
			String URL_Notification = Constants.my_url + "GetNotification?uid=" + U_id;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL_Notification);

			try{ 
				HttpResponse response = httpclient.execute(httppost);
				String originalResponse = EntityUtils.toString(response.getEntity());

				Log.v("----Notification list Item response------", "URL For Notification"+URL_Notification+"-responce-"+ originalResponse);
				JSONObject jsonObj = new JSONObject(originalResponse);
				JSONObject output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				// Status 1 means entries are present under data; other statuses skip the list.
				if(status.equalsIgnoreCase("1"))
				{

					JSONArray jArray = output.getJSONArray("data");


					if (jArray.equals("") || jArray == null) {

					} else {

						for (int i = 0; i < jArray.length(); i++) {


							JSONObject output1 = jArray.getJSONObject(i);
							ListdataSeter = new GetterSetterForList();

							String date = output1.optString("date");
							String time = output1.optString("time");
							String comment = output1.optString("notification");


							try {

								// Dates arrive as year-month-day and times as hours:minutes; only
								// hours and minutes are kept, and the date is reordered to
								// month/day/year before ConvertToLocalTime.
								String[] time_aary = time.trim().split(":");
								String[] date_aary = date.trim().split("-");
								String new_date = Constants.ConvertToLocalTime(time_aary[0] + ":" +time_aary[1],date_aary[1] + "/" +	date_aary[2] + "/" +date_aary[0]);
								// The converted string is split on a hyphen: the first part must
								// parse as MM/dd/yyyy, and the second part is shown in front of
								// it. A missing part raises an index exception inside this try.
								String[] finaldate = new_date.split("-");

								DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");  
								// Produces labels such as "07 Mar": a two-digit day and an English
								// short month name, whatever the device locale.
								DateFormat outputFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
								String inputDateStr = finaldate[0];
								Date date_ = inputFormat.parse(inputDateStr);
								String outputDateStr = outputFormat.format(date_);

								// The row's date text is the second part, then a comma, then the
								// day-month label.
								ListdataSeter.setDate(finaldate[1]+ ", "+outputDateStr);
								ListdataSeter.setComment(Constants.Checkfornull(comment));
								Noti_list_adapter.add(ListdataSeter);

							} catch (Exception e) {
								// a malformed entry is skipped
								e.printStackTrace();
							}

						}
					}

				}else if(status.equalsIgnoreCase("-3"))
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();			
				}else 
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} 


			return null;

		}
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// status stays null when the request or parsing failed
			if("1".equalsIgnoreCase(status))
			{
				// The adapter is created only here, on the main thread, after doInBackground has
				// filled Noti_list_adapter.
				listview.setAdapter(new MainMenuList(Alert.this, R.layout.row_alert, Noti_list_adapter));
			}else if("-3".equalsIgnoreCase(status))
			{

			}else
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();			
			}		

			// Dismissed on every outcome; pDialog is created in onPreExecute, which always runs
			// first.
			pDialog.dismiss();

		}


		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = new ProgressDialog(Alert.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt)); 
			pDialog.setIndeterminate(true);
			// Not cancelable, so the user cannot leave the dialog until onPostExecute dismisses
			// it.
			pDialog.setCancelable(false);
			pDialog.show(); 

		}   

	}


	//This is for the List Adapter list

	class MainMenuList extends ArrayAdapter<GetterSetterForList> {

		Context context;
		ArrayList<GetterSetterForList> ListDataSets_arrayList;
		private View rawView;
		private TextView alerttxtcomment ;
		private TextView alerttxtdate;


		public MainMenuList(Context context, int textViewResourceId,ArrayList<GetterSetterForList> list_Fordata) 
		{
			super(context, textViewResourceId,list_Fordata);
			this.context = context;
			this.ListDataSets_arrayList = list_Fordata;
		}


		/**
		 * Inflates a new row for each position and fills it from the list passed to the
		 * constructor; the row fields are overwritten on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rawView = layoutInflater.inflate(R.layout.row_alert, parent, false);
			alerttxtcomment = (TextView)rawView.findViewById(R.id.alerttxtcomment);
			alerttxtdate = (TextView)rawView.findViewById(R.id.alerttxtdate);


			alerttxtcomment.setText(ListDataSets_arrayList.get(position).getComment());
			alerttxtdate.setText(ListDataSets_arrayList.get(position).getDate());


			return rawView;
		}
	}

}
