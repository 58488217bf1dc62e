/*
 * Shows a driver's prebooked rides fetched from the server, opens the details of accepted ones and
 * lets the driver offer a fare on pending ones. onCreate reads the return key from the intent and
 * starts asyncforPrebooklist. That task parses the JSON "response" object into GetterSetterForList
 * rows in listadapter, which MainMenuList then draws. An accept button stores its row's passenger
 * id and unique id in fields, showAmtPopup collects an amount into mamount, and LateAcceptRequest
 * posts all three. After a successful accept, or once the driver closes the "already booked"
 * dialog, the activity restarts itself so the list is fetched again.
 */
package com.cyvavo.yotaxi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.gcm.ConnectionDAO;
import com.cyvavo.yotaxi.gcm.MainMapUDP;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;
import com.cyvavo.yotaxi.mychat.Chat_Activity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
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

public class Prebooklist extends SlidingMenu {
	/**
	 * Static, so it is shared by every instance; the chat icon only opens a chat while this is
	 * true, and this class never sets it to false.
	 */
	public static boolean nclick = true;
	/**
	 * Read only by UpdateHireStatus to pick hire_status "1" (true) or "0" (false); it starts
	 * false.
	 */
	boolean myClick;
	ListView prprebookinglist;
	public GetterSetterForList ListdataSeter;
	String dat1;
	String ltag;
	Object event1;
	Uri event;
	private TextView prtxtheading;
	PopupWindow detailView;
	Dialog amtdetail;
	
	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static Activity pblistactivity = null;
	SaveIdPass midpass = new SaveIdPass();
	
	String U_id;
	private ImageView prpimgmenu, primgsetting;
 
	ImageView lastseprator;
	Context context = this;
	public ImageLoader imageloader;
	public ProgressDialog pDialog;
	ConnectionDAO connectionDAO;
	
	/**
	 * Scratch fields overwritten for every row parsed in asyncforPrebooklist; pbluniqueid is later
	 * reused by the accept button to hold the id that LateAcceptRequest posts.
	 */
	String pbl_id, pbldate, pblpickup, pbldrop, pblcomment, pbltime, pblpid, pblfname, pbllname, pblemail, pblimage, pblmobile,
	 isAccept, pbluniqueid;
	String type, myKey, myKeyback;
	float pblarat;
	String pblrat;

	private LinearLayout contentlay;
	
	Lang_Font_Pref typeface;
	
	/**
	 * pass_id is written by a row's accept button and read by LateAcceptRequest, so it always
	 * refers to the last accept button tapped.
	 */
	String isSelected = "", pass_id;
	/**
	 * Trimmed text from the amount popup; it is sent as typed, with no numeric check, in the
	 * amount parameter.
	 */
	String mamount;
	
	protected boolean isSatingon = true;
	String stag = "on";
	
	ArrayList<HashMap<String, String>> list;
	HashMap<String, String> hmap;
	int year, month, mm, day, h;
	String dateStarts2, month_s;
	String pbpdate, pbppickup, pbpdrop, pbptime, pbpname, pblafname, pblalname, pblaemail, pblapickup, pbladrop, pbladate, pblatime;
	String pblacomment, pblamobile, pblaimage;
	Date startDate, endDate;
	
	/**
	 * Rows appended by the background task; the ListView adapter and the item click handler both
	 * index into this list, so a click position maps directly to a row. Each reload restarts the
	 * activity, so the list starts empty every time.
	 */
	ArrayList<GetterSetterForList> listadapter = new ArrayList<GetterSetterForList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prebooking_activity);
		pblistactivity = this;
		prprebookinglist = (ListView) findViewById(R.id.prprebookinglist);
		// The launching intent must carry myShowValBack; without it the value is null and the
		// comparison below throws.
		myKeyback = getIntent().getStringExtra("myShowValBack");
		Log.v("val", "backval" + myKeyback);
		// Any value other than "myLogin" (ignoring case) collapses to "myBack"; myKey is then
		// passed along with every intent this screen starts.
		if (myKeyback.equalsIgnoreCase("myLogin")) {
			myKey = "myLogin";
		} else {
			myKey = "myBack";
		}
		connectionDAO = new ConnectionDAO(Prebooklist.this);
		
		list = new ArrayList<HashMap<String,String>>();

		primgsetting = (ImageView) findViewById(R.id.primgsetting);
		prpimgmenu = (ImageView) findViewById(R.id.prpimgmenu);
		lastseprator = (ImageView) findViewById(R.id.prpseprator);
		
		contentlay = (LinearLayout) findViewById(R.id.ll);
		
		typeface = new Lang_Font_Pref(this);
		
		prtxtheading = (TextView) findViewById(R.id.prtxtheading);
		prtxtheading.setTypeface(typeface.getFonts(this));
		
		// An empty saved language falls back to "en".
		if (typeface.getMylang(context).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = typeface.getMylang(context);
		}

		// Both branches set the same heading, so the result does not depend on ltag.
		if (ltag.equalsIgnoreCase("en")) {
			changeprebooking();
		}else{
			changeprebooking();
		}
		// Without a network the task never runs, so the list stays empty and only the alert is
		// shown.
		if (typeface.isNetworkAvailable(Prebooklist.this)) {
			new asyncforPrebooklist().execute();
		} else {
			String msg = getResources().getString(R.string.network);
			showAlert(msg);
		}
		// The menu icon behaves exactly like the back key.
		prpimgmenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			 onBackPressed();
			}
		});

		prprebookinglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Only accepted rows ("1") open the detail screen; taps on pending rows are
				// ignored, and those rows are handled through their accept button instead.
				if (listadapter.get(arg2).getAccept().equalsIgnoreCase("1")) {
					Intent i = new Intent(Prebooklist.this,PrebookingDetail.class);
					String p_id = listadapter.get(arg2).getP_id();
					String pb_id = listadapter.get(arg2).getPb_id();
					i.putExtra("P_ID", p_id);
					i.putExtra("Pb_id", pb_id);
					i.putExtra("myShowValBack",myKey);
					startActivity(i);
				    // Finishing here removes this screen, so returning from the detail screen does
				    // not land back on this list through the back stack.
				    finish();
				}
			}
		});

		InitSlider(myKey, primgsetting, 3);
		primgsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SliderClickevent(myKey);
            }
        });
	}
	
	/**
	 * super.onBackPressed finishes this activity; MainMapUDP is then started with CLEAR_TOP, so an
	 * existing instance has everything above it cleared. Note that myKey travels under the key
	 * "myShowVal" here, not "myShowValBack".
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setClass(Prebooklist.this, MainMapUDP.class);
		intent.putExtra("myShowVal", myKey);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	public void changeprebooking()
	{
		
		prtxtheading.setText(getResources().getString(R.string.prebookinglist));

		
	}
	
	/**
	 * Builds a new amount dialog on every call, so no state from an earlier popup carries over;
	 * the inflated view is passed in directly as the dialog content.
	 */
	public void showAmtPopup(View v) {
	LayoutInflater layoutInflater = 
	        LayoutInflater.from(Prebooklist.this);
	    final View viewpopup = layoutInflater.inflate(R.layout.amount_popup, null);
	    
	    amtdetail = new Dialog(this);
		amtdetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window is full width and content height, with a transparent background so that only
		// the inflated layout's own drawing shows.
		amtdetail.getWindow().setLayout(
				android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		amtdetail.getWindow().setGravity(Gravity.CENTER);
		amtdetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		amtdetail.setContentView(viewpopup);
	
		TextView amttxtamt = (TextView) viewpopup.findViewById(R.id.amttxtamt);
		final TextView amttxtsign = (TextView) viewpopup.findViewById(R.id.amttxtsign);
		final EditText amttxtdigit = (EditText) viewpopup.findViewById(R.id.amttxtdigit);
		final LinearLayout amtbtncash = (LinearLayout) viewpopup.findViewById(R.id.amtbtncash);
		TextView amttxtcash = (TextView) viewpopup.findViewById(R.id.amttxtcash);
		
		amttxtamt.setText(getResources().getString(R.string.amount_txt));
		amttxtcash.setText(getResources().getString(R.string.send));
		
		ImageButton closeClickpop = (ImageButton) viewpopup.findViewById(R.id.closeClickpop);
		
		closeClickpop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				amtdetail.dismiss();
			}
		});
	    
		amttxtamt.setTypeface(typeface.getFonts(context));
		amttxtsign.setTypeface(typeface.getFonts(context));
		amttxtdigit.setTypeface(typeface.getFonts(context));
		amttxtcash.setTypeface(typeface.getFonts(context));
		
		 // The currency sign comes from the SIM country code, upper-cased into a country-only
		 // Locale; for example "in" becomes Locale("", "IN"). If there is no SIM country, or it
		 // maps to no currency, an exception is thrown and the sign keeps whatever the layout set.
		 TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    try {
		       String countryCode = tm.getSimCountryIso().toUpperCase();
		       Locale lsign = new Locale("", countryCode);
		       amttxtsign.setText(Currency.getInstance(lsign).getSymbol());
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		
		amtbtncash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mamount = amttxtdigit.getText().toString().trim();
				
				// With an empty amount the popup stays open, focus returns to the field and the
				// button remains clickable for another try.
				if (mamount.equalsIgnoreCase("")) {
					String msg = getResources().getString(R.string.enteramt);
					showAlert(msg);
					
					amttxtdigit.requestFocus();
					amtbtncash.setClickable(true);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(
					        INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(amtbtncash.getWindowToken(), 0);
					getWindow().setSoftInputMode(
					        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					
					// The button is disabled and the dialog dismissed before the request starts,
					// so a second tap cannot send a second acceptance from this popup.
					amtbtncash.setClickable(false);
					amtdetail.dismiss();
					
					if (typeface.isNetworkAvailable(context)) {
						new LateAcceptRequest().execute();
					} else {
						String msg = getResources().getString(R.string.network);
						showAlert(msg);
					}
				}
				
			}
		});
		amtdetail.show();
	}
	
	/**
	 * Overrides the inherited alert with a plain OK dialog that only cancels itself.
	 */
	@Override
	public void showAlert(String msg){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

		alertDialogBuilder.setMessage(msg).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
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
	
	/**
	 * The activity is registered with ActiveMessageHandler in both onStart and onResume and
	 * cleared in onPause, so the handler has no activity between a pause and the next resume.
	 */
	@Override
    public void onResume(){
    	super.onResume();
    	Log.i("broadcastReceiver", "broadcastReceiver");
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
	 * Loads the driver's prebookings; status is written in doInBackground and read in
	 * onPostExecute, which runs after it on the UI thread.
	 */
	class asyncforPrebooklist extends AsyncTask<String, Void, String> {

		String status = "";

		@Override
		protected String doInBackground(String... params) {
			// The driver id from SaveIdPass is appended to the URL unencoded.
			U_id = midpass.getMyID(Prebooklist.this);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constants.myPrebooking_url
					+ "getDriverPrebooking?d_id="
					+ U_id);
			try {
				HttpResponse response = httpclient.execute(httppost);
				String originalResponse = EntityUtils.toString(response
						.getEntity());
				// Expects {"response":{"status":..., "data":[...]}}. A missing "response" key
				// throws a JSONException into the catch below, leaving status "", which makes
				// onPostExecute show the error toast.
				JSONObject json = new JSONObject(originalResponse);
				JSONObject output = json.getJSONObject("response");
				status = output.optString("status");
				Log.v("data", "Prebooking List Res- "+originalResponse
						+"URL-"+Constants.myPrebooking_url + "getDriverPrebooking?d_id="
						+ U_id);
				// Status "1" carries rows, "-3" is ignored silently, and every other value shows
				// the error toast.
				if (status.equalsIgnoreCase("1")) {
					JSONArray jArray = output.getJSONArray("data");
					
					if (jArray.equals("") || jArray == null) {
						String msg = getResources().getString(R.string.nodata);
						showAlert(msg);
					}else{
					// Each array element gets its own holder object; optString returns "" for
					// absent keys, and the text fields additionally pass through
					// Constants.Checkfornull.
					for (int i = 0; i < jArray.length(); i++) {
						
						JSONObject output1 = jArray.getJSONObject(i);
						ListdataSeter = new GetterSetterForList();

						pbl_id = output1.optString("pb_id");
						pbldate = output1.optString("pickup_date");
						pblpickup = Constants.Checkfornull(output1.optString("pickup_location"));
						pbldrop = Constants.Checkfornull(output1.optString("dropoff_location"));
						pblcomment = Constants.Checkfornull(output1.optString("comment"));
						pbltime = output1.optString("pickup_time");
						pblpid = output1.optString("pp_id");
						pblfname = Constants.Checkfornull(output1.optString("first_name"));
						pbllname = Constants.Checkfornull(output1.optString("last_name"));
						pblemail = Constants.Checkfornull(output1.optString("email"));
						pblimage = Constants.Checkfornull(output1.optString("passenger_image"));
						pblrat = output1.optString("rating");
						pblmobile = output1.optString("mobile");
						
						isAccept = output1.optString("is_accept");
						pbluniqueid = output1.optString("unique_id");
						Log.v("val1234","ssss"+pbluniqueid+output1.optString("unique_id")+isAccept);
						type = output1.optString("type");
						
						// A rating that is not a number shows as 0 and the row stays.
						float ratting = 0;
						try {
							ratting = Float.parseFloat(pblrat);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						
						ListdataSeter.setPb_id(pbl_id);
						ListdataSeter.setDate(pbldate);
						ListdataSeter.setFrom_location(pblpickup);
						ListdataSeter.setTo_location(pbldrop);
						ListdataSeter.setStart_time(pbltime);		
						ListdataSeter.setP_id(pblpid);
						ListdataSeter.setFirst_name(pblfname);
						ListdataSeter.setLast_name(pbllname);
						ListdataSeter.setEmail(pblemail);
						ListdataSeter.setPassenger_image(pblimage);
						ListdataSeter.setRating(ratting);
						ListdataSeter.setMobile(pblmobile);
						ListdataSeter.setComment(pblcomment);
						ListdataSeter.setAccept(isAccept);
						ListdataSeter.setUnique_id(pbluniqueid);
						ListdataSeter.setType(type);
						
						Log.v("val12","ssss"+pbluniqueid);
						listadapter.add(ListdataSeter);

						Log.v("Result", "mynam" + isAccept);
					}
					}
				} else if (status.equalsIgnoreCase("-3")) {
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The adapter is attached only for status "1"; the last separator is shown only when
			// at least one row exists.
			if (status.equalsIgnoreCase("1")) {
				prprebookinglist.setAdapter(new MainMenuList(
						Prebooklist.this, R.layout.history_custome_listview,
						listadapter));
				
				if (listadapter.size() > 0) {
				  lastseprator.setVisibility(View.VISIBLE);
				} else {
					lastseprator.setVisibility(View.INVISIBLE);
				}
				
			}else if (status.equalsIgnoreCase("-3")) {
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}
			// The progress dialog created in onPreExecute is dismissed whatever the status was.
			pDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(Prebooklist.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			// Not cancelable, so the driver waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}
	}

	/**
	 * Draws one prebooking row per GetterSetterForList. The view fields hold only the row built
	 * most recently, while each listener captures its own final position, so clicks still act on
	 * the correct row.
	 */
	class MainMenuList extends ArrayAdapter<GetterSetterForList> {
		Context context;

		private LinearLayout pblpassenger, pblbtnaccept;
		private TextView pbltxtcdloc, pbltxtcdlocFrom, pbltxtcdlocTo, pbltxtdate, pbltxttime,
		pbltxtname, pbltxtemail, pbltxtaccept, from, hltxtc;
		private ImageView pppimgpess, pblimgchat;
		private String imageFroUrl, pblcall;
		private RatingBar pblratingBar;
		
		private TextView pbltxtrat;

		private View rawView;
		ArrayList<GetterSetterForList> ListDataSets_arrayList;

		public MainMenuList(Context context, int textViewResourceId,
				ArrayList<GetterSetterForList> list_Fordata) {
			super(context, textViewResourceId, list_Fordata);

			this.context = context;
			ListDataSets_arrayList = list_Fordata;
			Log.v("sjdh", "size" + ListDataSets_arrayList.size());

		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new ImageLoader and a freshly inflated row are created on each getView call.
			imageloader = new ImageLoader(context);
			
			LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rawView = inflater.inflate(R.layout.prebooking_custome_listview, parent, false);
			
			pblpassenger = (LinearLayout) rawView.findViewById(R.id.pblpassenger);
			pbltxtcdlocFrom = (TextView) rawView.findViewById(R.id.pbltxtcdlocFrom);
			pbltxtcdlocTo = (TextView) rawView.findViewById(R.id.pbltxtcdlocTo);
			hltxtc = (TextView) rawView.findViewById(R.id.hltxtc);
			from = (TextView) rawView.findViewById(R.id.from);
			// Pending rows ("0") get the same color whatever their position; accepted rows
			// alternate by position, so position 0 gets #F1F0F0 and position 1 gets #FFFFFF.
			if (position % 2 == 0) {
				if (ListDataSets_arrayList.get(position).getAccept().equalsIgnoreCase("0")) {
					pblpassenger.setBackgroundColor(Color.parseColor("#FCFAE9"));
				} else {
					pblpassenger.setBackgroundColor(Color.parseColor("#F1F0F0"));
				}
			} else {
				if (ListDataSets_arrayList.get(position).getAccept().equalsIgnoreCase("0")) {
					pblpassenger.setBackgroundColor(Color.parseColor("#FCFAE9"));
				} else {
					pblpassenger.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			}

			pbltxtdate = (TextView) rawView.findViewById(R.id.pbltxtdate);
			pbltxttime = (TextView) rawView.findViewById(R.id.pbltxttime);
			pppimgpess = (ImageView) rawView.findViewById(R.id.pppimgpess);
			pbltxtname = (TextView) rawView.findViewById(R.id.pbltxtname);
			pbltxtemail = (TextView) rawView.findViewById(R.id.pbltxtemail);
			pblratingBar = (RatingBar) rawView.findViewById(R.id.pblratingBar);
			pblimgchat = (ImageView) rawView.findViewById(R.id.pblimgchat);
			pblbtnaccept = (LinearLayout) rawView.findViewById(R.id.pblbtnaccept);
			pbltxtaccept = (TextView) rawView.findViewById(R.id.pbltxtaccept);

			hltxtc.setTypeface(typeface.getFonts(Prebooklist.this));
			from.setTypeface(typeface.getFonts(Prebooklist.this));
			pbltxtcdlocFrom.setTypeface(typeface.getFonts(Prebooklist.this));
			pbltxtcdlocTo.setTypeface(typeface.getFonts(Prebooklist.this));
			pbltxtdate.setTypeface(typeface.getFonts(Prebooklist.this));
			pbltxttime.setTypeface(typeface.getFonts(Prebooklist.this));
			pbltxtname.setTypeface(typeface.getFonts(Prebooklist.this));
			pbltxtemail.setTypeface(typeface.getFonts(Prebooklist.this));
			pbltxtaccept.setTypeface(typeface.getFonts(Prebooklist.this));

			pbltxtcdlocFrom.setText(ListDataSets_arrayList.get(position).getFrom_location());
			pbltxtcdlocTo.setText(ListDataSets_arrayList.get(position).getTo_location());
			
			 // The converted string is split on every '-'; element 0 becomes the date and element
			 // 1 the time, so the result must contain at least one '-'.
			 String final_local[] =  Constants.ConvertToLocalTime(ListDataSets_arrayList.get(position).getStart_time(),ListDataSets_arrayList.get(position).getDate()).split("-");
			pbltxtdate.setText(final_local[0]);
			pbltxttime.setText(final_local[1]);
			imageFroUrl = ListDataSets_arrayList.get(position).getPassenger_image();
			pbltxtname.setText(ListDataSets_arrayList.get(position).getFirst_name()+ " "+ ListDataSets_arrayList.get(position).getLast_name());
			pbltxtemail.setText(ListDataSets_arrayList.get(position).getEmail());
			pblcall = ListDataSets_arrayList.get(position).getMobile();
			imageloader.DisplayImage(imageFroUrl, pppimgpess, false);
			pblratingBar.setRating(ListDataSets_arrayList.get(position).getRating());

			// Both language branches set identical labels.
			if (ltag.equalsIgnoreCase("en")) {
				from.setText(getResources().getString(R.string.from_row));
				hltxtc.setText(getResources().getString(R.string.to_row));
				pbltxtaccept.setText(getResources().getString(R.string.accept));
			} else {
				from.setText(getResources().getString(R.string.from_row));
				hltxtc.setText(getResources().getString(R.string.to_row));
				pbltxtaccept.setText(getResources().getString(R.string.accept));
			}
			
			Log.v("Result", "mynam1" + ListDataSets_arrayList.get(position).getAccept());
			
			// "0" shows the accept button and hides chat, "1" does the reverse, and any other
			// value leaves both as the layout inflated them.
			if (ListDataSets_arrayList.get(position).getAccept().equalsIgnoreCase("0")) {
				pblbtnaccept.setVisibility(View.VISIBLE);
				pblimgchat.setVisibility(View.GONE);

			} else if(ListDataSets_arrayList.get(position).getAccept().equalsIgnoreCase("1")) {
				pblbtnaccept.setVisibility(View.GONE);
				pblimgchat.setVisibility(View.VISIBLE);
				

			}
			pblimgchat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chat screen receives the passenger id and the type "prebooking", and
					// this list is finished once it starts.
					if (nclick) {
			            Intent chatintent = new Intent(Prebooklist.this, Chat_Activity.class);
			            chatintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            chatintent.putExtra("myShowValBack",myKey);
			            chatintent.putExtra("pass_id", ListDataSets_arrayList.get(position).getP_id());
			            chatintent.putExtra("myType", "prebooking");
						startActivity(chatintent);
						finish();
					}
				}
			});
			pblbtnaccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the row's ids in activity fields for showAmtPopup and
					// LateAcceptRequest; tapping another row's accept before sending replaces
					// them.
					pass_id = ListDataSets_arrayList.get(position).getP_id();
					pbluniqueid = ListDataSets_arrayList.get(position).getUnique_id().trim();
					Log.v("val123","ssss"+pbluniqueid +ListDataSets_arrayList.get(position).getUnique_id());
					showAmtPopup(v);
				}
			});
			return rawView;
		}
	}
	
	/**
	 * Posts the driver's acceptance with the amount; every query parameter goes through
	 * encodeParam.
	 */
	class LateAcceptRequest extends AsyncTask<String, String, String> {
		String status = "", originalResponse = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
		    String d_idd = midpass.getMyID(Prebooklist.this);
			HttpClient httpclient = new DefaultHttpClient();
			// encodeParam can throw UnsupportedEncodingException, which is an IOException and so
			// is caught below.
			HttpPost httppost = new HttpPost(Constants.myPrebooking_url + "acceptRequestToPassenger?p_id="+encodeParam(pass_id)+"&d_id="+encodeParam(d_idd)
					+"&unique_id="+encodeParam(pbluniqueid)+"&amount="
					+encodeParam(mamount));
			
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response LateAcceptRequest :- ", "PrebookLate Res-"
						+originalResponse +" URL-"+Constants.myPrebooking_url
						+ "acceptRequestToPassenger?p_id="+pass_id+"&d_id="+d_idd
						+"&unique_id="+pbluniqueid+"&amount="
						+mamount);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Parsing runs even if the request failed; originalResponse is then "", the JSONObject
			// constructor throws, and status stays "", which leads to the error toast.
			try {
				JSONObject json = new JSONObject(originalResponse);
				JSONObject output = json.getJSONObject("response");
				status = output.optString("status");
				Log.v("Server Data Get", "jdoe accept" + output + status);
				
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (status.equalsIgnoreCase("1")) {
				
				// Restarting this same activity with myKey fetches the list again, so the accepted
				// row comes back with its new state.
				Intent intent = new Intent();
				intent.setClass(Prebooklist.this,
						Prebooklist.class);
				intent.putExtra("myShowValBack",myKey);
				startActivity(intent);
				finish();
				
			}else if (status.equalsIgnoreCase("0")) {
				// Status "0" shows a dialog whose dismissal also restarts this screen.
				ActionAfterDialog(getResources().getString(R.string.ridealreadybooked));
			}else if (status.equalsIgnoreCase("-3")) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}

		}
	}
	/**
	 * String.valueOf turns null into the text "null" before encoding; for example "12 5" becomes
	 * "12+5" and "a&b" becomes "a%26b".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Both the OK button and the back key dismiss the dialog and restart this activity with myKey,
	 * reloading the list.
	 */
	private void ActionAfterDialog(String Message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage(Message)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(Prebooklist.this,
											Prebooklist.class);
									intent.putExtra("myShowValBack",myKey);
									startActivity(intent);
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
					Intent intent = new Intent();
					intent.setClass(Prebooklist.this,
							Prebooklist.class);
					intent.putExtra("myShowValBack",myKey);
					startActivity(intent);
					finish();
				}
				// Returning true for every key consumes all key presses, so back never reaches the
				// dialog's default cancel handling.
				return true;
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Posts the driver's hire status, chosen from myClick, to Constants.my_url; the parsed status
	 * is only stored and logged, since there is no onPostExecute.
	 */
	class UpdateHireStatus extends AsyncTask<String, String, String> {
		String status, originalResponse;
		String d_id, hireStatus;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			d_id = midpass.getMyID(context);
			Log.v("Driver Id", d_id);
			if (myClick) {
				hireStatus = "1";
			}
			else {
				hireStatus = "0";
			}
			
			Log.d("status : ", hireStatus+" id "+d_id);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Constants.my_url
						+ "updateHireStatus?hire_status="
						+ hireStatus+ "&d_id="+d_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response checkMyStatus :- ", "" + originalResponse);

				JSONObject json = new JSONObject(originalResponse);
				JSONObject output = json.getJSONObject("response");
				status = output.optString("status");
				Log.v("Server Data Get", status);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	
}
