/*
 * Driver map screen that tracks the driver's position, reports it to a server over UDP and takes
 * one ride, current or pre-booked, through boarding, abandon and end of ride. onCreate settles a
 * mode key from the intent extra myShowVal and the two stored ride records (the PassangerData and
 * PREPassangerData preferences). It fills the matching panel and writes the ride back to
 * preferences, so a later myBack launch can rebuild it. The location client hands each fix to
 * mylocationlistener, which saves it in the map preferences and calls sendPosition. A 4-second
 * timer started by initUI reads those preferences back to redraw the driver marker, and while
 * myUdp is true also the passenger marker and the distance. Buttons start AsyncTasks that POST to
 * server endpoints, read response.status and then update fields, panels and stored records.
 */
package com.cyvavo.yotaxi.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.route.Routes;
import com.cyvavo.yotaxi.Constants;
import com.cyvavo.yotaxi.Lang_Font_Pref;
import com.cyvavo.yotaxi.PassangerProfile;
import com.cyvavo.yotaxi.PaymentReceived;
import com.cyvavo.yotaxi.PendingRequest;
import com.cyvavo.yotaxi.R;
import com.cyvavo.yotaxi.SaveIdPass;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;
import com.cyvavo.yotaxi.mychat.Chat_Activity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SlidingMenu; InitSlider, SliderClickevent and the overridden showAlert come from that
 * base class. Several fields are static so other screens and later instances see them: the
 * passenger pickup coordinates, myUdp, the latest instance and the location client.
 */
public class MainMapUDP extends SlidingMenu {

	LinearLayout pbottom, ptop;
	Button btnabandon, btnboarding, btnend;
	TextView theading, mmtxtheading1, tpdsu, tpob, tname, temail, tlocation,
			tdist, tcomment;
	ImageView abndimg, passimg, callimg, settingimg, mimgp_call, commnt_bttn_click,
			mimgchat;
	LinearLayout passdetail, commnt_layout;
	RelativeLayout pendofride, mheader;
	/**
	 * did is refreshed on the UDP worker thread before each send, modifiedSentence keeps the last
	 * UDP reply, and ltag is the language tag, set to "en" when no language is stored.
	 */
	String did, modifiedSentence, ltag;
	protected View view;
	/**
	 * Updates are asked for every 4000 ms but may arrive as often as every 16 ms. Each delivered
	 * fix starts a UDP send through sendPosition when the network is up, so these two values bound the
	 * send rate.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(4000).setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	boolean Onetime_Update_Flag = true;
	boolean passenger_flag_camera_animation = true;// for apply camera animation one time only during whole process
	/**
	 * Static, so other screens reach it. ToggleService disconnects and reconnects it when
	 * service is switched off and on, and onPause disconnects and drops it.
	 */
	public static LocationClient mLocationClient;
	private Marker m_current_marker;
	MarkerOptions mOpt = new MarkerOptions();
	MarkerOptions mOpt_current = new MarkerOptions();
	/**
	 * Last value handed to onLocationChanged, including a null one.
	 */
	Location location;
	/**
	 * lat and lon hold the newest fix at full double precision and are read by the UDP thread when
	 * it builds its message. pdlat and pdlong are parsed from aplat and aplong on timer ticks in
	 * the current-ride branch and feed the distance text. The pre-booking branch does not update
	 * them, so they keep their last values, 0 at first.
	 */
	double lat, lon, pdlat, pdlong;
	int panelWidth, panelWidth1;
	boolean isExpanded;
	LinearLayout.LayoutParams headerPanelParameters;
	FrameLayout.LayoutParams slidingPanelParameters;
	RelativeLayout headerPanel;
	LinearLayout slidingPanel;
	boolean isStop = false;
	/**
	 * Records each UDP send and each received reply with the time from currentDateTime and the
	 * coordinates that were sent.
	 */
	public ConnectionDAO connectionDAO;
	ImageLoader apimageloader;
	Thread thread;
	Timer refreshTimer;
	/**
	 * Created in initUI; sendPosition calls sleep on it for every fix.
	 */
	RefreshHandler mRedrawHandler;
	GoogleMap map;
	DisplayMetrics metrics;

	LinearLayout contentlay;
	String from_, to_;
	double valueResult, km;
	final int RESULT_CLOSE_ALL = 0;
	public ArrayList<Routes.Steps> step = null;
	Animation animationLeft;
	double d2r;
	
    /**
     * Current-ride pickup coordinates as text, taken from the intent in myPopup mode or from
     * PassangerData in myBack mode. The timer parses them and skips the marker when either one is
     * null, empty or the literal text "(null)".
     */
    public static String aplat,aplong;
    /**
     * While myUdp is true the timer also draws the passenger marker and updates the distance text.
     * The ride branches set it; the clearing paths and the end-of-ride click reset it.
     */
    public static boolean myUdp=false,mytoast=true,myClick;
    /**
     * Points at the most recently created instance; onCreate sets it and onBackPressed finishes
     * it.
     */
    public static Activity mainudpactivity = null;
	/**
	 * Decides what btnend does: true sends the boarding request and false ends the ride. A new
	 * request sets it to true, and in myBack mode it is restored from the stored boarding flag.
	 */
	boolean boarding_now = false;
	/**
	 * Appended as the last field of each UDP message. This class keeps its initial empty value, so
	 * the message ends with a comma.
	 */
	String City = "";
	boolean isGpsEnable = false;
	boolean isNetEnable = false;

	LocationManager locationManager;

	DatagramSocket clientSocket;
	InetAddress IPAddress;

	/**
	 * Stays 0 when the configured port is empty or does not parse, because the catch in onCreate
	 * swallows the NumberFormatException.
	 */
	int port;
	SaveIdPass midpass = new SaveIdPass();
	Context context = this;
	Lang_Font_Pref typeface;
	String myKey,response;
	/**
	 * Server name or address for the UDP messages; InetAddress.getByName resolves it again on each
	 * send.
	 */
	String host = "";
	byte[] sendData = new byte[1024];
	byte[] receiveData = new byte[1024];
	String isSelected = "nam";
	// ---For Pre Booking Value--//
	TextView prebookingtxtheading, prefrom, pretxtlocfrom, preto, pretxtlocto,
			pretxtdate, pretxttime, preptxtcomment_new, preptxtcomm_nt,
			preendofride_bttn_txt, pretxtavia, pretxtengage;
	LinearLayout pretooglebttn,prempassdetail,preendofride;
	RelativeLayout premlayoutendofride;
	/**
	 * Shared by the amount popup and both comment popups. Each opening replaces the reference, and
	 * ConfirmPayment dismisses whichever dialog it points to at that moment.
	 */
	Dialog amtdetail;
	PopupWindow detailView;
	/**
	 * Every task that shows progress creates a new dialog here in onPreExecute and dismisses the
	 * field in onPostExecute, so the field refers to the dialog of the task started last.
	 */
	ProgressDialog pDialog;
	/**
	 * ppassdata is the current-ride record (PassangerData), preppassdata is the pre-booking record
	 * (PREPassangerData), and mapPrefs holds the last fix as float lat and lon (map).
	 */
	SharedPreferences ppassdata,preppassdata,mapPrefs;
	SharedPreferences.Editor ed;
	// ---Prefrence Class variables--//
	String Pre_fname, Pre_lname, Pre_email, Pre_mobile, Pre_pick_date,
	Pre_pick_time, Pre_from, Pre_to, Pre_comment, Pre_pimage,
	Pre_rating, Pre_dropoff_lat,
	Pre_dropoff_lng, Pre_pb_id, Pre_pp_id, Pre_amount;
	/**
	 * Pre-booking pickup coordinates as text, from the intent or from PREPassangerData. The timer
	 * uses them instead of aplat and aplong when typeface.PreBackGetData returns a non-empty
	 * value.
	 */
	public static String Pre_pickup_lat,Pre_pickup_lng;
	LinearLayout pre_commnt_layout;
	ImageView pre_commnt_bttn_click;

	String[] lang = { "English", "Spanish" };
	
	private LinearLayout mbpressllinmap,mhpressllinmap,mepressllinmap,mppressllinmap,mmpressllinmap;
	double meter, dist, d_in_Mi;
	double dplatitd, dplongtid;
	protected LayoutInflater layoutInflater;
	protected LinearLayout pressllinmap;

	Integer meterInDec, kmInDec;
	ImageView dsetting,dmenu,servcie_bttn;
	TextView mtxtadd;
	RatingBar prrat;
	float prsetrat;
	/**
	 * Current-ride passenger fields. apmobile starts as an empty string because both call buttons
	 * test it with equals before dialing, and the rating arrives as text and is parsed into
	 * prsetrat.
	 */
	String apmobile = "",apid,apride_id,apfname,aplname,aprating,apimage,apemail,appoint,apdrop,apcomment,booking,type,booktype,ride_unique_id;
	String mamount, pick_date, pick_time, lvkey;
	TextView ptxtcomment_new, ptxtcomm_nt,servicetxton,servicetxtoff;
	LinearLayout serviceono_fftoogle;
	TextView servcie_txt;
	/**
	 * isOpen mirrors the service state and picks which confirmation text the service button
	 * offers. The constructor sets it to false, and onCreate overwrites it from the stored status.
	 */
	boolean isOpen,Service_flag=false;
	/**
	 * Stored service state, "on" or "off"; an empty stored value is read as "on".
	 */
	String stag="on";
	private boolean isSatingon=true;
	
	List<Marker> markers = new ArrayList<Marker>();  
	String myaddress = "";

	/**
	 * Set to "Curr" or "Pre" by CheckForPendingRequest and passed to PendingRequest as tab_type.
	 */
	String type_to_show;
	
	public MainMapUDP() {
		isOpen=false;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passenger_map_view);
        mainudpactivity = this;

		//--- Create Connection Data Base for Store Location Data
		connectionDAO = new ConnectionDAO(this);
		ppassdata = context.getSharedPreferences("PassangerData",Context.MODE_PRIVATE);
    	// Editor for the current-ride record; only the myPopup branch writes through it and
    	// commits.
    	SharedPreferences.Editor pPassdata = ppassdata.edit(); 
    	Log.e("","Device Token-"+GCMMessaging.getRegistrationId(this));
		
		typeface = new Lang_Font_Pref(this);
		//---Host and Port Config 
		try {
			// Host and port come from stored configuration. An exception from either lookup or
			// from parseInt is only logged, which leaves host empty or port at 0 if the failure
			// came before they were set.
			host = typeface.GetHostConfigParameter(this);
			String post_port = typeface.GetPortConfigParameter(this);
			
			// An empty port string is skipped rather than parsed, so port stays 0.
			if(!post_port.equalsIgnoreCase(""))
			{
				port= Integer.parseInt(post_port);
			}
		} catch (Exception e2) {
			Log.e("","Problem with Confing Parameter");
			e2.printStackTrace();
		}
		preppassdata = context.getSharedPreferences("PREPassangerData",Context.MODE_PRIVATE);
    	SharedPreferences.Editor PREpPassdata = preppassdata.edit();
    	apimageloader = new ImageLoader(this);

		SharedPreferences sh = getSharedPreferences(Constants.KEY, MODE_PRIVATE);
		Log.v("**********************", sh.getString(Constants.REGISTRATION_KEY, "")+"----------id -----"+new SaveIdPass().getMyID(MainMapUDP.this));

		mapPrefs = getSharedPreferences("map", MODE_PRIVATE);
		Log.v("Me", "nammmmmm");
		Intent intent = getIntent();
		// Mode requested by whoever started the screen. The equals calls below run on it unless a
		// stored ride has already replaced it with myBack, so in that case the extra must be
		// present.
		myKey = intent.getStringExtra("myShowVal");
		Log.v("val", "123456"+myKey);
		settingimg = (ImageView) findViewById(R.id.mimgsetting);
		// Must run before changeData, the pre-booking branches and the pre-booking listeners,
		// because all of them dereference the views it looks up.
		PreBookINITUI();
		// Without network the map and timer are not set up here. onResume calls initUI regardless,
		// so they still start once the screen is shown.
		if (typeface.isNetworkAvailable(context)) {
			initUI();
		} else {
			String msg = getResources().getString(R.string.network);
			showAlert(msg);
		}
		
		servcie_bttn=(ImageView)findViewById(R.id.servcie_bttn);
		
		passdetail = (LinearLayout) findViewById(R.id.mpassdetail);
		ptop = (LinearLayout) findViewById(R.id.mpassdetail);
		pbottom = (LinearLayout) findViewById(R.id.mabanboard);
		pendofride = (RelativeLayout) findViewById(R.id.mlayoutendofride);
		mheader=(RelativeLayout)findViewById(R.id.mheader);
		btnabandon = (Button) findViewById(R.id.mbtnaban);
		btnboarding = (Button) findViewById(R.id.mbtnboader);
		// Opens DatabaseTestingActivity and closes this screen.
		btnboarding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainMapUDP.this, DatabaseTestingActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		btnend = (Button)findViewById(R.id.mbtnendofride);
		theading = (TextView) findViewById(R.id.mmtxtheading);
		mmtxtheading1 = (TextView) findViewById(R.id.mmtxtheading1);
		tpdsu = (TextView) findViewById(R.id.mtxtpdsu);
		tpob = (TextView) findViewById(R.id.mtxtpob);
		tname = (TextView) findViewById(R.id.mtxtname);
		temail = (TextView) findViewById(R.id.mtxtemail);
		tlocation = (TextView) findViewById(R.id.mtxtlocation);
		tdist = (TextView) findViewById(R.id.mtxtkm);
		tcomment = (TextView) findViewById(R.id.mtxtcomments);
		mtxtadd = (TextView) findViewById(R.id.mtxtadd);
		 btnabandon.setTypeface(typeface.getFonts(context));
		 btnboarding.setTypeface(typeface.getFonts(context));
		 btnend.setTypeface(typeface.getFonts(context));
		 mtxtadd.setTypeface(typeface.getFonts(context));

		passimg = (ImageView) findViewById(R.id.mimgpess);
		callimg = (ImageView) findViewById(R.id.mimgpcall);
		abndimg = (ImageView) findViewById(R.id.mimgpabandon);
		mimgp_call = (ImageView) findViewById(R.id.mimgp_call);
		commnt_layout = (LinearLayout) findViewById(R.id.commnt_layout);
		commnt_bttn_click = (ImageView) findViewById(R.id.commnt_bttn_click);
		mimgchat = (ImageView) findViewById(R.id.mimgchat);

		prrat = (RatingBar) findViewById(R.id.mratingBar2);
		ptxtcomment_new = (TextView) findViewById(R.id.ptxtcomment_new);
		ptxtcomm_nt = (TextView) findViewById(R.id.ptxtcomm_nt);
 
		ptxtcomment_new.setTypeface(typeface.getFonts(this));
		ptxtcomm_nt.setTypeface(typeface.getFonts(this));
		
		theading.setTypeface(typeface.getFonts(context));
		mmtxtheading1.setTypeface(typeface.getFonts(context));
		tpdsu.setTypeface(typeface.getFonts(context));
		tpob.setTypeface(typeface.getFonts(context));
		tname.setTypeface(typeface.getFonts(context));
		temail.setTypeface(typeface.getFonts(context));
		tlocation.setTypeface(typeface.getFonts(context));
		tdist.setTypeface(typeface.getFonts(context));
		tcomment.setTypeface(typeface.getFonts(context));

		contentlay = (LinearLayout) findViewById(R.id.ll);
		
		preendofride=(LinearLayout)findViewById(R.id.preendofride);
		pretooglebttn=(LinearLayout)findViewById(R.id.pretooglebttn);
		// With no stored language the screen uses English.
		if(typeface.getMylang(context).equalsIgnoreCase(""))
		{
			ltag="en";
		}
		else
		{
			ltag=typeface.getMylang(context);
		}
		
		// Both branches do the same thing: apply the language, then reload every label through
		// changeData.
		if (ltag.equalsIgnoreCase("en")) {
			typeface.setLanguage(ltag,context);
			changeData();
		} else {
			typeface.setLanguage(ltag,context);
			changeData();
		}
		
		// Get Booking Activity Notification Data
		 
         if(ppassdata.getString("pdpid",null) != null  )
        	 {                  		// Set for Update UI on Push Passanger Data    
        		
        	 	// A stored ride outranks the intent. A current-ride passenger id in PassangerData,
        	 	// and failing that a pre-booking id in PREPassangerData, turns any requested mode
        	 	// into myBack. Example: if the screen is launched with myLogin while pdpid is
        	 	// still stored, it restores that ride instead of running the login branch, which
        	 	// would clear it. The remaining branches assign the value the key already has.
        	 	myKey="myBack";
        	 }
         else if(preppassdata.getString("Pre_pp_id",null) != null  )
         	 {                      // Set for Update UI on Push Pre Booking Passanger Data
         		myKey="myBack";
         	 }
        
		 else if(myKey.equals("myPopup"))
		 	{
			 	myKey = "myPopup";
		 	}
		 else if(myKey.equals("myLogin"))
			{
				myKey = "myLogin";
			}
		 
		 else if(myKey.equals("myprebook"))
			{
			 	 myKey="myprebook";
			}	

		
		// Runs after the mode key is final, so the slider receives the resolved key.
		InitSlider(myKey,this.settingimg, 8);

	
		
		// Pre-booking arrival: copy the booking from the intent into fields and into
		// PREPassangerData so a later myBack launch can rebuild it, show the pre-booking panel in
		// place of the current-ride headings, and hide the service button.
		if(myKey.equals("myprebook"))
		{
			servcie_bttn.setVisibility(View.INVISIBLE);
			Pre_fname = intent.getStringExtra("first_name");
			Pre_lname = intent.getStringExtra("last_name");
			Pre_email = intent.getStringExtra("email");
			Pre_mobile = intent.getStringExtra("mobile");
			Pre_pick_date = intent.getStringExtra("pick_date");
			Pre_pick_time = intent.getStringExtra("pick_time");
			Pre_from = intent.getStringExtra("from_location");
			Pre_to = intent.getStringExtra("to_location");
			Pre_comment = intent.getStringExtra("pcomment");
			Pre_pimage = intent.getStringExtra("passenger_image");
			Pre_rating = intent.getStringExtra("rating");
			Pre_pickup_lat = intent.getStringExtra("pickup_lat");
			Pre_pickup_lng = intent.getStringExtra("pickup_lng");
			Pre_dropoff_lat = intent.getStringExtra("dropoff_lat");
			Pre_dropoff_lng = intent.getStringExtra("dropoff_lng");
			Pre_pb_id = intent.getStringExtra("pb_id");
			Pre_pp_id = intent.getStringExtra("pp_id");
			Pre_amount = intent.getStringExtra("amount");
			
		//---Save Prebooking Data in Prefrence to Back Press
			
			PREpPassdata.putString("Pre_fname", Pre_fname);PREpPassdata.putString("Pre_lname", Pre_lname);
			PREpPassdata.putString("Pre_email", Pre_email);PREpPassdata.putString("Pre_mobile", Pre_mobile);
			PREpPassdata.putString("Pre_pick_date",Pre_pick_date);PREpPassdata.putString("Pre_pick_time", Pre_pick_time);
			PREpPassdata.putString("Pre_from",Pre_from);PREpPassdata.putString("Pre_to", Pre_to);
			PREpPassdata.putString("Pre_comment", Pre_comment);PREpPassdata.putString("Pre_pimage", Pre_pimage);
			PREpPassdata.putString("Pre_rating",Pre_rating);
			PREpPassdata.putString("Pre_pickup_lat",Pre_pickup_lat);PREpPassdata.putString("Pre_pickup_lng",Pre_pickup_lng );
			PREpPassdata.putString("Pre_dropoff_lat",Pre_dropoff_lat);PREpPassdata.putString("Pre_dropoff_lng", Pre_dropoff_lng);
			PREpPassdata.putString("Pre_pb_id", Pre_pb_id);PREpPassdata.putString("Pre_pp_id", Pre_pp_id);
			PREpPassdata.putString("Pre_amount", Pre_amount);
			PREpPassdata.commit();
			// Called right after the record is committed. Later, the timer and the myBack branch
			// take the pre-booking path whenever typeface.PreBackGetData is non-empty, and
			// PreBookingClear_PasssngerPrefrence removes the back key from the PreBack
			// preferences.
			typeface.PreBacksaveData("preback", context);
			
			
			prebookingtxtheading.setVisibility(View.VISIBLE);
			prempassdetail.setVisibility(View.VISIBLE);
			premlayoutendofride.setVisibility(View.VISIBLE);
			mmtxtheading1.setVisibility(View.GONE);
			theading.setVisibility(View.GONE);
			
			pretxtlocfrom.setText(Pre_from);
			pretxtlocto.setText(Pre_to);
			prefrom.setText(getResources().getString(R.string.from_row));
			preto.setText(getResources().getString(R.string.to_row));
			
			// The converted string is split on "-". The first part goes to the date view and the
			// second to the time view, so the result must contain a "-" or reading part 1 throws.
			String timelocal = Constants.ConvertToLocalTime(Pre_pick_time, Pre_pick_date);
			String final_local[] = timelocal.split("-");
			pretxtdate.setText(final_local[0]);
			pretxttime.setText(final_local[1]);
			
			// An empty comment hides the comment row; the comment must not be null at this point.
			if (Pre_comment.equalsIgnoreCase("")) {
				pre_commnt_layout.setVisibility(View.GONE);
			}
			preptxtcomment_new.setText(Pre_comment);
			// Turns on passenger marker drawing; the timer places the marker at Pre_pickup_lat and
			// Pre_pickup_lng.
			myUdp = true;
			typeface.all_class_finish();
			if (typeface.isNetworkAvailable(context)) 
			{
				
				// Sends hireDriver as soon as the booking opens. On success the toggle shows
				// engaged; otherwise the screen closes.
				new EngageDriver().execute();
			}
		}
		
		// New current-ride request: geocode the last stored fix, copy the passenger from the
		// intent into fields and into PassangerData, and show the boarding step. The record
		// written here makes the next launch resolve to myBack.
		if(myKey.equals("myPopup"))
		{
			servcie_bttn.setVisibility(View.INVISIBLE);
			Double la = 0.0 ;
			Double lo = 0.0 ;
			
		    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		    
		    try {
		       
		        // Reads the fix saved by onLocationChanged; if none has been saved, the float
		        // default 0 gives latitude and longitude 0.
		        la =  (double) getSharedPreferences("map", MODE_PRIVATE).getFloat("lat", 0);
		        lo =  (double) getSharedPreferences("map", MODE_PRIVATE).getFloat("lon", 0);
		             // An empty result makes get(0) throw IndexOutOfBoundsException, which is
		             // caught below and leaves myaddress empty. An IOException from the geocoder
		             // service is caught the same way.
		             List<Address> addresses = geocoder.getFromLocation(la, lo, 3);
		             myaddress = addresses.get(0).getAddressLine(1) + " ," + addresses.get(0).getAddressLine(2);
		             Log.v("adddd", "myadd"+addresses+", "+myaddress);
		    }
		    catch (IOException | IndexOutOfBoundsException e) {
		             e.printStackTrace();
		    }
			
			apfname = intent.getStringExtra("afname");
			aplname = intent.getStringExtra("alname");
			apemail = intent.getStringExtra("aemail");
			apmobile = intent.getStringExtra("amobile");
			aplat = intent.getStringExtra("alat");
			aplong = intent.getStringExtra("along");
			appoint = intent.getStringExtra("apoint");
			apdrop = intent.getStringExtra("adrop");
			apcomment = intent.getStringExtra("acomment");
			apid = intent.getStringExtra("apid");
			aprating = intent.getStringExtra("arating");
			apimage = intent.getStringExtra("aimage");
			apride_id = intent.getStringExtra("aride_id");
			booking = intent.getStringExtra("abooking");
			booktype = intent.getStringExtra("booktype");
			type = intent.getStringExtra("type");
			ride_unique_id=intent.getStringExtra("ride_unique_id");

			Log.v("Me", "nammmmmm123456789"+apfname+aplat+aplong);
			pPassdata.putString("pdfname",apfname ); pPassdata.putString("pdlname",aplname );
			pPassdata.putString("pdemail",apemail ); pPassdata.putString("pdmobile",apmobile );
			pPassdata.putString("pdlat",aplat ); pPassdata.putString("pdlonge",aplong );
			pPassdata.putString("pdpoint",appoint ); pPassdata.putString("pdcomment",apcomment );
			pPassdata.putString("pdpid",apid ); pPassdata.putString("pdrating",aprating );
			pPassdata.putString("pdimage",apimage ); pPassdata.putString("pride_id",apride_id );
			pPassdata.putString("pdbooking",booking ); pPassdata.putString("pddrop",apdrop );
			pPassdata.putString("booktype",booktype ); pPassdata.putString("type",type );
			pPassdata.putString("ride_unique_id",ride_unique_id );
			pPassdata.commit();
			
			// aprating must be numeric text: Float.parseFloat throws on null or non-numeric input,
			// and nothing here catches it. Example: "4.5" shows four and a half stars.
			prsetrat = Float.parseFloat(aprating);
			
			typeface.all_class_finish();
		     
			ptop.setVisibility(View.VISIBLE);
			mmtxtheading1.setVisibility(View.GONE);
				theading.setVisibility(View.VISIBLE);

			// This branch starts the ride at the boarding step regardless of any boarding flag
			// stored earlier, and it overrides the label changeData set.
			boarding_now=true;
			btnend.setText(getResources().getString(R.string.boardingnow));
			
			pendofride.setVisibility(View.VISIBLE);
			if (apcomment.equalsIgnoreCase("")) {
				commnt_layout.setVisibility(View.GONE);
			}
			ptxtcomment_new.setText(apcomment);
			
			apimageloader.DisplayImage(apimage,
					passimg,false);
			tname.setText(apfname + " " + aplname);
			to_=getResources().getString(R.string.to_row);
			// Html.fromHtml renders the label in dark grey and the address in a lighter grey
			// within one view.
			tlocation.setText(Html.fromHtml("<font color=\"#2f2e2e\">"+to_+"</font> <font color=\"#636363\">"+apdrop+"</font>"));
			temail.setText(apemail);
			tcomment.setText(apcomment);
			prrat.setRating(prsetrat);
			from_=getResources().getString(R.string.from_row);
			mtxtadd.setText(Html.fromHtml("<font color=\"#2f2e2e\">"+from_+"</font> <font color=\"#636363\">"+appoint+"</font>"));
			myUdp = true;
			
			// ---set Preferences Activity --//
			
			SharedPreferences mrsaveride = context
					.getSharedPreferences("SaveRide", Context.MODE_PRIVATE);
			// Clears myendride in SaveRide when a new ride starts; the login branch and the
			// clearing paths remove it too.
			mrsaveride.edit().remove("myendride").commit();
		}
		
		// Login: remove any current-ride record key by key, hide the passenger panel, show the
		// service button and ask the server for pending requests.
		if(myKey.equals("myLogin"))
		{
			Log.v("Me", "myadd");
			servcie_bttn.setVisibility(View.VISIBLE);
			SharedPreferences pdprefs = context
					.getSharedPreferences("PassangerData", Context.MODE_PRIVATE);
				// Each key is removed with its own editor and commit, which means one synchronous
				// write per key.
				pdprefs.edit().remove("pdfname").commit();
				pdprefs.edit().remove("pdlname").commit();
				pdprefs.edit().remove("pdemail").commit();
				pdprefs.edit().remove("pdmobile").commit();
				pdprefs.edit().remove("pdlat").commit();
				pdprefs.edit().remove("pdlonge").commit();
				pdprefs.edit().remove("pdpoint").commit();
				pdprefs.edit().remove("pdcomment").commit();
				pdprefs.edit().remove("pdrating").commit();
				pdprefs.edit().remove("pdimage").commit();
				pdprefs.edit().remove("pdpid").commit();
				pdprefs.edit().remove("pride_id").commit();
				pdprefs.edit().remove("pdbooking").commit();
				pdprefs.edit().remove("pddrop").commit();
				pdprefs.edit().remove("type").commit();
				pdprefs.edit().remove("ride_unique_id").commit();
				pdprefs.edit().remove("booktype").commit();

			// Stops the timer from drawing a passenger marker.
			myUdp = false;
			ptop.setVisibility(View.GONE);
			mmtxtheading1.setVisibility(View.VISIBLE);
			theading.setVisibility(View.GONE);

			pendofride.setVisibility(View.GONE);
			// ---set Preferences Activity --//
			SharedPreferences mrsaveride = context
					.getSharedPreferences("SaveRide", Context.MODE_PRIVATE);
			mrsaveride.edit().remove("myendride").commit();
			 if(typeface.isNetworkAvailable(context)){
					
					// Skipped without network; if the server reports a pending request, show_alert
					// is raised.
					new CheckForPendingRequest().execute();
				}
			
		}

		// Return to a running ride: typeface.PreBackGetData decides whether the pre-booking record
		// or the current-ride record is restored.
		if(myKey.equals("myBack"))
		{
			servcie_bttn.setVisibility(View.INVISIBLE);
			
			// An empty value means no pre-booking is active, so the current ride is rebuilt from
			// PassangerData.
			if(typeface.PreBackGetData(context).equalsIgnoreCase(""))
			{
				Double la = 0.0 ;
				Double lo = 0.0 ;
				
			    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
			    
			    try {
			       
			        la =  (double) getSharedPreferences("map", MODE_PRIVATE).getFloat("lat", 0);
			        lo =  (double) getSharedPreferences("map", MODE_PRIVATE).getFloat("lon", 0);
			             List<Address> addresses = geocoder.getFromLocation(la, lo, 3);
			             myaddress = addresses.get(0).getAddressLine(1) + " " + addresses.get(0).getAddressLine(2);
			             Log.v("adddd", "myadd"+addresses+", "+myaddress);
			    }
			    catch (IOException | IndexOutOfBoundsException e) {
			             e.printStackTrace();
			    }
			    // Keys missing from the record come back as null; aprating and apcomment are
			    // dereferenced below and must be present.
			    apfname = ppassdata.getString("pdfname",null);
				aplname = ppassdata.getString("pdlname",null);
				apemail = ppassdata.getString("pdemail",null);
				apmobile = ppassdata.getString("pdmobile",null);
				aplat = ppassdata.getString("pdlat",null);
				aplong = ppassdata.getString("pdlonge",null);
				appoint = ppassdata.getString("pdpoint",null);
				apcomment = ppassdata.getString("pdcomment",null);
				apid = ppassdata.getString("pdpid",null);
				aprating = ppassdata.getString("pdrating",null);
				apimage = ppassdata.getString("pdimage",null);
				apride_id = ppassdata.getString("pride_id",null);
				booking = ppassdata.getString("pdbooking",null);
				apdrop = ppassdata.getString("pddrop",null);
				booktype = ppassdata.getString("booktype",null);
				type = ppassdata.getString("type",null);
				ride_unique_id=ppassdata.getString("ride_unique_id",null);
		
				prsetrat = Float.parseFloat(aprating);
				ptop.setVisibility(View.VISIBLE);
				mmtxtheading1.setVisibility(View.GONE);
					theading.setVisibility(View.VISIBLE);
				if (apcomment.equalsIgnoreCase("")) {
					commnt_layout.setVisibility(View.GONE);
				}
			apimageloader.DisplayImage(apimage,
				passimg,false);
					tname.setText(apfname + " " + aplname);
			temail.setText(apemail);
			tcomment.setText(apcomment);
			prrat.setRating(prsetrat);
			from_=getResources().getString(R.string.from_row);
			to_=getResources().getString(R.string.to_row);
			tlocation.setText(Html.fromHtml("<font color=\"#2f2e2e\">"+to_+"</font> <font color=\"#636363\">"+apdrop+"</font>"));
			mtxtadd.setText(Html.fromHtml("<font color=\"#2f2e2e\">"+from_+"</font> <font color=\"#636363\">"+appoint+"</font>"));
			
			// The click on the boarding button saves the boarding flag as "1". With "1" the
			// passenger is treated as on board: the button becomes end of ride and abandon is
			// hidden. Any other value keeps the boarding step.
			String ch=typeface.GetBoardingNow(context);
	
			if(ch.equalsIgnoreCase("1"))
			{
				boarding_now = false;
				btnend.setText(getResources().getString(R.string.endofride));
				pendofride.setVisibility(View.VISIBLE);
				abndimg.setVisibility(View.GONE);
			}
			else
			{
				boarding_now=true;
				btnend.setText(getResources().getString(R.string.boardingnow));
				pendofride.setVisibility(View.VISIBLE);
			}
				
			ptxtcomment_new.setText(apcomment);
				
				myUdp = true;
				// When the stored end-ride value is "ride", the end-of-ride panel stays visible
				// and abandon is hidden.
				String str=typeface.getEndRide(context);
				
				if(str.equalsIgnoreCase("ride"))
				{
					typeface.all_class_finish();
					pendofride.setVisibility(View.VISIBLE);
					abndimg.setVisibility(View.GONE);
					
				}
			}
			else
			{
				// Pre-booking restore: sets the same fields and views as the myprebook branch,
				// read from PREPassangerData instead of the intent, then sends another hireDriver
				// request.
				Pre_fname = preppassdata.getString("Pre_fname",null);
				Pre_lname = preppassdata.getString("Pre_lname",null);
				Pre_email = preppassdata.getString("Pre_email",null);
				Pre_mobile = preppassdata.getString("Pre_mobile",null);
				Pre_pick_date = preppassdata.getString("Pre_pick_date",null);
				Pre_pick_time = preppassdata.getString("Pre_pick_time",null);
				Pre_from = preppassdata.getString("Pre_from",null);
				Pre_to = preppassdata.getString("Pre_to",null);
				Pre_comment = preppassdata.getString("Pre_comment",null);
				Pre_pimage = preppassdata.getString("Pre_pimage",null);
				Pre_rating = preppassdata.getString("Pre_rating",null);
				Pre_pickup_lat = preppassdata.getString("Pre_pickup_lat",null);
				Pre_pickup_lng = preppassdata.getString("Pre_pickup_lng",null);
				Pre_dropoff_lat = preppassdata.getString("Pre_dropoff_lat",null);
				Pre_dropoff_lng = preppassdata.getString("Pre_dropoff_lng",null);
				Pre_pb_id = preppassdata.getString("Pre_pb_id",null);
				Pre_pp_id = preppassdata.getString("Pre_pp_id",null);
				Pre_amount = preppassdata.getString("Pre_amount",null);
				
				
				prebookingtxtheading.setVisibility(View.VISIBLE);
				prempassdetail.setVisibility(View.VISIBLE);
				premlayoutendofride.setVisibility(View.VISIBLE);
				mmtxtheading1.setVisibility(View.GONE);
				theading.setVisibility(View.GONE);
				
				pretxtlocfrom.setText(Pre_from);
				pretxtlocto.setText(Pre_to);
				prefrom.setText(getResources().getString(R.string.from_row));
				preto.setText(getResources().getString(R.string.to_row));
				
				String timelocal = Constants.ConvertToLocalTime(Pre_pick_time, Pre_pick_date);
				String final_local[] = timelocal.split("-");
				pretxtdate.setText(final_local[0]);
				pretxttime.setText(final_local[1]);
				
				if (Pre_comment.equalsIgnoreCase("")) {
					pre_commnt_layout.setVisibility(View.GONE);
				}
				preptxtcomment_new.setText(Pre_comment);
				myUdp = true;
				typeface.all_class_finish();
				if (typeface.isNetworkAvailable(context)) 
				{
				
					new EngageDriver().execute();
				}
				
			}
		}
		
		// Abandon asks the server to cancel the current request; without network only an alert is
		// shown.
		abndimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (typeface.isNetworkAvailable(context)) {
					new abandonJobClass().execute();
			
				} else {
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}
			}
		});
		// calling
		

		mimgp_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No call is placed for an empty number. ACTION_CALL dials directly and needs the
				// CALL_PHONE permission.
				if (!apmobile.equals("")) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent
							.setData(Uri.parse("tel:" + apmobile));
					startActivity(callIntent);

				}
			}
		});

		// comment popup
		commnt_bttn_click.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show_Comment_Popup(v);
			}
		});

		// Passes the current mode key as myShowValBack and the passenger id to the chat screen,
		// then finishes this screen.
		mimgchat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent chatintent = new Intent(MainMapUDP.this,
						Chat_Activity.class);
				chatintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				chatintent.putExtra("myShowValBack",myKey);
				chatintent.putExtra("pass_id", apid);
				chatintent.putExtra("myType", "booking");
				startActivity(chatintent);
				finish();
			}
		});

		
		// Opens the passenger profile with the passenger id and the current mode key, then
		// finishes this screen.
		passdetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainMapUDP.this,PassangerProfile.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("pass_id", apid);
				i.putExtra("myShowValBack",myKey);
				startActivity(i);
				finish();
			}
		});

		// setting_
		settingimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				SliderClickevent(myKey);
			}
		});

		// One button serves two steps. While boarding_now is true, it saves boarding flag "1" and
		// sends boardingNow. After boarding it clears the flag, stops passenger drawing and sends
		// the end-of-ride request. The flag is saved before the server answers.
		btnend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (typeface.isNetworkAvailable(context)) {

					if (boarding_now) {
						typeface.SaveBoardingNow("1", context);
						new boardingNow().execute();

					} else {
						typeface.SaveBoardingNow("", context);
						myUdp = false;

						new Endofridebydriver().execute();

					}
				} else {
					final String network = getResources().getString(
							R.string.network);
					showAlert(network);
				}

			}
		});
		
		
		callimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!apmobile.equalsIgnoreCase("")) {
					String number = "tel:" + apmobile;
					Intent callIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse(number));
					startActivity(callIntent);

				}
			}
		});



		// Pre-booking end: clear the map, then ask for the fare in the amount popup, which sends
		// the end-of-ride request.
		preendofride.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				map.clear();
				showAmtPopup(v);
			}
		});
		
		// The two halves of the pre-booking toggle: available sends freeDriver and engaged sends
		// hireDriver. A success repaints the toggle.
		pretxtavia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (typeface.isNetworkAvailable(context)) {
					new FreeDriver_Avialable().execute();
				} else {
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}
				
			}
		});
		pretxtengage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (typeface.isNetworkAvailable(context)) {
					new EngageDriver().execute();
				} else {
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}
				
			}
		});

		pre_commnt_bttn_click.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Pre_show_Comment_Popup(v);
			}
		});
		

		// An empty stored status counts as on, the same reading ToggleService uses.
		if(typeface.getMyStatus(this).equalsIgnoreCase(""))
		{
			stag="on";
		}
		else
		{
			stag=typeface.getMyStatus(this);
		}
		
		// Brings isOpen and the service icon in line with the stored status.
		if(stag.equalsIgnoreCase("on"))	
		{
			 isOpen = true;
			servcie_bttn.setBackgroundResource(R.drawable.new_on_icon);
		}
		else
		{
			 isOpen = false;
			servcie_bttn.setBackgroundResource(R.drawable.new_off_icon);
		}

		// Asks for confirmation first. The dialog text offers the opposite of the current state,
		// and ToggleService performs the switch.
		servcie_bttn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (isOpen) {
					showAlertForService(getResources().getString(R.string.off_txt));

				} else {
					showAlertForService(getResources().getString(R.string.on_txt));

				}
				

			}
		});
		
		
		
		
	}
	
	/**
	 * super finishes this instance. mainudpactivity holds the latest instance created, and that
	 * one is finished too when it is a different instance.
	 */
	public void onBackPressed() {
		
		super.onBackPressed();
		mainudpactivity.finish();
	};

	/**
	 * Builds the map reference, the redraw timer, the refresh handler and the location listener,
	 * then connects the client unless the service is off. onCreate, when there is network, and
	 * onResume both call it, so on first launch it runs twice.
	 */
	private void initUI() {

		try {
			// Loading map

			SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mpmap_view);

			// Map from the fragment declared in the layout; the timer ticks dereference it.
			map = mySupportMapFragment.getMap();

			
			// The timer fires at once and then every 4000 ms. Map calls must run on the main
			// thread, so each tick posts its work through runOnUiThread. A timer from an earlier
			// call is cancelled first, and onPause cancels the last one.
			if (refreshTimer != null)
				refreshTimer.cancel();
			refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
			        
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							// Reads the saved fix from preferences rather than from lat and lon,
							// so a fix saved by an earlier instance is drawn before this instance
							// receives its own.
							Double la = 0.0 ,lo = 0.0;
							 la =  (double) getSharedPreferences("map", MODE_PRIVATE).getFloat("lat", 0);
						     lo =  (double) getSharedPreferences("map", MODE_PRIVATE).getFloat("lon", 0);	
						  
						     // A latitude of exactly 0 is treated as no saved fix. In that case
						     // the map is not cleared and no driver marker is drawn.
						     if(!(la==0))
							 {
								// Clearing removes every marker, so each tick re-adds both markers
								// at their current positions instead of moving them.
								map.clear();
									m_current_marker = map.addMarker(new MarkerOptions()
										.position(new LatLng(la, lo))
										.title(getResources().getString(R.string.map_driver))
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.driver_mark)));
									
									// Zooms to level 18 on the driver only on the first tick that
									// has a fix.
									if (Onetime_Update_Flag) {
										map.animateCamera(CameraUpdateFactory.newLatLngZoom(
												new LatLng(la, lo), 18));
										Onetime_Update_Flag = false;
									}	
							 }
							
					      if (myUdp) {
								Marker m_pass = null;
													
									// An empty PreBackGetData means a current ride, and the
									// passenger marker comes from aplat and aplong; otherwise it
									// comes from the pre-booking pickup.
									if(typeface.PreBackGetData(context).equalsIgnoreCase(""))
									{
										// Keeps null, empty text and the literal "(null)" away
										// from parseDouble.
										if ( aplat!= null && aplong != null && !aplat.equalsIgnoreCase("(null)") && !aplong.equalsIgnoreCase("(null)") && !aplat.equalsIgnoreCase("") && ! aplong.equalsIgnoreCase(""))
										{
												if (passenger_flag_camera_animation) {
													map.animateCamera(CameraUpdateFactory.newLatLngZoom(
															new LatLng(Double.parseDouble(aplat),Double.parseDouble( aplong)),18));
												 	passenger_flag_camera_animation = false; 
												}
												
											 pdlat=Double.parseDouble(aplat);
											 pdlong=Double.parseDouble( aplong);
											 m_pass=map.addMarker(new MarkerOptions()
											.position(
													new LatLng(Double.parseDouble(aplat),
													Double.parseDouble( aplong)))
											.title(getResources().getString(R.string.map_passenger))
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.passanger_mark)));
															
										}
							
									}
									else
									{
										if ( Pre_pickup_lat!= null && Pre_pickup_lng != null && !Pre_pickup_lat.equalsIgnoreCase("(null)") && !Pre_pickup_lng.equalsIgnoreCase("(null)") && !Pre_pickup_lat.equalsIgnoreCase("") && ! Pre_pickup_lng.equalsIgnoreCase(""))
										{
												if (passenger_flag_camera_animation) {
													map.animateCamera(CameraUpdateFactory.newLatLngZoom(
															new LatLng(Double.parseDouble(Pre_pickup_lat),Double.parseDouble( Pre_pickup_lng)),18));
												 	passenger_flag_camera_animation = false; 
												}// for apply animation one time only
							
											 m_pass=map.addMarker(new MarkerOptions()
											.position(
													new LatLng(Double.parseDouble(Pre_pickup_lat),
													Double.parseDouble( Pre_pickup_lng)))
											.title(getResources().getString(R.string.map_passenger))
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.passanger_mark)));
															
										}
							
									}
								
								// m_pass stays null when the coordinates fail the guard, and then
								// nothing is added to the list.
								if (m_pass!=null) {
									markers.add(m_pass);
								}	
							

								// distanceBetween returns an int from the driver to pdlat and
								// pdlong. Above 1000, it is shown divided by 1000 with the
								// dist_type label, using integer division: 2750 shows 2 and 1999
								// shows 1. Exactly 1000 is not above the threshold, so it shows as
								// 1000 with the meter label.
								int x = typeface.distanceBetween(la, lo,pdlat, pdlong);
								
								if (x > 1000) {
									x = (x / 1000);
									tdist.setText(x
										+ " "
										+ getResources().getString(
												R.string.dist_type));
								} else {
									tdist.setText(x
											+ " "
											+ getResources().getString(
													R.string.dist_type_meter));
								}
							}
						
						}
					});
				}
				
			}, 0, 4000); 
		} catch (Exception e) {
			e.printStackTrace();
		
		}

		// sendPosition uses this handler, and location updates start only after the connect below,
		// so the handler exists before the first fix arrives.
		mRedrawHandler = new RefreshHandler();
		

		// Location listener that also serves as the location client callbacks
		ml = new mylocationlistener(context);

		// The listener built just above has stored itself in mlcon. A client created now takes it
		// as its callbacks, while a client left over from an earlier call keeps its own listener
		// until onPause drops it.
		setUpLocationClientIfNeeded();
		// A stored status of off keeps the client disconnected, which means no fixes and no UDP
		// messages.
		if (!typeface.getMyStatus(this).equalsIgnoreCase("off"))
			mLocationClient.connect();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initUI already creates and connects the client; the calls that follow find the client
		// present and call connect on it again.
		initUI();
		
        setUpLocationClientIfNeeded();
		if (!typeface.getMyStatus(this).equalsIgnoreCase("off"))
			mLocationClient.connect();
		
	     // Registered while the screen is visible; onPause sets it back to null, and onStart
	     // registers it again.
	     ActiveMessageHandler.instance().setActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStart and onResume follow onRestart, so initUI runs again from onResume as well.
		initUI();

		ActiveMessageHandler.instance().setActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActiveMessageHandler.instance().setActivity(null);
		if (refreshTimer != null)
			refreshTimer.cancel();
		// Stops location updates while the screen is hidden. The static client is set to null so
		// the next setUpLocationClientIfNeeded builds a new one bound to the listener of the
		// resuming instance.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
			mLocationClient = null;
		}
	}

	void setUpLocationClientIfNeeded() {
		// The client is created again after each pause, which drops it, with the listener of
		// the activity that resumes.
		if (mLocationClient == null)
			mLocationClient = new LocationClient(getApplicationContext(), mlcon,mlcon);

	}

	private mylocationlistener ml;
	private mylocationlistener mlcon;

	/**
	 * Receives fixes and the client's connection callbacks. Only the Play services
	 * LocationListener side is registered, in onConnected; the android.location provider callbacks
	 * are empty.
	 */
	private class mylocationlistener implements LocationListener,
			GooglePlayServicesClient.ConnectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener,
			com.google.android.gms.location.LocationListener {

		

		/**
		 * The context argument is not kept. The constructor only publishes this instance as mlcon,
		 * the callbacks given to the next client.
		 */
		public mylocationlistener(Context context) {
			mlcon = this;
		}

		@Override
		public void onLocationChanged(Location location) {
			
			if (location != null) {
                MainMapUDP.this.location = location;
	
                lat = location.getLatitude();
                lon = location.getLongitude();
                
                // Saves the fix as floats, which keep about seven significant digits. The timer
                // and the geocoder read this rounded copy, while sendPosition sends the double
                // fields.
                ed = mapPrefs.edit();
				ed.putFloat("lat",(float) lat);
				ed.putFloat("lon",(float) lon);
				ed.commit();

            	Double la = 0.0 ,lo = 0.0;
            	la =  (double) getSharedPreferences("map", MODE_PRIVATE).getFloat("lat", 0);
			    lo =  (double) getSharedPreferences("map", MODE_PRIVATE).getFloat("lon", 0);	
			    Log.v("My latlong", "latitutde "+lat+"longitude "+lon);
			
                // No UDP send without network, but the fix is still saved above.
                if(typeface.isNetworkAvailable(context))
                {
                	sendPosition();
                }
			}
			// Runs for null values too, so location can become null.
			MainMapUDP.this.location = location;
		}

		@Override
		public void onConnectionFailed(ConnectionResult arg0) {

		}

		@Override
		public void onConnected(Bundle arg0) {
			// Updates start only once the client is connected, and they stop when onPause or
			// ToggleService disconnects it.
			mLocationClient.requestLocationUpdates(REQUEST, this); // LocationListener
		}

		@Override
		public void onDisconnected() {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	/**
	 * Each fix starts its own short-lived thread with its own socket, which sends one datagram and
	 * waits for one reply.
	 */
	void sendPosition() {
		// Replaces any pending message 0 with one due in 5000 ms; handleMessage does nothing with
		// it.
		mRedrawHandler.sleep(5000);
		// Send the driver position over UDP
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DatagramSocket clientSocket = null;
				try {
					// The driver id is read on the worker thread and kept in the did field.
					did = midpass.getMyID(MainMapUDP.this);
					clientSocket = new DatagramSocket();
					// A timeout makes receive throw SocketTimeoutException; the catch logs it and
					// finally closes the socket.
					clientSocket.setSoTimeout(5000);
					InetAddress IPAddress = InetAddress.getByName(host);
					// 65507 bytes is the largest UDP payload over IPv4, so any reply fits.
					byte[] receiveData = new byte[65507];
					// Comma-separated message built from the fields at send time. Example: id 42
					// at 12.9716, 77.5946 gives driver,42,12.9716,77.5946, with the empty City
					// field last.
					String sentence = "driver,"+did+","
							+ lat + "," + lon +","+City;
					byte[] sendData = sentence.getBytes();
					DatagramPacket sendPacket = new DatagramPacket(sendData,
							sendData.length, IPAddress, port);
					clientSocket.send(sendPacket);
					// Written only after send returns without error.
					connectionDAO.inserSendingData(currentDateTime(), "" + lat, "" + lon);
					DatagramPacket receivePacket = new DatagramPacket(
							receiveData, receiveData.length);
					// receive blocks this worker thread until a reply datagram arrives or 5 s pass.
					// That is why the send and receive run on a new thread and not on the main
					// thread.
					clientSocket.receive(receivePacket);
					modifiedSentence = new String(receivePacket.getData());
					// Written only after a reply arrives, so a send that times out leaves a sent
					// row with no matching received row.
					connectionDAO.inserReceivedData(currentDateTime(), "" + lat, "" + lon);
					System.out.println("UDP DATA FROM SERVER:" + modifiedSentence);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (clientSocket != null)
						clientSocket.close();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Moves the marker in a straight line over 500 ms, in frames posted 16 ms apart. Example: 250
	 * ms in, t is 0.5 and the marker sits halfway between start and target.
	 */
	public void animateMarker(final Marker marker, final LatLng toPosition,
			final boolean hideMarker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = map.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		// The start point goes to screen pixels and back, so it is the marker position rounded to
		// the nearest pixel.
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 500;

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * toPosition.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));

				// After the last frame the marker is hidden or shown, as hideMarker asks.
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else {
					if (hideMarker) {
						marker.setVisible(false);
					} else {
						marker.setVisible(true);
					}
				}
			}
		});
	}

	
	/**
	 * Returns the current time as hour, minute and second joined by " : ", without zero padding
	 * and without the date. Example: 09:05:03 gives "9 : 5 : 3".
	 */
	private String currentDateTime() {
//	get current date time with Calendar()
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();

		System.out.println("time => " + dateFormat.format(cal.getTime()));
		// Part 0 is the date and part 1 the time; only the time is used.
		String[] s = dateFormat.format(cal.getTime()).split(" ");

		for (int i = 0; i < s.length; i++) {
			System.out.println("date  => " + s[i]);
		}
		int hour_sys = Integer.parseInt(s[1].split(":")[0]);
		int min_sys = Integer.parseInt(s[1].split(":")[1]);
		int second_sys = Integer.parseInt(s[1].split(":")[2]);
		return hour_sys + " : " + min_sys + " : " + second_sys;
	}
	
	/**
	 * Fare dialog for ending a pre-booked ride, pre-filled with Pre_amount. Sending writes the
	 * edited amount back to Pre_amount before PreBookingEndofridebydriver reads it.
	 */
	public void showAmtPopup(View v) {
		View viewpopup = LayoutInflater.from(this).inflate(
				R.layout.amount_popup, null);
		amtdetail = new Dialog(MainMapUDP.this);
		amtdetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		amtdetail.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		amtdetail.getWindow().setGravity(Gravity.CENTER);
		amtdetail.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		amtdetail.setContentView(viewpopup);
		TextView amttxtamt = (TextView) viewpopup.findViewById(R.id.amttxtamt);
		TextView amttxtsign = (TextView) viewpopup
				.findViewById(R.id.amttxtsign);

		final EditText amttxtdigit = (EditText) viewpopup
				.findViewById(R.id.amttxtdigit);
		final LinearLayout amtbtncash = (LinearLayout) viewpopup
				.findViewById(R.id.amtbtncash);
		TextView amttxtcash = (TextView) viewpopup
				.findViewById(R.id.amttxtcash);

		amttxtdigit.setText(Pre_amount);
		
		amttxtamt.setText(getResources().getString(R.string.amount_txt));
		amttxtcash.setText(getResources().getString(R.string.send));

		ImageButton closeClickpop = (ImageButton) viewpopup
				.findViewById(R.id.closeClickpop);
		closeClickpop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				amtdetail.dismiss();

			}
		});
		amttxtamt.setTypeface(typeface.getFonts(context));
		amttxtsign.setTypeface(typeface.getFonts(context));
		amttxtdigit.setTypeface(typeface.getFonts(context));
		amttxtcash.setTypeface(typeface.getFonts(context));
		// Currency symbol from the SIM country
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode;
		try {
			
			// Currency symbol for the SIM's country. An empty or unknown country code makes
			// Currency.getInstance throw; the catch logs it and the sign keeps its layout text.
			countryCode = tm.getSimCountryIso().toUpperCase();
			Locale lsign = new Locale("", countryCode);
			amttxtsign.setText(Currency.getInstance(lsign).getSymbol());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cash Calls----//
		amtbtncash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Pre_amount=amttxtdigit.getText().toString().trim();
				// For an empty amount, show an alert, return focus to the field and leave the
				// button usable.
				if(Pre_amount.equalsIgnoreCase(""))
				{
					String msg=getResources().getString(R.string.enteramt);
					showAlert(msg);
					amttxtdigit.requestFocus();
					amtbtncash.setClickable(true);
				}
				else
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(amtbtncash.getWindowToken(), 0);
					MainMapUDP.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					// Disabled before the dialog closes, so a second tap cannot send the
					// end-of-ride request twice.
					amtbtncash.setClickable(false);
					amtdetail.dismiss();
					if (typeface.isNetworkAvailable(context)) {
					
							new PreBookingEndofridebydriver().execute();
						
					} else {
						String msg = getResources()
								.getString(R.string.network);
						showAlert(msg);
					}
				}
			}
		});

		amtdetail.show();
	}
	
	
	@Override
	public void showAlert(String msg) {
		// Single OK button that only cancels the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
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
	 * Holds at most one pending message with what 0, which it ignores.
	 */
	private class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
		}

		public void sleep(long delayMillis) {
			// removeMessages runs first, so calls made more often than every 5000 ms keep pushing
			// the one message back.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	
	// ---Abandon job ---//

	/**
	 * Background Async Task to abandon the current request
	 * */
	class abandonJobClass extends AsyncTask<String, String, String> {

		String originalResponse;
		/**
		 * Starts empty, so a failed request or an unparsable reply takes the failure branch.
		 */
		String status_ = "";
		String d_id;
		String hireStatus;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainMapUDP.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * POSTs AbandonNotificationToPassenger with the passenger id, ride id and booking value.
		 * Any exception, JSON errors included, is only logged and leaves status_ empty.
		 */
		protected String doInBackground(String... args) {

			try {

				// Building Parameters
				HttpClient httpclient = new DefaultHttpClient();
				final HttpPost httppost = new HttpPost(Constants.my_url
						+ "AbandonNotificationToPassenger?p_id=" + apid
						+ "&ride_id="+ride_unique_id+"&tp="+booking);

				Log.v("url",
						"URL888" + Constants.my_url
								+ "AbandonNotificationToPassenger?p_id="
								+ apid + "&ride_id="+ride_unique_id+"&tp="+booking);
				HttpResponse response = httpclient.execute(httppost);

				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);
				JSONObject result = new JSONObject(originalResponse);

				JSONObject output = result.getJSONObject("response");

				status_ = output.optString("status");
				Log.v("Server Data Get", "Status" + status_);
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Status "1": clear the current-ride record, return to the login panel with the
			// service button showing, and show the abandon message.
			if (status_.equalsIgnoreCase("1")) {
				Log.v("nam", "aaaaaaaabc");
				SharedPreferences pdprefs = context
						.getSharedPreferences("PassangerData", Context.MODE_PRIVATE);
				pdprefs.edit().remove("pdfname").commit();
				pdprefs.edit().remove("pdlname").commit();
				pdprefs.edit().remove("pdemail").commit();
				pdprefs.edit().remove("pdmobile").commit();
				pdprefs.edit().remove("pdlat").commit();
				pdprefs.edit().remove("pdlonge").commit();
				pdprefs.edit().remove("pdpoint").commit();
				pdprefs.edit().remove("pdcomment").commit();
				pdprefs.edit().remove("pdrating").commit();
				pdprefs.edit().remove("pdimage").commit();
				pdprefs.edit().remove("pdpid").commit();
				pdprefs.edit().remove("pride_id").commit();
				pdprefs.edit().remove("pdbooking").commit();
				pdprefs.edit().remove("pddrop").commit();
				pdprefs.edit().remove("booktype").commit();
				pdprefs.edit().remove("type").commit();
				pdprefs.edit().remove("ride_unique_id").commit();

				myUdp = false;
				myKey="myLogin";
				servcie_bttn.setVisibility(View.VISIBLE);
				ptop.setVisibility(View.GONE);
				mmtxtheading1.setVisibility(View.VISIBLE);
				theading.setVisibility(View.GONE);

				pendofride.setVisibility(View.GONE);
				ActionAfterDialog(
						getResources().getString(R.string.abon_curr_req), 0);
			}

			// The complement of the test above, so a failed abandon shows a toast and closes the
			// screen.
			if (!status_.equalsIgnoreCase("1")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				finish();
			}

			pDialog.dismiss();

		}
	}

	/**
	 * POSTs confirmPayment with the driver id, passenger id and mamount. Status "1" clears the
	 * current-ride record and returns to the login panel; anything else closes the screen. Both
	 * outcomes dismiss amtdetail, so one of the popups must have been opened first.
	 */
	class ConfirmPayment extends AsyncTask<String, String, String> {

		String originalResponse = "";
		JSONObject jsonObj, output;
		String status = "", d_id;
		String prfname, prlname, premail, primage, prpickup_date,
				prpickup_time, prpickup_location, prdropoff_location, prdp_id,
				prpp_id, prrating, ride_id, ride_type, pramount;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainMapUDP.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			d_id = midpass.getMyID(context);
			Log.v("val", "val" + d_id + apid + mamount);
			try {

				HttpClient httpclient = new DefaultHttpClient();
				// Building Parameters
				HttpPost httppost = new HttpPost(Constants.my_url
						+ "confirmPayment?d_id=" + d_id + "&p_id=" + apid
						+ "&amount=" + mamount);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed request leaves originalResponse empty, so new JSONObject throws, the catch
			// handles it, and status stays empty.
			try {
				jsonObj = new JSONObject(originalResponse);
				output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				Log.v("Notification Response  ", "amtcashstatus" + status
						+ output);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (status.equalsIgnoreCase("1")) {
				SharedPreferences pdprefs = context
						.getSharedPreferences("PassangerData", Context.MODE_PRIVATE);
				pdprefs.edit().remove("pdfname").commit();
				pdprefs.edit().remove("pdlname").commit();
				pdprefs.edit().remove("pdemail").commit();
				pdprefs.edit().remove("pdmobile").commit();
				pdprefs.edit().remove("pdlat").commit();
				pdprefs.edit().remove("pdlonge").commit();
				pdprefs.edit().remove("pdpoint").commit();
				pdprefs.edit().remove("pdcomment").commit();
				pdprefs.edit().remove("pdrating").commit();
				pdprefs.edit().remove("pdimage").commit();
				pdprefs.edit().remove("pdpid").commit();
				pdprefs.edit().remove("pride_id").commit();
				pdprefs.edit().remove("pdbooking").commit();
				pdprefs.edit().remove("pddrop").commit();
				pdprefs.edit().remove("type").commit();
				pdprefs.edit().remove("ride_unique_id").commit();

				myUdp = false;
				myKey="myLogin";
				ptop.setVisibility(View.GONE);
				mmtxtheading1.setVisibility(View.VISIBLE);
				theading.setVisibility(View.GONE);

				pendofride.setVisibility(View.GONE);
				// ---set Preferences Activity --//
				SharedPreferences mrsaveride = context
						.getSharedPreferences("SaveRide", Context.MODE_PRIVATE);
				mrsaveride.edit().remove("myendride").commit();
			} else {

				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				finish();

			}
			amtdetail.dismiss();
			pDialog.dismiss();
		}

	}

	/**
	 * Removes every current-ride key from PassangerData, turns off passenger drawing, returns the
	 * panels and the mode key to login, and clears myendride in SaveRide. After this, a later
	 * launch is not turned into myBack by this record.
	 */
	public void Clear_PasssngerPrefrence()

	{ SharedPreferences pdprefs = context
			.getSharedPreferences("PassangerData", Context.MODE_PRIVATE);
		pdprefs.edit().remove("pdfname").commit();
		pdprefs.edit().remove("pdlname").commit();
		pdprefs.edit().remove("pdemail").commit();
		pdprefs.edit().remove("pdmobile").commit();
		pdprefs.edit().remove("pdlat").commit();
		pdprefs.edit().remove("pdlonge").commit();
		pdprefs.edit().remove("pdpoint").commit();
		pdprefs.edit().remove("pdcomment").commit();
		pdprefs.edit().remove("pdrating").commit();
		pdprefs.edit().remove("pdimage").commit();
		pdprefs.edit().remove("pdpid").commit();
		pdprefs.edit().remove("pride_id").commit();
		pdprefs.edit().remove("pdbooking").commit();
		pdprefs.edit().remove("pddrop").commit();
		pdprefs.edit().remove("type").commit();
		pdprefs.edit().remove("ride_unique_id").commit();
		pdprefs.edit().remove("booktype").commit();

	myUdp = false;
	myKey="myLogin";
	ptop.setVisibility(View.GONE);
	mmtxtheading1.setVisibility(View.VISIBLE);
	theading.setVisibility(View.GONE);

	pendofride.setVisibility(View.GONE);
	// ---set Preferences Activity --//
	SharedPreferences mrsaveride = context
			.getSharedPreferences("SaveRide", Context.MODE_PRIVATE);
	mrsaveride.edit().remove("myendride").commit();

	}

	/**
	 * POSTs endOfRideByDriver for the current ride. On status "1" or "-1" it opens PaymentReceived
	 * with the ride summary from the reply.
	 */
	class Endofridebydriver extends AsyncTask<String, String, String> {

		String originalResponse = "";
		JSONObject jsonObj, output;
		String status = "", d_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainMapUDP.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			d_id = midpass.getMyID(context);
			Log.e("val", "val for type"+type);
			try {
				String type_now= "";
				// A stored type of "driver" is sent as booking and any other value as prebooking;
				// type must be non-null here.
				if (type.equalsIgnoreCase("driver"))
				{
					type_now = "booking";
				}
				else
				{
					type_now = "prebooking";
				}
				HttpClient httpclient = new DefaultHttpClient();
				
				// Building Parameters
				HttpPost httppost = new HttpPost(Constants.my_url
						+ "endOfRideByDriver?d_id=" + d_id + "&p_id=" + apid
						+ "&type=" + type_now + "&ride_id="+ride_unique_id);
				
				Log.e("","Driver end of ride- "+Constants.my_url
						+ "endOfRideByDriver?d_id=" + d_id + "&p_id=" + apid
						+ "&type=" + type_now + "&ride_id="+ride_unique_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.e("Notification Response :- ", "Driver " + originalResponse);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				jsonObj = new JSONObject(originalResponse);
				output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				Log.v("Notification Response  ", "amtcashstatus" + status
						+ output);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Statuses "1" and "-1" are handled the same way; any other status shows a toast and
			// closes the screen.
			if (status.equalsIgnoreCase("1")) {

				try {
					// The summary is the first element of response.data. Text fields pass through
					// Constants.Checkfornull, while ids, date, time and rating are passed on as
					// returned.
					JSONArray jsonarry = output.getJSONArray("data");
					JSONObject jsonObj = jsonarry.getJSONObject(0);

					String prfname = Constants.Checkfornull(jsonObj
							.optString("first_name"));
					String prlname = Constants.Checkfornull(jsonObj
							.optString("last_name"));
					String premail = Constants.Checkfornull(jsonObj
							.optString("email"));
					String primage = Constants.Checkfornull(jsonObj
							.optString("passenger_image"));
					String prpickup_date = jsonObj.optString("pickup_date");
					String prpickup_time = jsonObj.optString("pickup_time");
					String prpickup_location = Constants.Checkfornull(jsonObj
							.optString("pickup_location"));
					String prdropoff_location = Constants.Checkfornull(jsonObj
							.optString("dropoff_location"));
					String prdp_id = jsonObj.optString("dp_id");
					String prpp_id = jsonObj.optString("pp_id");
					String prrating = jsonObj.optString("rating");
					String ride_id = jsonObj.optString("ride_id");
					String ride_type = Constants.Checkfornull(jsonObj
							.optString("ride_type"));
					String hm_id = jsonObj.optString("hm_id");
					String comment = Constants.Checkfornull(jsonObj
							.optString("comment"));
					String taxi_id = jsonObj.optString("taxi_id");
					String request_type = Constants.Checkfornull(jsonObj
							.optString("request_type"));

					
					pDialog.dismiss();
					// The record is cleared before PaymentReceived starts, so a return here goes
					// to login mode unless a pre-booking is stored.
					Clear_PasssngerPrefrence();
					  
				   Intent i = new Intent(context,PaymentReceived.class);
				   i.putExtra("prfname", prfname);
				   i.putExtra("prlname", prlname);
				   i.putExtra("premail", premail);
				   i.putExtra("prdate", prpickup_date);
				   i.putExtra("prtime", prpickup_time);
				   i.putExtra("prlocation", prpickup_location);
				   i.putExtra("prdrop", prdropoff_location);
				   i.putExtra("prdid", prdp_id);
				   i.putExtra("prpid", prpp_id);
				   i.putExtra("prpimg", primage);
				   i.putExtra("prrat", prrating);
				   i.putExtra("prrideid", ride_id);
				   i.putExtra("prridetype", ride_type);
				   i.putExtra("prhm_id", hm_id);
				   i.putExtra("prcomment", comment);
				   i.putExtra("prtaxi_id", taxi_id);
				   i.putExtra("prrequest_type", request_type);
				   
				   i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				   startActivity(i);
				  
				} catch (Exception e) {
					// A missing or malformed data array still clears the ride and shows the
					// service button, but no payment screen opens.
					servcie_bttn.setVisibility(View.VISIBLE);
					pDialog.dismiss();
					Clear_PasssngerPrefrence();
				}

			} else if (status.equalsIgnoreCase("-1")) {
				try {
					JSONArray jsonarry = output.getJSONArray("data");
					JSONObject jsonObj = jsonarry.getJSONObject(0);

					String prfname = Constants.Checkfornull(jsonObj
							.optString("first_name"));
					String prlname = Constants.Checkfornull(jsonObj
							.optString("last_name"));
					String premail = Constants.Checkfornull(jsonObj
							.optString("email"));
					String primage = Constants.Checkfornull(jsonObj
							.optString("passenger_image"));
					String prpickup_date = jsonObj.optString("pickup_date");
					String prpickup_time = jsonObj.optString("pickup_time");
					String prpickup_location = Constants.Checkfornull(jsonObj
							.optString("pickup_location"));
					String prdropoff_location = Constants.Checkfornull(jsonObj
							.optString("dropoff_location"));
					String prdp_id = jsonObj.optString("dp_id");
					String prpp_id = jsonObj.optString("pp_id");
					String prrating = jsonObj.optString("rating");
					String ride_id = jsonObj.optString("ride_id");
					String ride_type = Constants.Checkfornull(jsonObj
							.optString("ride_type"));
					String hm_id = jsonObj.optString("hm_id");
					String comment = Constants.Checkfornull(jsonObj
							.optString("comment"));
					String taxi_id = jsonObj.optString("taxi_id");
					String request_type = Constants.Checkfornull(jsonObj
							.optString("request_type"));
					
					pDialog.dismiss();
					Clear_PasssngerPrefrence();
					  
				   Intent i = new Intent(context,PaymentReceived.class);
				   i.putExtra("prfname", prfname);
				   i.putExtra("prlname", prlname);
				   i.putExtra("premail", premail);
				   i.putExtra("prdate", prpickup_date);
				   i.putExtra("prtime", prpickup_time);
				   i.putExtra("prlocation", prpickup_location);
				   i.putExtra("prdrop", prdropoff_location);
				   i.putExtra("prdid", prdp_id);
				   i.putExtra("prpid", prpp_id);
				   i.putExtra("prpimg", primage);
				   i.putExtra("prrat", prrating);
				   i.putExtra("prrideid", ride_id);
				   i.putExtra("prridetype", ride_type);
				   i.putExtra("prhm_id", hm_id);
				   i.putExtra("prcomment", comment);
				   i.putExtra("prtaxi_id", taxi_id);
				   i.putExtra("prrequest_type", request_type);
				   
				   i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				   startActivity(i); 
				   
				} catch (Exception e) {
					servcie_bttn.setVisibility(View.VISIBLE);
					pDialog.dismiss();
					Clear_PasssngerPrefrence();
				}
			} else {

				pDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				finish();

			}
		}

	}

	/**
	 * POSTs boardingnowByDriver. On status "1" the button turns into end of ride and abandon is
	 * hidden; otherwise the screen closes. The click has already stored boarding flag "1" before
	 * this runs.
	 */
	class boardingNow extends AsyncTask<String, String, String> {

		String originalResponse = "";
		JSONObject jsonObj, output;
		String status = "", d_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainMapUDP.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			d_id = midpass.getMyID(context);
			Log.v("val", "val" + d_id);
			try {

				HttpClient httpclient = new DefaultHttpClient();
				// Building Parameters
				HttpPost httppost = new HttpPost(Constants.my_url
						+ "boardingnowByDriver?d_id=" + d_id + "&p_id=" + apid);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());

				Log.v("Notification Response :- ", "Boarding Now Res- "+originalResponse + "URL boarding Now- " + Constants.my_url
						+ "boardingnowByDriver?d_id=" + d_id + "&p_id=" + apid);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				jsonObj = new JSONObject(originalResponse);
				output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				Log.v("Notification Response  ", "amtcashstatus" + status
						+ output);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (status.equalsIgnoreCase("1")) {
				boarding_now = false;
				btnend.setText(getResources().getString(R.string.endofride));
				abndimg.setVisibility(View.GONE);
			} else {

				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				finish();

			}
			pDialog.dismiss();
		}

	}
	
	/**
	 * Looks up the pre-booking views and applies the app font to them.
	 */
	private void PreBookINITUI() {

		prempassdetail=(LinearLayout)findViewById(R.id.prempassdetail);
		premlayoutendofride=(RelativeLayout)findViewById(R.id.premlayoutendofride);
		prebookingtxtheading=(TextView)findViewById(R.id.prebookingtxtheading);
		prefrom=(TextView)findViewById(R.id.prefrom);
		pretxtlocfrom=(TextView)findViewById(R.id.pretxtlocfrom);
		preto=(TextView)findViewById(R.id.preto);
		pretxtlocto=(TextView)findViewById(R.id.pretxtlocto);
		pretxtdate=(TextView)findViewById(R.id.pretxtdate);
		pretxttime=(TextView)findViewById(R.id.pretxttime);
		preptxtcomment_new=(TextView)findViewById(R.id.preptxtcomment_new);
		preptxtcomm_nt=(TextView)findViewById(R.id.preptxtcomm_nt);
		preendofride_bttn_txt=(TextView)findViewById(R.id.preendofride_bttn_txt);
		pretxtavia=(TextView)findViewById(R.id.pretxtavia);
		pretxtengage=(TextView)findViewById(R.id.pretxtengage);
		pre_commnt_layout=(LinearLayout)findViewById(R.id.pre_commnt_layout);
		pre_commnt_bttn_click=(ImageView)findViewById(R.id.pre_commnt_bttn_click);
		
		prebookingtxtheading.setTypeface(typeface.getFonts(context));
		prefrom.setTypeface(typeface.getFonts(context));
		pretxtlocfrom.setTypeface(typeface.getFonts(context));
		preto.setTypeface(typeface.getFonts(context));
		pretxtlocto.setTypeface(typeface.getFonts(context));
		pretxtdate.setTypeface(typeface.getFonts(context));
		preptxtcomment_new.setTypeface(typeface.getFonts(context));
		preptxtcomm_nt.setTypeface(typeface.getFonts(context));
		pretxttime.setTypeface(typeface.getFonts(context));
		preendofride_bttn_txt.setTypeface(typeface.getFonts(context));
		pretxtavia.setTypeface(typeface.getFonts(context));
		pretxtengage.setTypeface(typeface.getFonts(context));
	}
 
	/**
	 * Message dialog whose key listener returns true, so it consumes every key including Back and
	 * only OK closes it.
	 */
	private void Dialog_For_PreBooking(String Message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setMessage("" + Message);

		alert.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

					}

				});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				return true;
			}
		});
		alert.show();
	}

	/**
	 * POSTs freeDriver on the pre-booking server. On status "1" the toggle shows available:
	 * toggle_button2, available text white, engaged text grey. Otherwise the screen closes.
	 */
	class FreeDriver_Avialable extends AsyncTask<String, String, String> {

		String originalResponse = "";
		JSONObject jsonObj, output;
		String status = "", d_id;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainMapUDP.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
			
		}

		@Override
		protected String doInBackground(String... params) {

			d_id = midpass.getMyID(context);
			Log.v("val", "val" + d_id);

			try {
				

				HttpClient httpclient = new DefaultHttpClient();

				// Building Parameters
				HttpPost httppost = new HttpPost(Constants.myPrebooking_url
						+ "freeDriver?d_id=" + d_id);

				HttpResponse response = httpclient.execute(httppost);

				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				jsonObj = new JSONObject(originalResponse);
				output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				Log.v("Notification Response  ", "amtcashstatus" + status
						+ output);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (status.equalsIgnoreCase("1")) {
		
				pretooglebttn.setBackgroundResource(R.drawable.toggle_button2);
				pretxtavia.setTextColor(Color.WHITE);
				pretxtengage.setTextColor(Color.parseColor("#636363"));
				
				Dialog_For_PreBooking(getResources().getString(R.string.available_text));
				
				
			} else {

				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				finish();

			}
			pDialog.dismiss();
		}

	}
	
	/**
	 * POSTs hireDriver; on status "1" the toggle shows engaged, the mirror of
	 * FreeDriver_Avialable. onCreate also runs this task when it enters or restores a pre-booking.
	 */
	class EngageDriver extends AsyncTask<String, String, String> {

		String originalResponse = "";
		JSONObject jsonObj, output;
		String status = "", d_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainMapUDP.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
			
		}

		@Override
		protected String doInBackground(String... params) {

			d_id = midpass.getMyID(context);
			Log.v("val", "val" + d_id);

			try {
				

				HttpClient httpclient = new DefaultHttpClient();

				// Building Parameters
				HttpPost httppost = new HttpPost(Constants.myPrebooking_url
						+ "hireDriver?d_id=" + d_id);

				HttpResponse response = httpclient.execute(httppost);

				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				jsonObj = new JSONObject(originalResponse);
				output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				Log.v("Notification Response  ", "amtcashstatus" + status
						+ output);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (status.equalsIgnoreCase("1")) {
				pretooglebttn.setBackgroundResource(R.drawable.toggle_button1);
				pretxtengage.setTextColor(Color.WHITE);
				pretxtavia.setTextColor(Color.parseColor("#636363"));
				
				Dialog_For_PreBooking(getResources().getString(R.string.engage_text));
				
				
			} else {

				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				finish();

			}
			pDialog.dismiss();
		}

	}
	
	/**
	 * POSTs endOfRideByDriver on the pre-booking server with the passenger id, booking id and the
	 * amount from the fare popup. Statuses "1" and "-1" clear the pre-booking record and open
	 * PaymentReceived, with pb_id as the ride id and the current-ride-only fields sent empty.
	 */
	class PreBookingEndofridebydriver extends AsyncTask<String, String, String> {

		String originalResponse = "";
		JSONObject jsonObj, output;
		String status = "", d_id;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainMapUDP.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
			
		}

		@Override
		protected String doInBackground(String... params) {

			d_id = midpass.getMyID(context);
			Log.v("val", "val" + d_id);
			try {
				

				HttpClient httpclient = new DefaultHttpClient();

				// Building Parameters
				HttpPost httppost = new HttpPost(Constants.myPrebooking_url
						+ "endOfRideByDriver?d_id=" + d_id + "&p_id="
						+ Pre_pp_id + "&pb_id=" + Pre_pb_id+"&amount="+Pre_amount);

				Log.e("","End of ride Pre Driver - "+Constants.myPrebooking_url
						+ "endOfRideByDriver?d_id=" + d_id + "&p_id="
						+ Pre_pp_id + "&pb_id=" + Pre_pb_id+"&amount="+Pre_amount);
				HttpResponse response = httpclient.execute(httppost);

				originalResponse = EntityUtils.toString(response.getEntity());
				Log.e("Notification Response :- ", "Driver " + originalResponse);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				jsonObj = new JSONObject(originalResponse);
				output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				Log.v("Notification Response  ", "amtcashstatus" + status
						+ output);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (status.equalsIgnoreCase("1")) {
				try {
					JSONArray jsonarry = output.getJSONArray("data");
					JSONObject jsonObj = jsonarry.getJSONObject(0);

					String prfname = Constants.Checkfornull(jsonObj
							.optString("first_name"));
					String prlname = Constants.Checkfornull(jsonObj
							.optString("last_name"));
					String premail = Constants.Checkfornull(jsonObj
							.optString("email"));
					String primage = Constants.Checkfornull(jsonObj
							.optString("passenger_image"));
					String prpickup_date = jsonObj.optString("pickup_date");
					String prpickup_time = jsonObj.optString("pickup_time");
					String prpickup_location = Constants.Checkfornull(jsonObj
							.optString("pickup_location"));
					String prdropoff_location = Constants.Checkfornull(jsonObj
							.optString("dropoff_location"));
					String prdp_id = jsonObj.optString("dp_id");
					String prpp_id = jsonObj.optString("pp_id");
					String prrating = jsonObj.optString("rating");
					String ride_id = jsonObj.optString("pb_id");
					String ride_type = Constants.Checkfornull(jsonObj
							.optString("ride_type"));

					
					pDialog.dismiss();
					  // Cleared before PaymentReceived opens, so a later launch does not restore
					  // the finished booking.
					  PreBookingClear_PasssngerPrefrence();
					  
				   Intent i = new Intent(context,PaymentReceived.class);
				   i.putExtra("prfname", prfname);
				   i.putExtra("prlname", prlname);
				   i.putExtra("premail", premail);
				   i.putExtra("prdate", prpickup_date);
				   i.putExtra("prtime", prpickup_time);
				   i.putExtra("prlocation", prpickup_location);
				   i.putExtra("prdrop", prdropoff_location);
				   i.putExtra("prdid", prdp_id);
				   i.putExtra("prpid", prpp_id);
				   i.putExtra("prpimg", primage);
				   i.putExtra("prrat", prrating);
				   i.putExtra("prrideid", ride_id);
				   i.putExtra("prridetype", ride_type);
				   i.putExtra("prhm_id", "");
				   i.putExtra("prcomment", "");
				   i.putExtra("prtaxi_id", "");
				   i.putExtra("prrequest_type", "");
				   
				   i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				   startActivity(i);
				  
				} catch (Exception e) {
					// The record is cleared even when the reply has no usable data.
					pDialog.dismiss();
					  PreBookingClear_PasssngerPrefrence();
				}

			} else if (status.equalsIgnoreCase("-1")) {
				try {
					JSONArray jsonarry = output.getJSONArray("data");
					JSONObject jsonObj = jsonarry.getJSONObject(0);

					String prfname = Constants.Checkfornull(jsonObj
							.optString("first_name"));
					String prlname = Constants.Checkfornull(jsonObj
							.optString("last_name"));
					String premail = Constants.Checkfornull(jsonObj
							.optString("email"));
					String primage = Constants.Checkfornull(jsonObj
							.optString("passenger_image"));
					String prpickup_date = jsonObj.optString("pickup_date");
					String prpickup_time = jsonObj.optString("pickup_time");
					String prpickup_location = Constants.Checkfornull(jsonObj
							.optString("pickup_location"));
					String prdropoff_location = Constants.Checkfornull(jsonObj
							.optString("dropoff_location"));
					String prdp_id = jsonObj.optString("dp_id");
					String prpp_id = jsonObj.optString("pp_id");
					String prrating = jsonObj.optString("rating");
					String ride_id = jsonObj.optString("pb_id");
					String ride_type = Constants.Checkfornull(jsonObj
							.optString("ride_type"));
					
					pDialog.dismiss();
	
					  PreBookingClear_PasssngerPrefrence();
					  
				   Intent i = new Intent(context,PaymentReceived.class);
				   i.putExtra("prfname", prfname);
				   i.putExtra("prlname", prlname);
				   i.putExtra("premail", premail);
				   i.putExtra("prdate", prpickup_date);
				   i.putExtra("prtime", prpickup_time);
				   i.putExtra("prlocation", prpickup_location);
				   i.putExtra("prdrop", prdropoff_location);
				   i.putExtra("prdid", prdp_id);
				   i.putExtra("prpid", prpp_id);
				   i.putExtra("prpimg", primage);
				   i.putExtra("prrat", prrating);
				   i.putExtra("prrideid", ride_id);
				   i.putExtra("prridetype", ride_type);
				   i.putExtra("prhm_id", "");
				   i.putExtra("prcomment", "");
				   i.putExtra("prtaxi_id", "");
				   i.putExtra("prrequest_type", "");
				   
				   i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				   startActivity(i);
				  
				} catch (Exception e) {
					
					pDialog.dismiss();
					  PreBookingClear_PasssngerPrefrence();
				}
			} else {

				pDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				finish();

			}
		}

	}
	
	/**
	 * Shows the current passenger's comment in the shared popup dialog; Pre_show_Comment_Popup
	 * does the same with the pre-booking comment.
	 */
	public void show_Comment_Popup(View v) {

		View viewpopup = LayoutInflater.from(this).inflate(R.layout.comment_popup, null);
		amtdetail = new Dialog(MainMapUDP.this);
		amtdetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		amtdetail.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		amtdetail.getWindow().setGravity(Gravity.CENTER);
		amtdetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		amtdetail.setContentView(viewpopup);

		final TextView comments_40sec=(TextView)viewpopup.findViewById(R.id.comments_40sec);
		ImageView closeprebook=(ImageView)viewpopup.findViewById(R.id.closeprebook);
		closeprebook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				amtdetail.dismiss();
				
			}
		});
		comments_40sec.setTypeface(typeface.getFonts(context));
		comments_40sec.setText(apcomment);
		amtdetail.show();
	}
	
	/**
	 * Raised by CheckForPendingRequest. Continue opens PendingRequest on the tab named in
	 * type_to_show and closes this screen; Cancel only closes the dialog.
	 */
	public void show_alert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setMessage(getResources().getString(R.string.pending_text));

		alert.setPositiveButton(
				getResources().getString(R.string.continue_new),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						
						Intent i = new Intent(MainMapUDP.this, PendingRequest.class);
						i.putExtra("tab_type", type_to_show);
						i.putExtra("myShowValBack", myKey);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						MainMapUDP.this.finish();
				
					}

				});
		alert.setNegativeButton(getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		alert.show();
	}
	
	public void Pre_show_Comment_Popup(View v) {

		View viewpopup = LayoutInflater.from(this).inflate(R.layout.comment_popup, null);
		amtdetail = new Dialog(MainMapUDP.this);
		amtdetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		amtdetail.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		amtdetail.getWindow().setGravity(Gravity.CENTER);
		amtdetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		amtdetail.setContentView(viewpopup);

		final TextView comments_40sec=(TextView)viewpopup.findViewById(R.id.comments_40sec);
		ImageView closeprebook=(ImageView)viewpopup.findViewById(R.id.closeprebook);
		closeprebook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				amtdetail.dismiss();
				
			}
		});
		comments_40sec.setTypeface(typeface.getFonts(context));
		comments_40sec.setText(Pre_comment);
		amtdetail.show();
	}

	/**
	 * Removes every pre-booking key, turns off passenger drawing, hides the pre-booking panel,
	 * returns the key to myLogin and removes back from the PreBack preferences.
	 */
	public void PreBookingClear_PasssngerPrefrence()

	{ 
		SharedPreferences pdprefs = context.getSharedPreferences("PREPassangerData", Context.MODE_PRIVATE);
			pdprefs.edit().remove("Pre_fname").commit();
			pdprefs.edit().remove("Pre_lname").commit();
			pdprefs.edit().remove("Pre_email").commit();
			pdprefs.edit().remove("Pre_mobile").commit();
			pdprefs.edit().remove("Pre_pick_date").commit();
			pdprefs.edit().remove("Pre_pick_time").commit();
			pdprefs.edit().remove("Pre_from").commit();
			pdprefs.edit().remove("Pre_to").commit();
			pdprefs.edit().remove("Pre_comment").commit();
			pdprefs.edit().remove("Pre_pimage").commit();
			pdprefs.edit().remove("Pre_rating").commit();
			pdprefs.edit().remove("Pre_pickup_lat").commit();
			pdprefs.edit().remove("Pre_pickup_lng").commit();
			pdprefs.edit().remove("Pre_dropoff_lat").commit();
			pdprefs.edit().remove("Pre_dropoff_lng").commit();
			pdprefs.edit().remove("Pre_pb_id").commit();
			pdprefs.edit().remove("Pre_pp_id").commit();
			pdprefs.edit().remove("Pre_amount").commit();
			myUdp = false;
			myKey="myLogin";
			
			prebookingtxtheading.setVisibility(View.GONE);
			prempassdetail.setVisibility(View.GONE);
			premlayoutendofride.setVisibility(View.GONE);
			mmtxtheading1.setVisibility(View.VISIBLE);
			theading.setVisibility(View.GONE);
			SharedPreferences mrsaveride = context.getSharedPreferences("PreBack", Context.MODE_PRIVATE);
			mrsaveride.edit().remove("back").commit();
	}
	
	/**
	 * Reloads the labels from resources; onCreate calls it right after typeface.setLanguage. The
	 * end button shows boarding now while the stored boarding flag is empty, and end of ride
	 * otherwise.
	 */
	public void changeData() {

		Log.i("System out", "Current Language : " + ltag);

		theading.setText(getResources().getString(R.string.passengerlocation));
		mmtxtheading1.setText(getResources().getString(R.string.mapview));
		prebookingtxtheading.setText(getResources().getString(R.string.title_map_prebooking));
		
		if(typeface.GetBoardingNow(context).equalsIgnoreCase(""))
		{
			btnend.setText(getResources().getString(R.string.boardingnow));
		}
		else
		{
			btnend.setText(getResources().getString(R.string.endofride));
		}
		
		preendofride_bttn_txt.setText(getResources().getString(R.string.endofride));
		pretxtengage.setText(getResources().getString(R.string.engage));
		to_ = getResources().getString(R.string.to_row);
		from_ = getResources().getString(R.string.from_row);

		prefrom.setText(getResources().getString(R.string.from_row));
		preto.setText(getResources().getString(R.string.to_row));
	}
	
	@Override
	protected void onStart() {
		// Registers with ActiveMessageHandler before super.onStart runs.
		Log.i("broadcastReceiver", "broadcastReceiver");
		ActiveMessageHandler.instance().setActivity(this);
		super.onStart();
	}
	 
	/**
	 * Same key-consuming dialog as Dialog_For_PreBooking, used after a successful abandon.
	 */
	private void ActionAfterDialog(String Message, final int whichtype) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setMessage("" + Message);

		alert.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

					}

				});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				return true;
			}
		});
		alert.show();
	}
	
	/**
	 * pos 1 reports the service as off; any other value reports it as on.
	 */
	public void ShowServiceAlert(int pos)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		if(pos==1)
		{
			alert.setMessage(getResources().getString(R.string.service_off_txt));
		}
		else
		{
			alert.setMessage(getResources().getString(R.string.service_on_txt));
		}
	
		alert.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}

				});
		alert.show();
	}
	
	/**
	 * OK starts ToggleService, which flips the service state on the server. Cancel changes
	 * nothing.
	 */
	public void showAlertForService(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									new ToggleService().execute();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
		alertDialogBuilder.setNegativeButton(
				getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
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
	 * Flips the service state without a progress dialog. It reads the current state from storage,
	 * not from isOpen: on or empty sends serviceOff, and off sends serviceOn. Only status "1"
	 * saves the new state, switches the icon and connects or disconnects the location client; a
	 * failure leaves everything as it was and shows an alert.
	 */
	class ToggleService extends AsyncTask<String, String, String> {

		String originalResponse, d_id;
		String status = "";
		String serviceStatus;
		String stag_;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		protected String doInBackground(String... args) {

			// ---Driver id from Shared Preferences---//
			d_id = midpass.getMyID(MainMapUDP.this);
			Log.v("Driver Id", d_id);
			 if(typeface.getMyStatus(MainMapUDP.this).equalsIgnoreCase(""))
			{
				stag_="on";
			}
			else
			{
				stag_=typeface.getMyStatus(MainMapUDP.this);
			}
			

			// serviceStatus holds the target state: "0" means go off and "1" means go on.
			if (stag_.equalsIgnoreCase("on")) {
				serviceStatus = "0";
			} else {
				serviceStatus = "1";
			}

			
			Log.d("status : ", serviceStatus + " id " + d_id);
			try {

				String url;

				if (serviceStatus.equals("1")) {
					// Service on url
					url = Constants.myPrebooking_url
							+ "serviceOn?d_id=" + d_id;
				} else {
					// Service off url
					url = Constants.myPrebooking_url
							+ "serviceOff?d_id=" + d_id;
				}

				// Building Parameters
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				Log.e("Server Data Get", "Server Data Get " + url);
				HttpResponse response = httpclient.execute(httppost);

				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);
				JSONObject result = new JSONObject(originalResponse);

				JSONObject output = result.getJSONObject("response");

				status = output.optString("status");

			} catch (ClientProtocolException e) {

				
				e.printStackTrace();
			} catch (IOException e) {

				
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

				if (stag_.equalsIgnoreCase("on")) {
					
					// A saved off also keeps initUI and onResume from connecting the client later.
					stag_ = "off";
					typeface.saveMyStatus(stag_);
					if (mLocationClient != null)
					 mLocationClient.disconnect();
					
					isOpen = false;
					servcie_bttn.setBackgroundResource(R.drawable.new_off_icon);
					ShowServiceAlert(1);

				} else {

					stag_ = "on";
					typeface.saveMyStatus(stag_);
					isOpen = true;
					// mLocationClient is null after a pause. Then this connect is skipped, and
					// onResume connects the client because the saved status is now on.
					if (mLocationClient != null)
					mLocationClient.connect();
					servcie_bttn.setBackgroundResource(R.drawable.new_on_icon);
					ShowServiceAlert(2);

				}

			} else {

				showAlert(getResources().getString(R.string.nolatlong));

			}

		}

	}
	
	/**
	 * Asks the server whether the driver has pending requests; the login branch of onCreate starts
	 * it.
	 */
	class CheckForPendingRequest extends AsyncTask<String, String, String>
	{

		String originalResponse, d_id;
		JSONObject output, jsonObj;
		String status = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			d_id = midpass.getMyID(context);
			Log.v("val", "val" + d_id);

			try {


				HttpClient httpclient = new DefaultHttpClient();

				// Building Parameters
				HttpPost httppost = new HttpPost(Constants.my_url
						+ "CheckPendingRequest?d_id=" + d_id);
				HttpResponse response = httpclient.execute(httppost);

				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);

			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				jsonObj = new JSONObject(originalResponse);
				output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				Log.v("Notification Response  ", "amtcashstatus" + status
						+ output);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// response.data carries is_pending_request, is_current and is_pre. Example: "1", "0",
			// "1" sets type_to_show to Pre and shows the alert. With a pending request but neither
			// flag at "1", type_to_show keeps its previous value and the alert still shows. Any
			// exception here is dropped silently.
			boolean isSuccess = status.equalsIgnoreCase("1");
			try {
				if (isSuccess) {
					JSONObject j_Obj = output.getJSONObject("data");
					String is_pen_type = j_Obj.optString("is_pending_request");
					String is_current = j_Obj.optString("is_current");
					String is_pre = j_Obj.optString("is_pre");
					if (is_pen_type.equalsIgnoreCase("1")) {
						if (is_current.equalsIgnoreCase("1")) {
							type_to_show = "Curr";
						} else if (is_pre.equalsIgnoreCase("1")) {
							type_to_show = "Pre";
						}
						show_alert();
					}

				}

			} catch (Exception e) {
			}
		}

	}

}
