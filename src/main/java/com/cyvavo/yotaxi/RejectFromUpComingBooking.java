/*
 * Shows a full-screen alert telling the driver that a passenger has rejected an upcoming
 * prebooking. onCreate reads the pass_name, date and time extras and plays the default ringtone
 * for 1.5 seconds. It then applies the stored language, sets the labels, and builds the message
 * from the name, a localized phrase and the converted date and time. The close button, the OK area
 * and the back key all just finish the activity.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RejectFromUpComingBooking extends Activity {
	String pre_p_id, pre_pb_id, pre_type;
	SaveIdPass midpass = new SaveIdPass();
	MediaPlayer mPlayer;
	LinearLayout pre_bttn_msg;
	TextView prebookingmsg, prebookingtitle;
	ProgressDialog pDialog;
	TextView pre_bttn_txt;
	String pass_name_s = "";
	String date_s = "";
	String time_s = "";
	String passenger_image, from_location, to_location, pp_id, unique_id, pickup_lat, pickup_lng,
			dropoff_lat, dropoff_lng, pcomment, pick_date, pick_time, first_name, last_name, email,
			mobile, rating, pb_id, amount;
	ImageButton closeClickpop;
	String pre_msg = "";
	/**
	 * Built at field initialisation with this, before onCreate has run.
	 */
	Lang_Font_Pref typeface = new Lang_Font_Pref(this);
	String ltag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre30_min_alert);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		pre_bttn_txt = (TextView) findViewById(R.id.pre_bttn_txt);
		prebookingmsg = (TextView) findViewById(R.id.prebookingmsg);
		prebookingtitle = (TextView) findViewById(R.id.prebookingtitle);
		pre_bttn_msg = (LinearLayout) findViewById(R.id.pre_bttn_msg);
		closeClickpop = (ImageButton) findViewById(R.id.closeClickpop);

		// The launching intent must carry extras; getExtras returns null otherwise, and the next
		// line would throw.
		Bundle extras = getIntent().getExtras();
	
		pass_name_s = extras.getString("pass_name");
		date_s = extras.getString("date");
		time_s = extras.getString("time");
		
		pre_bttn_txt.setTypeface(typeface.getFonts(this));
		prebookingmsg.setTypeface(typeface.getFonts(this));
		prebookingtitle.setTypeface(typeface.getFonts(this));
		
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			final Ringtone r = RingtoneManager.getRingtone(
					getApplicationContext(), notification);
			r.play();

			// Stop the sound after 1.5 seconds
			CountDownTimer Count = new CountDownTimer(1500, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					r.stop();
				}
			};
			Count.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

		closeClickpop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pre_bttn_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Load language, default English
				if (typeface.getMylang(this).equalsIgnoreCase("")) {

					ltag = "en";
				} else {
					ltag = typeface.getMylang(this);
				}

				// The stored or default language is applied before changeLanguage and the message
				// read their strings.
				if (ltag.equalsIgnoreCase("en")) {
					typeface.setLanguage(ltag, this);
					changeLanguage();
				} else {
					typeface.setLanguage(ltag, this);
					changeLanguage();
				}

				// Part 0 (date) and part 1 (time) of the "-"-split result are appended after the
				// name and phrase, separated by spaces.
				String[] final_local = Constants.ConvertToLocalTime(time_s, date_s).split("-");
				
				/*<String name> has rejected your prebooking on 9 dec 11:00 am*/
				prebookingmsg.setText(pass_name_s +" "+ getResources().getString( R.string.prebook_reject_upcoming) +" "+ final_local[0] +" "+ final_local[1]);
	}

	public void changeLanguage() {

		pre_bttn_txt.setText(getResources().getString(R.string.ok));
		prebookingtitle.setText(getResources().getString(R.string.noti_30mintitle));
	}
	/**
	 * Has the View-parameter signature of a layout onClick handler and, like the listeners, only
	 * finishes the alert.
	 */
	public void closeClickpop(View v) {

		finish();
	}
	
	/*
	 * Default Back pressed action
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	

}
