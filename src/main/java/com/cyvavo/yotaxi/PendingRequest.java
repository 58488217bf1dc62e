/*
 * Shows a driver's pending ride requests on two tabs, current bookings and pre-bookings, and lets
 * the driver accept or reject each one. On creation the screen reads the tab_type and
 * myShowValBack extras and starts asyncforlist, which fetches the list for the stored driver id
 * and sorts each record into one of two lists by its type. MainMenuList draws the rows of the list
 * that matches Tab_type. The accept and reject buttons copy the chosen row into shared activity
 * fields, which the request AsyncTasks then read to build their URLs, so those fields must be set
 * before execute is called. Most successful or already-booked outcomes restart this same activity
 * with the same mKey and Tab_type, which fetches the list again. A successful current-booking
 * accept instead opens MainMapUDP with the passenger's details.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.gcm.MainMapUDP;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SlidingMenu, which supplies InitSlider and SliderClickevent and declares the showAlert
 * that this class overrides. Every nested AsyncTask and the adapter are inner classes, so they
 * read and write this activity's fields directly.
 */
public class PendingRequest extends SlidingMenu{

	/**
	 * Shared loader field that getView replaces with a new ImageLoader for every row it draws.
	 */
	ImageLoader imageloader;
	/**
	 * Passed to ActionAfterDialog as whichtype, which compares it with these two values.
	 */
	int Current_Reject_Request=1;
	/**
	 * Both request codes are fields, so ActionAfterDialog compares against them by value.
	 */
	int PreBooking_Reject_Request=2;
	/**
	 * Adapter that is currently bound to listview. It is rebuilt on each tab switch and after each
	 * successful fetch, and the request tasks call notifyDataSetChanged on it after a failure.
	 */
	MainMenuList adapter;
	ListView listview;
	/**
	 * Holds the most recently parsed record while asyncforlist fills the lists; each record gets a
	 * new instance.
	 */
	public GetterSetterForList ListdataSeter;
	/**
	 * Helper for fonts, the saved language, the network check and all_class_finish. It is created
	 * in onCreate before any view uses it.
	 */
	Lang_Font_Pref typeface;
	TextView htxtheading, prtxtcurrent, prtxtpre,nolistfound;
	LinearLayout prcurrent_lay,prpre_lay;
	ImageView primgsetting,primgmbackbttn;
	SaveIdPass midpass=new SaveIdPass();
	/**
	 * Values of the row picked for accept or reject. The click handlers write them on the UI
	 * thread, and the request tasks read them in doInBackground. mamount comes from the amount
	 * popup, and splat and splong are set only on the current tab.
	 */
	String uniqueid,ppoint,pdrop,pcomment,pid,lname,fname,ppemail,pmobile,pimage,splat,splong,mamount;
	/**
	 * Created in asyncforlist.onPreExecute and dismissed in its onPostExecute, so it exists only
	 * while a list fetch is running.
	 */
	ProgressDialog pDialog;
	/**
	 * Tab_type is "Curr" or "Pre" and picks the list, the button behaviour and the tab styling.
	 * mKey becomes "myLogin" or "myBack" and is passed to every restart of this screen and to the
	 * map screen.
	 */
	String Tab_type,mKey,myKeyback;
	String prating,type,ride_id,tag_lan;
	/**
	 * Dialog shared by the comment popup and the amount popup, so it always refers to the one
	 * opened last. Its close buttons dismiss that one.
	 */
	Dialog amtdetail;
	/**
	 * The two lists are cleared and refilled by asyncforlist. MainMenuList keeps the same list
	 * instances, so any change to them shows up in the bound adapter.
	 */
	ArrayList<GetterSetterForList> Current_listadapter = new ArrayList<GetterSetterForList>();
	ArrayList<GetterSetterForList> PreBooking_listadapter = new ArrayList<GetterSetterForList>();
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static Activity pending_request = null;
	/**
	 * timestamp and book_type carry the selected row's values into the current-booking accept and
	 * reject URLs.
	 */
	String type_fordelete,timestamp,cbooking,book_type;
	
	/**
	 * Field initializer that makes the activity itself the Context used for fonts, preferences and
	 * dialogs.
	 */
	Context context = this;

/**************************************************************Back Home************************************************************************/	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes any running MainMapUDP first, so the one started below is a new instance. Any
		// exception from that is ignored.
		try {
			if(MainMapUDP.mainudpactivity != null){
				MainMapUDP.mainudpactivity.finish();
			}
		} catch (Exception e) {
		}
		typeface.all_class_finish();	
		Intent intent = new Intent();
		intent.setClass(PendingRequest.this, MainMapUDP.class);
		// The map screen receives mKey under the extra name myShowVal.
		intent.putExtra("myShowVal", mKey);
		// CLEAR_TOP removes activities above an existing MainMapUDP in the back stack, and
		// finish() then removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	
/********************************************************* Oncreate Functionality***********************************************************************/	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_request);
		// Publishes this instance through the static field before anything else uses it.
		pending_request = this;
		
		typeface = new Lang_Font_Pref(PendingRequest.this);
		primgsetting = (ImageView) findViewById(R.id.primgsetting);
		primgmbackbttn = (ImageView) findViewById(R.id.primgmbackbttn);
		htxtheading = (TextView) findViewById(R.id.htxtheading);
		
		prtxtcurrent = (TextView) findViewById(R.id.prtxtcurrent);
		prtxtpre = (TextView) findViewById(R.id.prtxtpre);
		nolistfound = (TextView) findViewById(R.id.nolistfound);
		
		/************** Set FONT**************************/
		nolistfound.setTypeface(typeface.getFonts(context));
		htxtheading.setTypeface(typeface.getFonts(context));
		prtxtcurrent.setTypeface(typeface.getFonts(context));
		prtxtpre.setTypeface(typeface.getFonts(context));
		
		prcurrent_lay = (LinearLayout) findViewById(R.id.prcurrent_lay);
		prpre_lay = (LinearLayout) findViewById(R.id.prpre_lay);
		listview = (ListView) findViewById(R.id.pre_req_list);

		Intent ii = getIntent();
		// Tab_type must arrive as an extra, because equalsIgnoreCase is called on it below. Any
		// value other than "Curr" gets the pre-booking styling.
		Tab_type = ii.getStringExtra("tab_type");
		myKeyback = ii.getStringExtra("myShowValBack");
		
		// Switching to the current tab rebuilds the adapter on Current_listadapter and shows the
		// no-list text instead of the list when that list is empty.
		prcurrent_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				prpre_lay.setBackgroundResource(R.drawable.unselect_tab2);
				prcurrent_lay.setBackgroundColor(Color.WHITE);
				prtxtcurrent.setTextColor(Color.parseColor("#242424"));
				prtxtpre.setTextColor(Color.parseColor("#b6b6b6"));
				Tab_type = "Curr";
				adapter=new MainMenuList(PendingRequest.this,R.layout.row_pending_listview,Current_listadapter);
				listview.setAdapter(adapter);
				if(Current_listadapter.size() == 0){
					nolistfound.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}else{
					nolistfound.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
			}
		});

		// The pre-booking tab is handled the same way, but on PreBooking_listadapter.
		prpre_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prcurrent_lay.setBackgroundResource(R.drawable.unselect_tab1);
				prpre_lay.setBackgroundColor(Color.WHITE);
				prtxtpre.setTextColor(Color.parseColor("#242424"));
				prtxtcurrent.setTextColor(Color.parseColor("#b6b6b6"));
				Tab_type = "Pre";
				adapter=new MainMenuList(PendingRequest.this,R.layout.row_pending_listview,PreBooking_listadapter);
				listview.setAdapter(adapter);
				if(PreBooking_listadapter.size() == 0){
					nolistfound.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}else{
					nolistfound.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
			}
		});
		// This only styles the tabs at start-up. The list itself is attached later, in
		// asyncforlist.onPostExecute, once the data has arrived.
		if (Tab_type.equalsIgnoreCase("Curr")) {
			prpre_lay.setBackgroundResource(R.drawable.unselect_tab2);
			prcurrent_lay.setBackgroundColor(Color.WHITE);
			prtxtcurrent.setTextColor(Color.parseColor("#242424"));
			prtxtpre.setTextColor(Color.parseColor("#b6b6b6"));
		} else {
			prcurrent_lay.setBackgroundResource(R.drawable.unselect_tab1);
			prpre_lay.setBackgroundColor(Color.WHITE);
			prtxtpre.setTextColor(Color.parseColor("#242424"));
			prtxtcurrent.setTextColor(Color.parseColor("#b6b6b6"));
		}
		// Any myShowValBack value other than "myLogin", case ignored, becomes "myBack". For
		// example, "MYLOGIN" maps to "myLogin" and "home" maps to "myBack".
		if(myKeyback.equalsIgnoreCase("myLogin")){
			mKey = "myLogin";
		}else{
			mKey = "myBack";
		}		
		// Sets up the slide-out menu with mKey before the settings icon's click handler is
		// attached.
		InitSlider(mKey, primgsetting,0);

		primgsetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SliderClickevent(mKey);
			}
		});
      /************************Language Calling**********************************/
		if (typeface.getMylang(context).equalsIgnoreCase("")) {
			tag_lan = "en";
		} else {
			tag_lan = typeface.getMylang(context);
		}
		
		// Both branches call changeLanguage, which fills the heading and tab labels from string
		// resources.
		if(tag_lan.equalsIgnoreCase("en")){
			changeLanguage();
		}else{
			changeLanguage();
		}

		/**********************Load the pending request list*************************/
		if (typeface.isNetworkAvailable(this)) {
			new asyncforlist().execute();
		} else {
			String msg=getResources().getString(R.string.network);
			showAlert(msg);
		}

		primgmbackbttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}

/**************************Async for Get All Pending request**************************/
	class asyncforlist extends AsyncTask<String, Void, String> {
	
		/**
		 * Set in doInBackground and read in onPostExecute. If the request or parsing throws before
		 * it is assigned, it stays "" and onPostExecute takes its last branch.
		 */
		String status="";
		@Override
		protected String doInBackground(String... params) {
			
			String originalResponse = "";
			
			// Clearing both lists first means each fetch replaces the previous data instead of
			// adding to it.
			Current_listadapter.clear();
			PreBooking_listadapter.clear();
			
			String d_id=midpass.getMyID(context);
			
			HttpClient httpclient = new DefaultHttpClient();
			// The driver id from SaveIdPass is the only query parameter.
			HttpPost httppost = new HttpPost(Constants.my_url+"ListMyPendingRequest?d_id="+d_id);
			try {
				Log.e("----Res - ", "URL Pending"+Constants.my_url+"ListMyPendingRequest?d_id="+d_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.e("----Res - ", "URL Pending Res"+originalResponse);
				JSONObject jsonObj = new JSONObject(originalResponse);
				// The reply must be an object whose "response" object carries "status" and, when
				// status is "1", a "data" array of ride records.
				JSONObject output = jsonObj.getJSONObject("response");
				
				status=output.optString("status");
	
				// Status "1" means records follow, "-3" is passed over here, and any other value
				// shows the nolatlong toast.
				if (status.equalsIgnoreCase("1")) {
					JSONArray jArray = output.getJSONArray("data");
					if (!jArray.equals("") && jArray!=null) {
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject output1 = jArray.getJSONObject(i);
							// Each record is copied into a new GetterSetterForList. optString
							// gives "" for keys that are missing, so absent fields become empty
							// strings rather than errors.
							ListdataSeter = new GetterSetterForList();
							String first_name = output1.optString("first_name");
							String last_name = output1.optString("last_name");
							String email = output1.optString("email");
							String passenger_image = output1.optString("passenger_image");
							String mobile = output1.optString("mobile");
							String ride_id = output1.optString("ride_id");
							String pickup_date = output1.optString("pickup_date");
							String pickup_time = output1.optString("pickup_time");
							String pickup_location = output1.optString("pickup_location");
							String dropoff_location = output1.optString("dropoff_location");
							String comment = output1.optString("comment");
							String dp_id = output1.optString("dp_id");
							String pp_id = output1.optString("pp_id");
							String ride_unique_id = output1.optString("ride_unique_id");
							String type = output1.optString("type");
							String timestamp = output1.optString("timestamp");
							String booktype = output1.optString("booktype");
							String rating = output1.optString("rating");
							
							String pass_lat = "",pass_lng = "";
							// Passenger coordinates are read only for current bookings, whichever
							// tab is open. They are only needed to accept a current booking.
							if(!type.equalsIgnoreCase("Prebooking")){
								pass_lat = output1.optString("pass_lat");
								pass_lng = output1.optString("pass_lng");
							}
							
							// A blank or non-numeric rating shows as 0 and the row stays.
							float ratting = 0;
							try {
								ratting = Float.parseFloat(rating);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							
							ListdataSeter.setFirst_name(Constants.Checkfornull(first_name));
							ListdataSeter.setLast_name(Constants.Checkfornull(last_name));
							ListdataSeter.setEmail(Constants.Checkfornull(email));
							ListdataSeter.setPassenger_image(Constants.Checkfornull(passenger_image));
							ListdataSeter.setMobile(Constants.Checkfornull(mobile));
							ListdataSeter.setRideid(ride_id);
							ListdataSeter.setPickup_date(pickup_date);
							ListdataSeter.setPickup_time(pickup_time);
							ListdataSeter.setFrom_location(Constants.Checkfornull(pickup_location));
							ListdataSeter.setTo_location(Constants.Checkfornull(dropoff_location));
							// The comment is trimmed before the null check, so a comment made only
							// of spaces becomes "" and getView hides the comment area for it.
							ListdataSeter.setComment(Constants.Checkfornull(comment.trim()));
							ListdataSeter.setPb_id(dp_id);
							ListdataSeter.setP_id(pp_id);
							ListdataSeter.setUnique_id(ride_unique_id);
							ListdataSeter.setType(Constants.Checkfornull(type));
							// The rating is stored both as a float for the RatingBar and as the
							// raw string. The string is what the accept flow passes on as arating.
							ListdataSeter.setRating(ratting);
							ListdataSeter.setString_rating(rating);
							ListdataSeter.setTimestamp(Constants.Checkfornull(timestamp));
							ListdataSeter.setBook_type(Constants.Checkfornull(booktype));
							
							if(!type.equalsIgnoreCase("Prebooking")){
								ListdataSeter.setPass_lat(pass_lat);
								ListdataSeter.setPass_lon(pass_lng);
							}
							// A type of "Prebooking", case ignored, goes to the pre-booking list.
							// Every other type, including a blank one, goes to the current list.
							if (output1.optString("type").equalsIgnoreCase("Prebooking")) {
								PreBooking_listadapter.add(ListdataSeter);
							} else {
								Current_listadapter.add(ListdataSeter);
							}
						}
					} else {
						String msg=getResources().getString(R.string.nodata);
						showAlert(msg);
					}
				}else if(status.equalsIgnoreCase("-3")){
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG);
					toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only status "1" installs a new adapter, and it uses the list that matches the open
			// tab.
			if(status.equalsIgnoreCase("1")){
				if (Tab_type.equalsIgnoreCase("Curr")) {
					adapter=new MainMenuList(PendingRequest.this,R.layout.row_pending_listview,Current_listadapter);
					listview.setAdapter(adapter);
				}else{
					adapter=new MainMenuList(PendingRequest.this,R.layout.row_pending_listview,PreBooking_listadapter);
					listview.setAdapter(adapter);
				}
			}else if(status.equalsIgnoreCase("-3")){
			}else{
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG);
				toast.show();
			}
			// An empty list for the open tab shows the no-list text and hides the list. Nothing
			// here turns the list visible again, so that depends on the layout's initial state or
			// on a tab click.
			if (Tab_type.equalsIgnoreCase("Curr")) {
				Log.e("", "size current" + Current_listadapter.size());
				if (Current_listadapter.size() == 0) {
					nolistfound.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} 
			} else if(Tab_type.equalsIgnoreCase("Pre")){
				if (PreBooking_listadapter.size() == 0) {
					nolistfound.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} 
			}
			// Dismissed after the outcome has been shown, whatever the status was.
			pDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog can't be cancelled, so the screen stays blocked until
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(PendingRequest.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

	}

/************************************* Set the screen texts ********************************************/
	public void changeLanguage(){

		htxtheading.setText(getResources().getString(R.string.pending_request));
		prtxtcurrent.setText(getResources().getString(R.string.current_booking));
		prtxtpre.setText(getResources().getString(R.string.pre_booking));
	}
	
/************************************** Main menu Adapter******************************************************/
class MainMenuList extends ArrayAdapter<GetterSetterForList> {
	
	private String imageFroUrl;
	Context context;
	private View rawView;
	/**
	 * Replaced in the constructor by the list passed in, which is the activity's own list
	 * instance.
	 */
	ArrayList<GetterSetterForList> ListDataSets_arrayList = new ArrayList<GetterSetterForList>();
	private LinearLayout commnt_layout;
	private TextView pbltxtname,pbltxtcdlocFrom,pbltxtcdlocTo,pbltxtdate,pbltxttime;
	private ImageView prebook_imageview;
	ImageView commnt_bttn_click,pblimgaccept,pblimgreject;
	private RatingBar pblratingBar;
	TextView from,hltxtc;

	public MainMenuList(Context context, int textViewResourceId,ArrayList<GetterSetterForList> list_Fordata) {
		super(context, textViewResourceId, list_Fordata);
		this.context = context;
		this.ListDataSets_arrayList = list_Fordata;
	}
				
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new ImageLoader and a newly inflated row are made on every call. convertView is not
		// used.
		imageloader = new ImageLoader(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rawView = inflater.inflate(R.layout.row_pending_listview, parent, false);
		
		LinearLayout bg_color = (LinearLayout)rawView.findViewById(R.id.bg_passnger);

		// Even positions (0, 2, 4…) get the first background colour and odd positions get the
		// second, which gives alternating rows.
		if(position % 2 == 0)
			bg_color.setBackgroundColor(Color.parseColor("#F1F0F0"));
		 else 
			bg_color.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		from = (TextView) rawView.findViewById(R.id.from);
		hltxtc = (TextView) rawView.findViewById(R.id.hltxtc);
		pbltxtcdlocFrom = (TextView) rawView.findViewById(R.id.pbltxtcdlocFrom);
		pbltxtcdlocTo = (TextView) rawView.findViewById(R.id.pbltxtcdlocTo);
		pbltxtdate = (TextView) rawView.findViewById(R.id.pbltxtdate);
		pbltxttime = (TextView) rawView.findViewById(R.id.pbltxttime);
		prebook_imageview = (ImageView) rawView.findViewById(R.id.prebook_imageview);
		pbltxtname = (TextView) rawView.findViewById(R.id.pbltxtname);
		pblratingBar = (RatingBar) rawView.findViewById(R.id.pblratingBar);
		pblimgaccept = (ImageView) rawView.findViewById(R.id.pblimgaccept);
		pblimgreject = (ImageView) rawView.findViewById(R.id.pblimgreject);
		commnt_layout = (LinearLayout) rawView.findViewById(R.id.commnt_layout);
		commnt_bttn_click = (ImageView) rawView.findViewById(R.id.commnt_bttn_click);
		
		/************** Set FONT**************************/
		from.setTypeface(typeface.getFonts(PendingRequest.this));
		hltxtc.setTypeface(typeface.getFonts(PendingRequest.this));
		pbltxtcdlocFrom.setTypeface(typeface.getFonts(PendingRequest.this));
		pbltxtcdlocTo.setTypeface(typeface.getFonts(PendingRequest.this));
		pbltxtdate.setTypeface(typeface.getFonts(PendingRequest.this));
		pbltxttime.setTypeface(typeface.getFonts(PendingRequest.this));
		pbltxtname.setTypeface(typeface.getFonts(PendingRequest.this));
		
		/**************SET the data of the row****************************/

		pbltxtcdlocFrom.setText(ListDataSets_arrayList.get(position).getFrom_location());
		pbltxtcdlocTo.setText(ListDataSets_arrayList.get(position).getTo_location());
		
		// The converted pickup time is split on "-". Element 0 is shown as the date and element 1
		// as the time, so the result needs at least one hyphen, or reading element 1 throws.
		String[] final_local = Constants.ConvertToLocalTime(ListDataSets_arrayList.get(position).getPickup_time(),ListDataSets_arrayList.get(position).getPickup_date()).split("-");
		
		pbltxtdate.setText(final_local[0]);
		pbltxttime.setText(final_local[1]);
		
		imageFroUrl = ListDataSets_arrayList.get(position).getPassenger_image();
		pbltxtname.setText(ListDataSets_arrayList.get(position).getFirst_name() + " "	+ ListDataSets_arrayList.get(position).getLast_name());
		
		// No image is requested when the URL is blank or the literal text "null".
		if (!imageFroUrl.equalsIgnoreCase("") && !imageFroUrl.equals("null")) {
			imageloader.DisplayImage(imageFroUrl, prebook_imageview, false);
		}
		pblratingBar.setRating(ListDataSets_arrayList.get(position).getRating());

		// The comment area is hidden when the stored comment is empty.
		if (ListDataSets_arrayList.get(position).getComment().equalsIgnoreCase("")) {
			commnt_layout.setVisibility(View.GONE);
		}

		// Both branches set the same string resources for the from and to labels.
		if(tag_lan.equalsIgnoreCase("en")){
			from.setText(getResources().getString(R.string.from_row));
			hltxtc.setText(getResources().getString(R.string.to_row));
		}else{
			from.setText(getResources().getString(R.string.from_row));
			hltxtc.setText(getResources().getString(R.string.to_row));
		}
	
		
		/***************************Click on Accept hit Server**********************************************/
		pblimgaccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// Copies every field the accept tasks need from this row into the activity fields,
				// before either request path starts.
				ppoint = ListDataSets_arrayList.get(position).getFrom_location();
				pdrop = ListDataSets_arrayList.get(position).getTo_location();
				pcomment = ListDataSets_arrayList.get(position).getComment();
				pid = ListDataSets_arrayList.get(position).getP_id();
				uniqueid = ListDataSets_arrayList.get(position).getUnique_id();	
				fname=ListDataSets_arrayList.get(position).getFirst_name();
				lname=ListDataSets_arrayList.get(position).getLast_name();
				ppemail=ListDataSets_arrayList.get(position).getEmail();
				pmobile =ListDataSets_arrayList.get(position).getMobile();
				pimage = ListDataSets_arrayList.get(position).getPassenger_image();
				prating=ListDataSets_arrayList.get(position).getString_rating();
				ride_id=ListDataSets_arrayList.get(position).getRideid();
				type=ListDataSets_arrayList.get(position).getType();
				timestamp = ListDataSets_arrayList.get(position).getTimestamp();
				book_type =ListDataSets_arrayList.get(position).getBook_type();
				
				// Passenger coordinates are copied only on the current tab, because only the
				// current-booking accept passes them on to the map screen.
				if(Tab_type.equalsIgnoreCase("Curr")){
					splat = ListDataSets_arrayList.get(position).getPass_lat();
					splong = ListDataSets_arrayList.get(position).getPass_lon();
				}
				if (Tab_type.equalsIgnoreCase("Curr")) {
					if (typeface.isNetworkAvailable(PendingRequest.this)) {
						// The pressed button is disabled against a second tap.
						// notifyDataSetChanged after a failure redraws the rows with new,
						// clickable buttons.
						v.setClickable(false);
						new CurrentBookingAcceptRequest().execute();
					} else {
						String msg=getResources().getString(R.string.network);
						showAlert(msg);
					}
				}else {
					// A pre-booking accept is not sent straight away. The amount popup collects
					// mamount first and then starts PreBookingAcceptRequest.
					if (typeface.isNetworkAvailable(PendingRequest.this)) {
						showAmtPopup(v);
					} else {
						String msg=getResources().getString(R.string.network);
						showAlert(msg);
					}
				}	
			}
		});

		/***************************Click on Reject hit Server******************************************/
		pblimgreject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typeface.isNetworkAvailable(PendingRequest.this)) {
					// Reject copies only the four values the reject URLs use: pid, uniqueid,
					// timestamp and book_type.
					pid = ListDataSets_arrayList.get(position).getP_id();
					uniqueid = ListDataSets_arrayList.get(position).getUnique_id();
					timestamp = ListDataSets_arrayList.get(position).getTimestamp();
					book_type =ListDataSets_arrayList.get(position).getBook_type();
				
					// The open tab decides which reject endpoint is called.
					if (Tab_type.equalsIgnoreCase("Curr")) {
						v.setClickable(false);
						new CurrentRejectRequest().execute();
					} else{
						v.setClickable(false);
						new PreBookingRejectRequest().execute();
					}
				}else{
					String msg=getResources().getString(R.string.network);
					showAlert(msg);
				}
			}
		});
		
		/****************** Click on Icon button For Comment***********************/
		commnt_bttn_click.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Shows this row's full comment in a dialog.
				show_Comment_Popup(v, ListDataSets_arrayList.get(position).getComment());
			}
		});
		return rawView;
	}
}

/************************************ Pre booking accept request Async*****************************/
class PreBookingAcceptRequest extends AsyncTask<String, String, String> {
	
	String status = "";
	String originalResponse = "";

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			/**************** GET Driver ID **************************************/
			String d_idd = midpass.getMyID(PendingRequest.this);
			HttpClient httpclient = new DefaultHttpClient();

			// The amount typed in the popup is appended to the query as it stands, next to the
			// passenger, driver and unique ids.
			HttpPost httppost = new HttpPost(Constants.myPrebooking_url+ "acceptRequestToPassenger?p_id="+pid+"&d_id="
					+ d_idd + "&unique_id=" + uniqueid + "&amount=" + mamount);
			HttpResponse response = httpclient.execute(httppost);
			this.originalResponse = EntityUtils.toString(response.getEntity());
			Log.v("Notification Response :- ", "Pre Book Accept req -"+ Constants.myPrebooking_url
					+ "acceptRequestToPassenger?p_id="+pid+"&d_id="
					+ d_idd + "&unique_id=" + uniqueid + "&amount=" + mamount
					+ " re " + this.originalResponse);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parsing runs in its own try. If the request failed, originalResponse is still "", new
		// JSONObject("") throws JSONException, status stays "", and onPostExecute shows the toast.
		try {
			JSONObject jsonObj = new JSONObject(originalResponse);
			status = jsonObj.getJSONObject("response").optString("status");
			Log.v("Server Data Get", "alexsmith accept" + status);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// On success the screen restarts with the same mKey and tab, so the accepted request is
		// fetched again from the server's current list.
		if (status.equals("1")) {
			Intent intent = new Intent();
			intent.setClass(PendingRequest.this, PendingRequest.class);
			intent.putExtra("myShowValBack", mKey);
			intent.putExtra("tab_type", Tab_type);
			startActivity(intent);
			finish();
		} else if(status.equalsIgnoreCase("0")){
			PendingBookedAlready(getResources().getString(R.string.ridealreadybooked));
		} else if(status.equalsIgnoreCase("-3")){
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG);
			toast.show();
			finish();
		}else{
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG);
			toast.show();
		}
	}
}

/************************************ Driver Reject Request Async when Tab is pre Booking*****************************/
class PreBookingRejectRequest extends AsyncTask<String, String, String> {
	
	String status = "";
	String originalResponse = "";

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			
			/**************** GET Driver ID **************************************/
			String d_idd = midpass.getMyID(PendingRequest.this);
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(Constants.myPrebooking_url+ "rejectRequestToPassenger?p_id="+pid+"&unique_id="+uniqueid+"&d_id="
					+ d_idd);
			HttpResponse response = httpclient.execute(httppost);
			this.originalResponse = EntityUtils.toString(response.getEntity());
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			JSONObject jsonObj = new JSONObject(originalResponse);
			status = jsonObj.getJSONObject("response").optString("status");
			Log.v("Server Data Get", "alexsmith reject from Pending" + originalResponse);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// On success a dialog is shown that cannot be closed with keys. Its OK button restarts
		// this screen on the same tab.
		if (status.equals("1")) {
			ActionAfterDialog(getResources().getString(R.string.prebooking_request_rejected),PreBooking_Reject_Request);
		} else if(status.equalsIgnoreCase("-3")){
			// On failure the rows are redrawn, which replaces the disabled reject button with a
			// new, clickable one.
			adapter.notifyDataSetChanged();
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG);
			toast.show();
			finish();
		}else{
			adapter.notifyDataSetChanged();
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
	
	
/*********************************************Incoming Async For accept Booking******************************/

class CurrentBookingAcceptRequest extends AsyncTask<String, String, String> {
	
	/**
	 * This ride_id hides the activity field of the same name. It stays "" until onPostExecute
	 * reads it from the reply.
	 */
	String ride_id = "", status = "";
	JSONObject jsonObj;
	String originalResponse;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.v("onPreExecute", "onPreExecute");
	}

	@Override
	protected String doInBackground(String... params) {
		
		try {
			// The driver and passenger ids are trimmed. The locations and the comment are also
			// trimmed, then encoded below.
			String d_idd = midpass.getMyID(PendingRequest.this).trim();
			String ploc = ppoint;
			String dloc = pdrop;
			String dpcomment = pcomment;
			String dppid = pid.trim();

			// These values are URL-encoded, spaces as %20, before they are joined into the query
			// string.
			dpcomment = URLEncoder.encode(dpcomment.trim(), "UTF-8").replace("+", "%20");
			ploc = URLEncoder.encode(ploc.trim(), "UTF-8").replace("+", "%20");
			dloc = URLEncoder.encode(dloc.trim(), "UTF-8").replace("+", "%20");
			
			HttpClient httpclient = new DefaultHttpClient();
			// webtype=pending, together with the row's booktype and timestamp, is sent with the
			// ids and the encoded text.
			HttpPost httppost = new HttpPost(Constants.my_url
					+ "SendNotificationToPassenger?p_id=" + dppid + "&taxi_id="+ d_idd + "&pickup_point=" + ploc+ "&dropoff_location=" + dloc+ "&comment=" + dpcomment+"&ride_unique_id="+uniqueid+"&webtype=pending"+"&booktype="+book_type+"&timestamp="+timestamp);
			
			Log.v("URL","URL CurrentBooking Accept"+ Constants.my_url+ "SendNotificationToPassenger?p_id=" + dppid + "&taxi_id="+ d_idd + "&pickup_point=" + ploc+ "&dropoff_location=" + dloc+ "&comment=" + dpcomment+"&ride_unique_id="+uniqueid+"&webtype=pending"+"&booktype="+book_type+"&timestamp="+timestamp);
			HttpResponse response = httpclient .execute(httppost);

			originalResponse = EntityUtils.toString(response.getEntity());
			Log.v("Notification Response :- ", "URL Response" + originalResponse);

			// The parsed reply is kept in a field so that onPostExecute can read ride_id from it
			// on the UI thread.
			jsonObj = new JSONObject(originalResponse);
			status = jsonObj.getJSONObject("response").optString("status");
			Log.v("Server Data Get", "ssss rideid-" + ride_id);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The cases match the other tasks: "1" succeeds, "0" means already booked, "-3" closes the
		// screen, and anything else shows a toast and redraws the rows.
		if (status.equalsIgnoreCase("1")) {
			try {
				// The ride id handed on comes from the server's reply, not from the list row.
				ride_id = jsonObj.getJSONObject("response").optString("ride_id");
				Intent i = new Intent(PendingRequest.this, MainMapUDP.class);
				// myShowVal "myPopup" and the a-prefixed extras carry the accepted passenger's
				// details to the map screen. abooking and booktype are fixed literals.
				i.putExtra("myShowVal", "myPopup");
				i.putExtra("afname",fname);
	            i.putExtra("alname",lname);
	            i.putExtra("aemail",ppemail);
	            i.putExtra("apoint",ppoint);
	            i.putExtra("adrop",pdrop);
	            i.putExtra("acomment",pcomment);
	            i.putExtra("alat",splat);
	            i.putExtra("along",splong);
	            i.putExtra("amobile",pmobile);
	            i.putExtra("apid",pid);
	            i.putExtra("aimage",pimage);
	            i.putExtra("arating",prating);
	            i.putExtra("aride_id",ride_id);
	            i.putExtra("abooking","cbooking");
	            i.putExtra("booktype", "current");
	            // A row type of "Booking", case ignored, is sent as "driver", and other types pass
	            // through unchanged. This also overwrites the activity's type field.
	            if(type.equalsIgnoreCase("Booking")){
	            	type = "driver";
	            }
	            i.putExtra("type", type);
	            i.putExtra("ride_unique_id", uniqueid);
	        	Log.v("Server Data Get", "ssss type-" + type);
				startActivity(i);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(status.equalsIgnoreCase("0")){
			PendingBookedAlready(getResources().getString(R.string.ridealreadybooked));
		}else if(status.equalsIgnoreCase("-3")){
			adapter.notifyDataSetChanged();
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG);
			toast.show();
			finish();
		} else {
			adapter.notifyDataSetChanged();
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG);
			toast.show();
		}
	}
}

/************************************** Current booking Reject Async here***********************************************************/

class CurrentRejectRequest extends AsyncTask<String, String, String> {
	
	String status = "";
	JSONObject jsonObj;
	String originalResponse;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constants.my_url+ "RejectNotificationToPassenger?p_id=" + pid+"&ride_unique_id="+uniqueid+"&booktype="+book_type+"&timestamp="+timestamp);
			HttpResponse response = httpclient.execute(httppost);

			this.originalResponse = EntityUtils.toString(response.getEntity());
			Log.v("Notification Response :- ", "" + originalResponse);

			jsonObj = new JSONObject(originalResponse);

			status = jsonObj.getJSONObject("response").optString("status");
			Log.v("Server Data Get", "Pending Current Respons Reject" + status);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (status.equalsIgnoreCase("1")) {
			// Success shows the key-blocking dialog, which restarts this screen on the current
			// tab.
			ActionAfterDialog(getResources().getString(R.string.current_request_rejected),Current_Reject_Request);
		} else if(status.equalsIgnoreCase("-3")){
			adapter.notifyDataSetChanged();
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG);
			toast.show();
			finish();
		}else{
			adapter.notifyDataSetChanged();
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG);
			toast.show();
		}
	}
}

/************************************* Comment popup here ***************************************/
public void show_Comment_Popup(View v,String Text_Commnet) {
	
	// The popup view is inflated with no parent and then set as the Dialog's content.
	LayoutInflater layoutInflater = LayoutInflater.from(PendingRequest.this);
	View viewpopup = layoutInflater.inflate(R.layout.comment_popup, null);
	amtdetail = new Dialog(PendingRequest.this);
	amtdetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
	// Full width and content height, centred, with a transparent window background so only the
	// layout's own drawing shows.
	amtdetail.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	amtdetail.getWindow().setGravity(Gravity.CENTER);
	amtdetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	amtdetail.setContentView(viewpopup);

	TextView comments_40sec = (TextView)viewpopup.findViewById(R.id.comments_40sec);
	ImageView closeprebook = (ImageView) viewpopup.findViewById(R.id.closeprebook);
	closeprebook.setOnClickListener(new OnClickListener() {
		public void onClick(View arg0) {
			// Dismisses amtdetail, which at that moment is this comment dialog.
			amtdetail.dismiss();
		}
	});
	//Set FOnt
	comments_40sec.setTypeface(typeface.getFonts(context));
	comments_40sec.setText(Text_Commnet);
	amtdetail.show();
}

/************************************* Amount popup here ***************************************/
public void showAmtPopup(View v) {
	
	LayoutInflater layoutInflater = LayoutInflater.from(PendingRequest.this);
	View viewpopup = layoutInflater.inflate(R.layout.amount_popup, null);
	amtdetail = new Dialog(PendingRequest.this);
	amtdetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
	amtdetail.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	amtdetail.getWindow().setGravity(Gravity.CENTER);
	amtdetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	amtdetail.setContentView(viewpopup);

	TextView amttxtamt = (TextView)viewpopup.findViewById(R.id.amttxtamt);
	TextView amttxtsign = (TextView)viewpopup.findViewById(R.id.amttxtsign);
	final EditText amttxtdigit = (EditText)viewpopup.findViewById(R.id.amttxtdigit);
	final LinearLayout amtbtncash = (LinearLayout)viewpopup.findViewById(R.id.amtbtncash);
	TextView amttxtcash = (TextView)	viewpopup.findViewById(R.id.amttxtcash);
	
	amttxtamt.setText(getResources().getString(R.string.amount_txt));
	amttxtcash.setText(getResources().getString(R.string.send));
	
	ImageButton closeClickpop = (ImageButton) viewpopup.findViewById(R.id.closeClickpop);
	closeClickpop.setOnClickListener(new OnClickListener() {
		public void onClick(View arg0) {
			amtdetail.dismiss();
		}
	});

	//Set FOnt
	amttxtamt.setTypeface(typeface.getFonts(context));
	amttxtsign.setTypeface(typeface.getFonts(context));
	amttxtdigit.setTypeface(typeface.getFonts(context));
	amttxtcash.setTypeface(typeface.getFonts(context));

	// The currency sign comes from the SIM's country. A SIM country of "us" becomes Locale("",
	// "US"), and the sign shown is that country's currency symbol for the default locale.
	TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	
	   // If there is no SIM country, or it has no ISO currency, an exception is thrown and caught,
	   // and the sign keeps its layout text.
	   try {
		 String countryCode = tm.getSimCountryIso().toUpperCase();
		 Locale lsign = new Locale("", countryCode);
		 amttxtsign.setText(Currency.getInstance(lsign).getSymbol());
	 
	   } catch (Exception e) {
		 e.printStackTrace();
	   }

	amtbtncash.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			// The amount is trimmed. Only an empty entry is refused, and the popup stays open with
			// the field focused.
			mamount = amttxtdigit.getText().toString().trim();
			if (mamount.equalsIgnoreCase("")) {
				String msg = getResources().getString(R.string.enteramt);
				showAlert(msg);
				amttxtdigit.requestFocus();
				amtbtncash.setClickable(true);
			} else {
				// Hides the keyboard before the popup closes, so it doesn't stay over the list.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(amtbtncash.getWindowToken(), 0);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				// The send button is disabled, and mamount is already set before the task reads it
				// in doInBackground.
				amtbtncash.setClickable(false);
				amtdetail.dismiss();
				new PreBookingAcceptRequest().execute();
			}
			
		}
	});
	amtdetail.show();
}

/********************************* Show alert ****************************************************/
@Override
public void showAlert(String msg){
	// Overrides the superclass alert with a warning icon and an OK button that only closes it.
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingRequest.this);
	alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
	alertDialogBuilder.setMessage(msg).setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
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


/**********************For Resume Activity CallBack Message*******************/
@Override
public void onResume() {
	super.onResume();
	Log.i("broadcastReceiver", "broadcastReceiver");
	// Registers this activity with ActiveMessageHandler. onStart does the same, and onPause sets
	// it to null, so this screen is registered only while it is not paused.
	ActiveMessageHandler.instance().setActivity(this);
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
	ActiveMessageHandler.instance().setActivity(null);

}

/**
 * Shows a message after a successful reject. whichtype is compared with the two reject codes to
 * choose the action for OK.
 */
private void ActionAfterDialog(String Message,final int whichtype) {
	AlertDialog.Builder alert = new AlertDialog.Builder(context);
	// Concatenating with "" turns a null message into the text "null" instead of throwing.
	alert.setMessage(""+Message);
	alert.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			
			// Current_Reject_Request and PreBooking_Reject_Request both
			// reload this screen on the same tab.
			if(whichtype == Current_Reject_Request){
				Intent intent = new Intent();
				intent.setClass(PendingRequest.this, PendingRequest.class);
				intent.putExtra("myShowValBack", mKey);
				intent.putExtra("tab_type", Tab_type);
				startActivity(intent);
				finish();
			}
			if(whichtype == PreBooking_Reject_Request){
				Intent intent = new Intent();
				intent.setClass(PendingRequest.this, PendingRequest.class);
				intent.putExtra("myShowValBack", mKey);
				intent.putExtra("tab_type", Tab_type);
				startActivity(intent);
				finish();
			}
			// The dialog is dismissed after the restart intent has been started.
			arg0.dismiss();
		}
	});
	// Returning true consumes every key, including Back, so OK is the only way out of this dialog.
	alert.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			return true;
		}
	});
	alert.show();

}

/**
 * Shows the already-booked message. OK or Back both close it and restart this screen with the same
 * mKey and tab.
 */
private void PendingBookedAlready(String Message) {
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
			PendingRequest.this);
	alertDialogBuilder.setMessage(Message).setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.dismiss();
								Intent i = new Intent(PendingRequest.this, PendingRequest.class);
								i.putExtra("myShowValBack", mKey);
								i.putExtra("tab_type", Tab_type);
								startActivity(i);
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
			// Only the Back key restarts the screen. Other keys are consumed without doing
			// anything, because the method returns true for all of them.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dialog.dismiss();
				Intent i = new Intent(PendingRequest.this, PendingRequest.class);
				i.putExtra("myShowValBack", mKey);
				i.putExtra("tab_type", Tab_type);
				startActivity(i);
				finish();
			}
			return true;
		}
	});
	AlertDialog alertDialog = alertDialogBuilder.create();
	alertDialog.show();
}
}
