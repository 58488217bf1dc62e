/*
 * Shows a pre-booking reminder popup. On creation it works out a date and time text two minutes
 * ahead and scans the pre-bookings stored through ConnectionDAO for a row with the same date and
 * time text. It then fills the popup's views from the last matching row. The yes and no buttons
 * check the network and start a background POST carrying the driver id and the row's passenger id,
 * plus the ride id for yes. The no path closes the popup at once, while the yes path closes it
 * after the reply is parsed. did, pid and rideid are fields shared between onCreate and both
 * tasks, so the tasks depend on the scan having run first.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.gcm.ConnectionDAO;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderActivity extends Activity {
    String pcomment, pdrop, ppoint, ppemail;
    TextView ryestxt, rnotxt;
    String pimage, pid, prating;
    public ConnectionDAO connectionDAO;
    TextView rname, remail, rdate, rtime, rpickup, rdropoff, rname1, rtxtpickup,
            rtxtdropoff, rsure;
    String fname, lname;
    ImageLoader rimageloader;
    ImageView rclose;
    RatingBar rrat;
    /**
     * Kept across rows: when a later matching row's rating fails to parse, the value from an
     * earlier row, or 0 if none, stays in place.
     */
    float ratingValue;
    ImageView rpass;
    LinearLayout ryes, rno;
    String pmobile, plat, plong;
    SaveIdPass midpass = new SaveIdPass();
    /**
     * did is the u_id read through SaveIdPass; rideid stays null unless a stored row matches.
     */
    String did,rideid;
    Lang_Font_Pref typeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reminder_popup);
        // Lang_Font_Pref supplies the typeface, the language setting and the network check used
        // below.
        typeface=new Lang_Font_Pref(this);
        did = midpass.getMyID(ReminderActivity.this);
        rname = (TextView) findViewById(R.id.rmprebooktxtname);
        remail = (TextView) findViewById(R.id.rmprebooktxtemail);
        rdate = (TextView) findViewById(R.id.rmprebookdate);
        rtime = (TextView) findViewById(R.id.rmtxtprebooktime);
        rpickup = (TextView) findViewById(R.id.rmprebooktxtaddrespickup);
        rdropoff = (TextView) findViewById(R.id.rmprebooktxtaddresdropoff);
        rname1 = (TextView) findViewById(R.id.rmprebooktxtname1);
        rtxtpickup = (TextView) findViewById(R.id.rmprebookpickuptxt);
        rtxtdropoff = (TextView) findViewById(R.id.rmprebooktxtdropoff);
        rsure = (TextView) findViewById(R.id.rmtxtareugo);
        ryestxt = (TextView) findViewById(R.id.ryestxt);
        rnotxt = (TextView) findViewById(R.id.rnotxt);

        rrat = (RatingBar) findViewById(R.id.prebookratingBar2);
        rpass = (ImageView) findViewById(R.id.pppimgpess);
        rclose = (ImageView) findViewById(R.id.rmcloseprebook);
        ryes = (LinearLayout) findViewById(R.id.rmbtnyes);
        rno = (LinearLayout) findViewById(R.id.rmbtnno);
        
        // Every text view gets the same typeface from getFonts.
        ryestxt.setTypeface(typeface.getFonts(ReminderActivity.this));
        rnotxt.setTypeface(typeface.getFonts(ReminderActivity.this));
        rname.setTypeface(typeface.getFonts(ReminderActivity.this));
        remail.setTypeface(typeface.getFonts(ReminderActivity.this));
        rdate.setTypeface(typeface.getFonts(ReminderActivity.this));
        rtime.setTypeface(typeface.getFonts(ReminderActivity.this));
        rpickup.setTypeface(typeface.getFonts(ReminderActivity.this));
        rdropoff.setTypeface(typeface.getFonts(ReminderActivity.this));
        rname1.setTypeface(typeface.getFonts(ReminderActivity.this));
        rtxtpickup.setTypeface(typeface.getFonts(ReminderActivity.this));
        rtxtdropoff.setTypeface(typeface.getFonts(ReminderActivity.this));
        rsure.setTypeface(typeface.getFonts(ReminderActivity.this));

        connectionDAO = new ConnectionDAO(this);
        rimageloader = new ImageLoader(ReminderActivity.this);
        
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("mm-dd-yyyy H:mm");
        String datetime = df.format(c.getTime());
        
        
        Calendar c1 = Calendar.getInstance();
		System.out.println("Current time => " + c1.getTime());

		SimpleDateFormat df1 = new SimpleDateFormat("MM-dd-yyyy");
		// formattedDate is compared case-insensitively with the "date" column, so stored dates
		// must use this same MM-dd-yyyy pattern with two-digit month and day. It is the date of
		// the reminder time below, two minutes ahead.
		c1.add(Calendar.MINUTE, 2);
		String formattedDate = df1.format(c1.getTime());
		
		// Splits on the single space between the date part and the "H:mm" time part: index 0 is
		// the date, index 1 the time.
		String []datetimesplit=datetime.split(" ");
		for(int i=0; i<datetimesplit.length;i++){
			System.out.println("date  => "+datetimesplit[i]);
		}
		int year_sys=Integer.parseInt(datetimesplit[0].split("-")[2]);
		int month_sys=Integer.parseInt(datetimesplit[0].split("-")[0]);
		int day_sys=Integer.parseInt(datetimesplit[0].split("-")[1]);
		// Only the hour and minute fields here produce the time text that is matched later.
		int hour_sys=Integer.parseInt(datetimesplit[1].split(":")[0]);
		
		// reminder time is two minutes ahead of now
		c.set(year_sys, month_sys, day_sys, hour_sys, Integer.parseInt(datetimesplit[1].split(":")[1])+2);
		 // Calendar is lenient, so a minute above 59 rolls into the next hour: at 14:58 the minute
		 // is set to 60 and the time part formats as "15:00".
		 datetime = df.format(c.getTime());
		
		// Only index 1, the H:mm time, is used; the date to match comes from df1 instead.
		String[]datetimegetsplit=datetime.split(" ");
		
		// current_date and current_time are set once here and are the only keys the row scan
		// compares.
		current_date= formattedDate;
		// "H" prints hours 0 to 23 unpadded, so five minutes past midnight is "0:05"; stored
		// "time" values must match this text exactly.
		current_time= datetimegetsplit[1];
			
			
        // If the cursor is null, nothing is shown and pid and rideid stay null.
        Cursor cursor = connectionDAO.getPrebookingdata();
        if (cursor != null) {
            // The loop never stops early, so when several rows match, the last one's values end up
            // in the views, pid and rideid.
            while (cursor.moveToNext()) {
            		   // Both comparisons need the exact stored text apart from letter case, so a
            		   // time stored as "09:05" does not match "9:05".
            		   if(current_date.equalsIgnoreCase(cursor.getString(cursor
                                .getColumnIndex("date"))) &&
                     		  current_time.equalsIgnoreCase(cursor.getString(cursor
                                     .getColumnIndex("time")))) {
                       	Log.v("number",
                                   "recordsname"
                                           + cursor.getString(cursor
                                                   .getColumnIndex("name")));
                       	
                       	rname.setText(cursor.getString(cursor
                                .getColumnIndex("name")));
                       remail.setText(cursor.getString(cursor
                                .getColumnIndex("email")));
                       	rdate.setText(cursor.getString(cursor
                                .getColumnIndex("date")));
                       	 
                      
                       	rtime.setText(cursor.getString(cursor
                                .getColumnIndex("time")));
                      
                       	rpickup.setText(cursor.getString(cursor
                                .getColumnIndex("pickup")));
                      
                       	rdropoff.setText(cursor.getString(cursor
                                .getColumnIndex("droploc")));
                      
                       	rname1.setText(cursor.getString(cursor
                                .getColumnIndex("name")));
                       	
                       	// A blank or non-numeric rating column shows as 0.
                       	try {
                       		ratingValue = Float.parseFloat(cursor.getString(cursor
                                .getColumnIndex("rating")));
                       	} catch (NumberFormatException e) {
                       		e.printStackTrace();
                       	}
                       
                       	
                       	// Loads the passenger image named in the "pimage" column into rpass.
                       	rimageloader.DisplayImage(
                                cursor.getString(cursor
                                        .getColumnIndex("pimage")), rpass, false);
                       	rrat.setRating(ratingValue);
                       	
                       	// pid is read by both asyncYes and asyncNo when they build their URLs.
                       	pid = cursor.getString(cursor
                                .getColumnIndex("pid"));
                       	  // asyncYes calls rideid.trim(); without a matching row it sends nothing
                       	  // and shows the error toast.
                       	  rideid = cursor.getString(cursor
                                  .getColumnIndex("rideid"));
            	
                    }
                }
        }
        ryes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if (typeface.isNetworkAvailable(ReminderActivity.this)) {
            		// Disabled before the task starts so a second tap cannot send a second accept;
            		// the popup finishes in onPostExecute whatever the reply.
            		ryes.setClickable(false);
                new asyncYes().execute();
            } else {

				String msg = getResources().getString(R.string.network);
				showAlert(msg);
				ryes.setClickable(true);
            }
            }
        });

        rno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// asyncNo has no onPostExecute, so finish() runs right after execute() and the
            	// server's reply only reaches the log.
            	if (typeface.isNetworkAvailable(ReminderActivity.this)) {
            		rno.setClickable(true);
                    new asyncNo().execute();
                    finish();
            	 }    else {

     				String msg = getResources().getString(R.string.network);
     				showAlert(msg);
     				rno.setClickable(true);
                 }
            }
        });
        // Closes the popup without contacting the server.
        rclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	finish();
            }
        });
    }
    
    /**
     * Builds an alert with the warning icon and a single OK button that cancels the dialog; used
     * here for the no-network message.
     */
    public void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				ReminderActivity.this);

		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		// set dialog message
		alertDialogBuilder
				.setMessage(msg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								try {
									
									dialog.cancel();
									
								} catch (Exception e) {

									e.printStackTrace();
								}
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

    String current_date,current_time;
    /**
     * Inflates R.menu.reminder; returning true lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reminder, menu);
        return true;
    }

    /**
     * Sends the driver's decline for the matched pre-booking; the parsed status is logged and not
     * acted on.
     */
    class asyncNo extends AsyncTask<String, String, String> {

        String originalResponse = "";
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                HttpClient httpclient = new DefaultHttpClient();
                // did and pid are concatenated into the query as they are, so a null value appears
                // as the text "null".
                String url = "" + Constants.my_url + "rejectPrebookingResponseToPass?d_id=" + did + "&p_id=" + pid;
                HttpPost httppost = new HttpPost(url);
                // A POST with no body; all parameters travel in the URL.
                HttpResponse response = httpclient.execute(httppost);
                originalResponse = EntityUtils.toString(response.getEntity());
                Log.v("Notification Response :- ", "" + originalResponse);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If the request failed, originalResponse is still empty; status stays "" unless the
            // body parses.
            try {
                JSONObject object = new JSONObject(originalResponse);
                JSONObject jsonobj = object.getJSONObject("response");
                // optString yields "" when "status" is absent, so a reply without it raises no
                // exception.
                status = jsonobj.optString("status");
                Log.v("Server Data Get", "janedoe no" + status);

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }


        }

    /**
     * Sends the driver's acceptance for the matched pre-booking and closes the popup once the
     * reply is handled.
     */
    class asyncYes extends AsyncTask<String, String, String> {

        String originalResponse = "";
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                HttpClient httpclient = new DefaultHttpClient();
                // rideid.trim() throws NullPointerException when no row matched; it is caught
                // below, originalResponse stays "", the JSON parse then fails and status stays "".
                String url = "" + Constants.my_url + "sendPrebookingResponseToPass?d_id=" + did + "&p_id=" + pid
                        + "&ride_id=" + rideid.trim();
                HttpPost httppost = new HttpPost(url);
                HttpResponse response = httpclient.execute(httppost);
                originalResponse = EntityUtils.toString(response.getEntity());
                Log.v("Notification Response :- ", "" + originalResponse);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // no stored pre-booking matched, so there is no rideid to send
                e.printStackTrace();
            }

            try {
                JSONObject object = new JSONObject(originalResponse);
                JSONObject jsonobj = object.getJSONObject("response");
                // Unlike asyncNo, getString throws JSONException when "status" is missing, which
                // leaves status as "".
                status = jsonobj.getString("status");
                Log.v("Server Data Get", "janedoe yes" + status);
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

            // "1" closes silently; "-3" and every other value, including "" after a failed
            // request, show the same nolatlong toast, so every outcome closes the popup.
            if (status.equalsIgnoreCase("1")) {

                finish();
            } else if (status.equalsIgnoreCase("-3")) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.nolatlong),
                        Toast.LENGTH_LONG).show();

                finish();
            } else {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.nolatlong),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

}
