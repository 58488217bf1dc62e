/*
 * Shows one passenger's profile. onCreate reads the passenger id and a return key from the
 * launching Intent, binds the views, sets up the slide-out menu and, if a network is available,
 * starts PassangerData. That task posts the id to GetPassengerDetails, copies the profile strings
 * into activity fields and fills pflistadapter with one GetterSetterForList per feedback entry.
 * onPostExecute then writes those fields into the views and gives the list to MainMenuList. The
 * back arrow and the back key both return to MainMapUDP, and the resume/pause pair registers and
 * clears this screen with ActiveMessageHandler.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.gcm.MainMapUDP;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PassangerProfile extends SlidingMenu{
	/**
	 * Keeps this activity as a Context; MainMenuList uses it to get the layout inflater for each
	 * row.
	 */
	Context context = this;
	LinearLayout contentlay;
	ProgressDialog pDialog;
	/**
	 * pfmobile starts as an empty string so the call button does nothing until the background task
	 * has stored a mobile value.
	 */
	String pffname,pflname,pfemail,pfmobile="",pfpimg,pfpfname,pfplname;
	String pfrating,pfpid,pfpfeedback;
	static TextView ppfheading,ppfname,ppfemail,ppfreview,ppfrating;
	private TextView review_not_avia;
	ImageLoader imageloader;
	float ppsetrat;	
	RatingBar pprat;
	ImageView ppimagephonecall,ppfback,ppfsetting,passprofile;	
	String myKey, myKeyback;
	private ImageView review_img_bottom;
	public GetterSetterForList pfListdataSeter;
	/**
	 * Feedback rows, appended on the background thread in doInBackground and read by MainMenuList
	 * after onPostExecute sets the adapter.
	 */
	ArrayList<GetterSetterForList> pflistadapter = new ArrayList<GetterSetterForList>();	
	ListView pffeedback;
	private String pp_id;
	public static Activity passprofileactivity=null;
	SharedPreferences ppassdata;
	Lang_Font_Pref typeface;
	String []lang={"English","Spanish"};
	String isSelected="";
	String stag="on";
	SaveIdPass midpass = new SaveIdPass();
	protected boolean isSatingon=true;
	PopupWindow detailView;
	boolean myClick;	
	String ltag;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passenger_profile);
		// Set to this instance on every create, so the static field always refers to the most
		// recently created profile screen.
		passprofileactivity = this;
		Intent intent = getIntent();
		pp_id = intent.getStringExtra("pass_id");
		myKeyback=intent.getStringExtra("myShowValBack");
	
		Log.v("val", "backval"+myKeyback);
		// Any value other than "myLogin" (case ignored) maps to "myBack", e.g. "MYLOGIN" gives
		// myLogin and "profile" gives myBack. myKey is later passed to the slider and back to
		// MainMapUDP.
		if(myKeyback.equalsIgnoreCase("myLogin")){
			myKey="myLogin";
		}else{
			myKey="myBack";
		}
		typeface=new Lang_Font_Pref(this);
		imageloader=new ImageLoader(PassangerProfile.this);
		ppfheading = (TextView)findViewById(R.id.pptxtheading);
		ppfname = (TextView)findViewById(R.id.pptxtname);
		ppfemail = (TextView)findViewById(R.id.pptxtemail);
		ppfreview = (TextView)findViewById(R.id.pptxtReview);
		passprofile=(ImageView) findViewById(R.id.ppimgpess);
		ppimagephonecall = (ImageView)findViewById(R.id.ppimagephonecall);
		ppfback=(ImageView)findViewById(R.id.ppimgback);
		ppfsetting = (ImageView)findViewById(R.id.ppimgsetting);
		review_not_avia = (TextView)findViewById(R.id.review_not_avia);
		review_img_bottom = (ImageView)findViewById(R.id.review_img_bottom);
		// Every text view gets the same font from Lang_Font_Pref, so the labels match the chosen
		// language font.
		review_not_avia.setTypeface(typeface.getFonts(context));
		ppfheading.setTypeface(typeface.getFonts(context));
		ppfname.setTypeface(typeface.getFonts(context));
		ppfemail.setTypeface(typeface.getFonts(context));
		ppfreview.setTypeface(typeface.getFonts(context));
		pprat=(RatingBar)findViewById(R.id.ppratingBar2);
		contentlay=(LinearLayout) findViewById(R.id.ll);
		pffeedback=(ListView)findViewById(R.id.pplistView1);	
		ppfback.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
			}
		});
		ppimagephonecall.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
					// ACTION_CALL places the call directly rather than opening the dialer, and it
					// is skipped while no number has been loaded.
					if(!pfmobile.equals("")){						    	
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"+pfmobile));
			    startActivity(callIntent);
				}
						}
		});
		// An empty stored language falls back to "en".
		if(typeface.getMylang(context).equalsIgnoreCase("")){
			ltag="en";
		}else{
			ltag=typeface.getMylang(context);
		}
		if(ltag.equalsIgnoreCase("en")){
			changeData_PP();
		}else{
			changeData_PP();
		}
		
		
		 // Sets up the sliding menu from the return key and the settings icon; tapping the icon
		 // below opens it through SliderClickevent with the same key.
		 InitSlider(myKey,ppfsetting,8);
		 ppfsetting.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					
					SliderClickevent(myKey);
					
				}
			});
		// Without a network, no request is made and the views keep their layout defaults; only the
		// network alert is shown.
		if(typeface.isNetworkAvailable(PassangerProfile.this)){
			new PassangerData().execute();
		}else{
			String msg=getResources().getString(R.string.network);
			showAlert(msg);
			
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainMapUDP is started with CLEAR_TOP, so an instance
		// already on the stack is brought forward and the activities above it are finished.
		// myShowVal carries the key it was opened with.
		super.onBackPressed();		
		Intent intent = new Intent();
		intent.setClass(PassangerProfile.this,
				MainMapUDP.class);
		intent.putExtra("myShowVal", myKey);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

      /**
       * Fills the fixed labels from string resources, so they follow the device locale whatever
       * ltag is.
       */
      public void changeData_PP(){
    	ppfheading.setText(getResources().getString(R.string.passengerprofile));
  		ppfreview.setText(getResources().getString(R.string.review));
  		review_not_avia.setText(getResources().getString(R.string.no_review_avi));
      }
	@Override
	public void showAlert(String msg) {		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				PassangerProfile.this);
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
	@Override
	public void onResume() {
	   super.onResume();		
		Log.i("broadcastReceiver", "broadcastReceiver");
		// onStart and onResume both make this the active screen for incoming chat messages, and
		// onPause clears it so messages are not sent to a screen that is not in front.
		ActiveMessageHandler.instance().setActivity(PassangerProfile.this);
	}	
	@Override
	protected void onStart() {
	   Log.i("broadcastReceiver", "broadcastReceiver");
	   ActiveMessageHandler.instance().setActivity(PassangerProfile.this);
	   super.onStart();
	}
	
	@Override
	public void onPause(){
	   super.onPause();		
	   ActiveMessageHandler.instance().setActivity(null);
	}
	class PassangerData extends AsyncTask<String, String, String> {
		/**
		 * status stays "" when the request or the JSON parse fails, which sends onPostExecute to
		 * the fallback toast branch.
		 */
		String status = "", originalResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen is blocked until onPostExecute
			// dismisses it, which happens in every branch.
			pDialog = new ProgressDialog(PassangerProfile.this);
			pDialog.setMessage(getResources()
					.getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {

			HttpClient httpclient = null;
			try {
				httpclient = new DefaultHttpClient();
				// The passenger id travels in the query string; the POST carries no body.
				HttpPost httppost = new HttpPost(Constants.my_url+"GetPassengerDetails?p_id="+pp_id);
				HttpResponse response = httpclient.execute(httppost);
				// If execute throws, originalResponse stays null and the JSONObject constructor
				// below throws. The general catch handles that, and status is left empty.
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);
				

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}
			try {
				// Expected shape: {"response":{"status":"1","data":[{first_name, last_name, email,
				// mobile, passenger_image, rating, feedback:[...]}]}}.
				JSONObject  output = new JSONObject(originalResponse).getJSONObject("response");
				status = output.optString("status");
				if(status.equals("1")){				
				JSONArray pfdata = output.getJSONArray("data");
				if(!pfdata.equals("") && pfdata != null){
				// Each data element overwrites the same profile fields, so with several entries
				// the last one is shown, while feedback from all of them piles up in
				// pflistadapter.
				for (int i = 0; i < pfdata.length(); i++) {
					JSONObject pfpdata = pfdata.getJSONObject(i);					
					pffname = Constants.Checkfornull(pfpdata.optString("first_name"));
					pflname = Constants.Checkfornull(pfpdata.optString("last_name"));
					pfemail =  Constants.Checkfornull(pfpdata.optString("email"));
					pfmobile = Constants.Checkfornull(pfpdata.optString("mobile"));
					pfpimg =  Constants.Checkfornull(pfpdata.optString("passenger_image"));
					 // rating is taken raw, without Checkfornull; onPostExecute parses it as a
					 // float.
					 pfrating = pfpdata.optString("rating");
					// getJSONArray throws when "feedback" is missing, which ends parsing for this
					// and any later entries. Fields already assigned stay set.
					JSONArray pffeedback = pfpdata.getJSONArray("feedback");
					System.out.println("hellllllllllllllllllllllllllllllll "+pffeedback.length());
					for (int j = 0; j < pffeedback.length(); j++) {
						JSONObject pffdata = pffeedback.getJSONObject(j);
						// f_id is read but not stored in the row object; each row keeps only the
						// text and the author's names.
						pfpid = pffdata.optString("f_id");
						pfpfeedback =  Constants.Checkfornull(pffdata.optString("feedback")) ;
						pfpfname =  Constants.Checkfornull(pffdata.optString("first_name"));
						pfplname =  Constants.Checkfornull(pffdata.optString("last_name"));
						pfListdataSeter = new GetterSetterForList();
						pfListdataSeter.setFeedback_data(pfpfeedback);
						pfListdataSeter.setFeedback_First_Name(pfpfname);
						pfListdataSeter.setFeedback_Last_Name(pfplname);
						pflistadapter.add(pfListdataSeter);
						}
					}
				}else{
					String msg=getResources().getString(R.string.nodata);
					showAlert(msg);
				}
				}else if (status.equalsIgnoreCase("-3")) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.nolatlong), Toast.LENGTH_LONG)
							.show();

				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.nolatlong), Toast.LENGTH_LONG)
							.show();
					
				}
				Log.v("Server Data Get", "passdata" + status);
			} catch (ParseException e) {
				e.printStackTrace();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(String result) {

			// An empty data array leaves the profile unread, so that reply is a failure.
			if(status.equals("1") && pffname != null){			
			ppfname.setText(pffname+" "+pflname);
			ppfemail.setText(pfemail);
			if(!pfpimg.equalsIgnoreCase("")){
				imageloader.DisplayImage(pfpimg, passprofile, false);
			}
			// A rating that does not parse leaves ppsetrat at its previous value, 0 on first load.
			// For example, "4.5" shows four and a half stars, and "" shows 0.
			try {
				ppsetrat=Float.parseFloat(pfrating);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			pprat.setRating(ppsetrat);				
			System.out.println("Size of list is======== "+pflistadapter.size());
			
			// A new adapter is created on each load, and it reads pflistadapter directly rather
			// than a copy.
			pffeedback.setAdapter(new MainMenuList());
			
			// With no feedback rows, the no-review text is shown and the bottom image is hidden;
			// otherwise the reverse.
			if(pflistadapter.size() <= 0){
				review_not_avia.setVisibility(View.VISIBLE);
				review_img_bottom.setVisibility(View.INVISIBLE);
			}else{
				review_not_avia.setVisibility(View.INVISIBLE);
				review_img_bottom.setVisibility(View.VISIBLE);
			}
			}else if (status.equalsIgnoreCase("-3")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.nolatlong), Toast.LENGTH_LONG)
						.show();

			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.nolatlong), Toast.LENGTH_LONG)
						.show();
				
			}
			pDialog.dismiss();			
		}
	}
	/**
	 * Adapter over pflistadapter; the row count is the list size, and each row shows one feedback
	 * text and its author.
	 */
	class MainMenuList extends BaseAdapter {		
		 private TextView pltxtcomment,pltxtdrivername;
         private LinearLayout alllist; 
         private View rawView = null; 
		
		@Override
		public int getCount() {
			return pflistadapter.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.v("hello", "hkjsadhasdhaksdasdhkhkhhkhkhhkhk");
			  LayoutInflater inflater = (LayoutInflater) context
			     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  // A fresh row is inflated on every call and convertView is ignored. The row fields
			  // are overwritten each time, and only the returned view matters.
			  rawView = inflater.inflate(R.layout.passanger_profile_custome_listview, parent, false);
				
				pltxtcomment = (TextView) rawView.findViewById(R.id.pltxtcomment);
				pltxtdrivername = (TextView) rawView.findViewById(R.id.pltxtdrivername);
				alllist = (LinearLayout) rawView.findViewById(R.id.alllist);
				Log.v("sdal", "asdlih" + pflistadapter.get(position).getFeedback_First_Name()+" "+ pflistadapter.get(position).getFeedback_Last_Name());
				// The author line is formatted as "- First Last", e.g. "- Ana Ruiz".
				pltxtdrivername.setText("- " + pflistadapter.get(position).getFeedback_First_Name() + " "+ pflistadapter.get(position).getFeedback_Last_Name());
				pltxtcomment.setText(pflistadapter.get(position).getFeedback_data());
				alllist.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						

					}
				});

			return rawView;
		}
	}
	class UpdateHireStatus extends AsyncTask<String, String, String> {
		private String originalResponse;
		String d_id,hireStatus;
		private String status;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected String doInBackground(String... args) {
			d_id = midpass.getMyID(context);
			Log.v("Driver Id", d_id);
			if(myClick){
				hireStatus = "1";
			}else{
				hireStatus = "0";
			}
			Log.d("status : ", hireStatus+" id "+d_id);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Constants.my_url+"updateHireStatus?hire_status="+hireStatus+"&d_id="+d_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);
				JSONObject jmemberObj = new JSONObject(originalResponse).getJSONObject("response");
				status = jmemberObj.optString("status");
				
				Log.v("Server Data Get", status);
			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}catch(Exception e){
		    e.printStackTrace();
		}
			return null;
		}
		
	}
}
