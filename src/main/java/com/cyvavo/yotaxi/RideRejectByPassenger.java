/*
 * Shows a full-screen notice that the passenger rejected the ride. It reads pre_msg and pre_type
 * from the intent extras and plays the default ringtone for a moment. It then applies the stored
 * language and clears the saved passenger data for the ride kind named by pre_msg. The close
 * button and the OK area both return to MainMapUDP with FLAG_ACTIVITY_CLEAR_TOP and finish this
 * screen.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavo.yotaxi.gcm.MainMapUDP;

public class RideRejectByPassenger extends Activity{
	MediaPlayer mPlayer;
	String pickup_lat, pickup_lng, dropoff_lat, dropoff_lng;
	String first_name, last_name, email, mobile, from_location, to_location;
	String pick_date, pick_time, pcomment, rating, passenger_image;
	String pb_id, pp_id, amount,pre_p_id,pre_pb_id,unique_id;
	TextView pre_bttn_txt,prebookingmsg,prebookingtitle;
	LinearLayout pre_bttn_msg;
	ProgressDialog pDialog;
	SaveIdPass midpass = new SaveIdPass();
	ImageButton closeClickpop;
	Lang_Font_Pref typeface = new Lang_Font_Pref(RideRejectByPassenger.this);
	String pre_msg = "",pre_type,ltag;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pre30_min_alert);
		// Set after setContentView so the window fills the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		pre_bttn_txt =(TextView)findViewById(R.id.pre_bttn_txt);
		prebookingmsg =(TextView)findViewById(R.id.prebookingmsg);
		prebookingtitle =(TextView)findViewById(R.id.prebookingtitle);
		pre_bttn_msg = (LinearLayout)findViewById(R.id.pre_bttn_msg);
		closeClickpop = (ImageButton)findViewById(R.id.closeClickpop);
		// pre_msg from these extras later decides which preference store is cleared.
		Bundle extras = getIntent().getExtras();
			
			pre_msg = extras.getString("pre_msg");
			pre_type = extras.getString("pre_type");
		
		
		pre_bttn_txt.setTypeface(typeface.getFonts(RideRejectByPassenger.this));
		prebookingmsg.setTypeface(typeface.getFonts(RideRejectByPassenger.this));
		prebookingtitle.setTypeface(typeface.getFonts(RideRejectByPassenger.this));
		
		 try {
	        	 // Plays the device's default ringtone; the timer below stops it after 1500 ms,
	        	 // and its 1000 ms ticks do nothing.
	        	 Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
	            r.play();
	       
	            CountDownTimer Count = new CountDownTimer(1500, 1000) { 
				    public void onTick(long millisUntilFinished) { 
				    	
				        } 
				    public void onFinish() { 
				    	r.stop();//runs when time finishes
				            } 
				    }.start(); 
	          
	           } catch (Exception e){
				
				
				// Any failure getting or playing the ringtone is only logged, and the screen
				// continues to set up.
				e.printStackTrace();
			}

		closeClickpop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// myShowVal "myLogin" is passed to MainMapUDP; CLEAR_TOP finishes any activities
				// above an existing MainMapUDP in the task.
				Intent i = new Intent(RideRejectByPassenger.this, MainMapUDP.class);
				i.putExtra("myShowVal", "myLogin");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		

		pre_bttn_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(RideRejectByPassenger.this, MainMapUDP.class);
				i.putExtra("myShowVal", "myLogin");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				
			}
		});
		
		// An empty stored language falls back to "en".
		if (typeface.getMylang(RideRejectByPassenger.this).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = typeface.getMylang(RideRejectByPassenger.this);
		}
		
		// Both branches do the same thing: the language is applied first, then changeLanguage sets
		// the texts.
		if (ltag.equalsIgnoreCase("en")) {
			typeface.setLanguage(ltag, RideRejectByPassenger.this);
			changeLanguage();

		} else {
			typeface.setLanguage(ltag, RideRejectByPassenger.this);
			changeLanguage();

		}
		
		
		// Compared ignoring case; "current" clears the current-ride store, "prebooking" the
		// pre-booking store, and any other value clears nothing.
		if (pre_msg.equalsIgnoreCase("current")) {
			Clear_PasssngerPrefrence();
		} else if (pre_msg.equalsIgnoreCase("prebooking")) {

			PreBookingClear_PasssngerPrefrence();
			
		}
		
		
		// Set last, after the language has been applied.
		prebookingmsg.setText(getResources().getString(R.string.passenegrreject));
		
	}

	/**
	 * Removes every Pre_* passenger key and the PreBack "back" flag; each remove is committed on
	 * its own, so each is a separate synchronous write on the calling thread.
	 */
	public void PreBookingClear_PasssngerPrefrence() {

		SharedPreferences pdprefs = getSharedPreferences("PREPassangerData", MODE_PRIVATE);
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
		SharedPreferences preBackPrefs = getSharedPreferences("PreBack", MODE_PRIVATE);
		preBackPrefs.edit().remove("back").commit();
	}

	/**
	 * Removes the current ride's passenger keys from PassangerData and the "myendride" flag from
	 * SaveRide, again with one commit per key.
	 */
	public void Clear_PasssngerPrefrence() {

		SharedPreferences pdprefs = getSharedPreferences("PassangerData", MODE_PRIVATE);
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
		SharedPreferences mrsaveride = getSharedPreferences("SaveRide", MODE_PRIVATE);
		mrsaveride.edit().remove("myendride").commit();
	
	}

	/**
	 * Sets the OK label and the 30-minute notification title from resources.
	 */
	public void changeLanguage() {
		pre_bttn_txt.setText(getResources().getString(R.string.ok));
		prebookingtitle.setText(getResources().getString(R.string.noti_30mintitle));
	}

	/**
	 * Takes a View so it can serve as a click handler; it has the same effect as the close
	 * button's listener.
	 */
	public void closeClickpop(View v) {
		Intent i = new Intent(RideRejectByPassenger.this, MainMapUDP.class);
		i.putExtra("myShowVal", "myLogin");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() already finishes the activity; the second finish() changes
		// nothing.
		super.onBackPressed();
		this.finish();
	}
}
