/*
 * A chat screen between the logged-in driver and one passenger: it loads the passenger's profile
 * and the locally stored chat history, sends typed messages to the server, and on leaving returns
 * to the booking or prebooking screen. onCreate reads the intent extras, stores a key under
 * "myVal" in the "SaveRide" preferences, builds the views in initUi and, when the network is
 * available, starts asyncPassDetail. That task fills the passenger fields, and its onPostExecute
 * reads the stored chat rows for this passenger and driver into list and binds them through
 * ListAdapter. asyncSendmsg posts a message and, on status "1", stores it locally and appends it
 * to list. The lifecycle methods register this activity with ActiveMessageHandler or clear that
 * registration, and showmessags appends the newest stored row.
 */
package com.cyvavo.yotaxi.mychat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.Constants;
import com.cyvavo.yotaxi.Lang_Font_Pref;
import com.cyvavo.yotaxi.Prebooklist;
import com.cyvavo.yotaxi.R;
import com.cyvavo.yotaxi.SaveIdPass;
import com.cyvavo.yotaxi.gcm.ConnectionDAO;
import com.cyvavo.yotaxi.gcm.MainMapUDP;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends SlidingMenu, which supplies InitSlider and SliderClickevent for the settings menu and
 * the showAlert method overridden here.
 */
public class Chat_Activity extends SlidingMenu{
	
	
	//variable declaration
	ImageLoader chatimageloader;
	Context context = this;
	Lang_Font_Pref typeface;
	public static boolean nclick = true;
	ImageView chatimgback, chatimgsetting;
	ArrayList<chatbean> list;
	TextView chattxtheading, passtxtnam, passtxtemail;
	ImageView pass_img, msgsendimg;
	String d_id;
	RatingBar chatratingBarextra;
	EditText chatedtmsg;
	ListView chat_list;
	ImageLoader passImageLoader;
	String d_first_name;
	String d_last_name;
	String driver_image;
	String passenger_image;
	String p_first_name;
	String p_last_name;
	/**
	 * Holds the most recently created instance; onCreate assigns it.
	 */
	public static Activity chatactivity = null;
	String p_email;
	String p_id;
	ProgressDialog pDialog;
	/**
	 * myKey is either "myLogin" or "myBack"; it drives the slider menu and is saved as "myVal" so
	 * onBackPressed can forward it.
	 */
	String myKey, myKeyback;
	/**
	 * Starts empty so the call button does nothing until asyncPassDetail has filled in the
	 * passenger's number.
	 */
	String p_mobile = "";
	ImageButton callmobilepass;
	String rate, dd_id;
	LinearLayout contentlay;
	SaveIdPass midpass = new SaveIdPass();
	ConnectionDAO connectionDAO;
	PopupWindow detailView;
	Cursor cursor;
	/**
	 * Columns of the chat row most recently read from the cursor: sender id, message text and side
	 * flag.
	 */
	String cflag, cgmsg, cpid;
	String myType, dt;
	String[] lang = {"English","Spanish"};
	SharedPreferences chatback;
	String ltag;
	String isSelected="";
	/**
	 * Set in asyncPassDetail.onPostExecute; scrollMyListViewToBottom reads its count.
	 */
	ListAdapter mAdapter;
	String stag="on";
	/**
	 * pass_id comes from the intent and is sent as p_id in every server URL and local chat query;
	 * msg holds the URL-encoded text and typedMsg the raw text.
	 */
	String pass_id,msg,typedMsg;
	protected boolean isSatingon = true;
	/**
	 * Chooses hire_status in UpdateHireStatus: true sends "1", false sends "0".
	 */
	boolean myClick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatscreen);
		// Keeps the keyboard closed when the screen opens, even though the message field exists.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		chatactivity = this;
		// Writes "myLogin" first; the else branch below may overwrite it with "myBack".
		saveMyVal("myLogin",context);
		Intent intent = getIntent();
		
		
		dt = intent.getStringExtra("dt");
		// An intent carrying "dt" always opens in login mode; otherwise the mode comes from
		// "myShowValBack".
		if(dt != null){
			pass_id = intent.getStringExtra("pass_id");
			myType = intent.getStringExtra("myType");
			myKey="myLogin";
		}else{
			
			myKeyback = intent.getStringExtra("myShowValBack");
	        myType = intent.getStringExtra("myType");
	        pass_id = intent.getStringExtra("pass_id");
			Log.v("val", "backval"+myKeyback);
			// For example, "MyLogin" matches case-insensitively and gives myKey "myLogin"; any
			// other value gives "myBack". Both are saved so getMyVal returns them later.
			if(myKeyback.equalsIgnoreCase("myLogin")){
				myKey = "myLogin";
				saveMyVal(myKey,context);
			}else{
			    myKey="myBack";
			    saveMyVal(myKey,context);
			}
		}
		// Must run before the next line, because initUi creates typeface and the views that the
		// listeners below are attached to.
		initUi();
		// Without a network, only the alert is shown: no passenger details are fetched and no
		// history is loaded, since the history read happens in the task's onPostExecute.
		if (typeface.isNetworkAvailable(context)) {
			new asyncPassDetail().execute();
		} else {
			String msg = getResources().getString(R.string.network);
			showAlert(msg);
		}
		chatimgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// view menu screen
		InitSlider(myKey, chatimgsetting,8);
		chatimgsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SliderClickevent(myKey);
			}
		});
		msgsendimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typeface.isNetworkAvailable(context)) {
					// A message that is empty after trimming, such as "   ", is ignored with no
					// feedback.
					if(chatedtmsg.getText().toString().trim().equalsIgnoreCase("")){
						
					}else{
						// The keyboard is hidden before sending so the progress dialog and the
						// updated list are not covered.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(msgsendimg.getWindowToken(), 0);
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						new asyncSendmsg().execute();
						}
				} else {
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}
			
			}
		});
		// An empty stored language falls back to "en".
		if (typeface.getMylang(context).equalsIgnoreCase("")) {
    		ltag ="en";
    	} else {
    		ltag = typeface.getMylang(context);
    	}
    	// setLanguage applies ltag before changeChatdata reloads the heading and hint from the
    	// resources.
    	if (ltag.equalsIgnoreCase("en")) {
    		typeface.setLanguage(ltag, context);
			changeChatdata();
		} else {
			typeface.setLanguage(ltag, context);
			changeChatdata();
		}
	}
	/**
	 * Appends only the newest stored message: it queries the chat rows for pass_id and d_id again,
	 * moves to the last row and adds that row to list, then rebinds the list and jumps to its end.
	 * It does anything only once cursor is non-null, that is after asyncPassDetail.onPostExecute
	 * has run its first query.
	 */
	public void showmessags(){
		Log.v("cas", "cs"+(cursor != null ? cursor.getCount() : 0));
		if(cursor != null){
			Log.v("val", "pid2"+pass_id+d_id);
			cursor = connectionDAO.getReceivedChatData(pass_id,d_id);
			// The moveToNext inside the log call also moves the cursor, but moveToLast on the next
			// line sets the position that is read.
			Log.v("as", "scfg"+cursor.moveToNext());
			cursor.moveToLast();
	            	  Log.v("cvxcv", "cxvxcv");
	                  cpid =  cursor.getString(cursor.getColumnIndex("pid"));
	                  Log.v("cvxcv", "cxvxcv"+cpid);
	                  cgmsg =  cursor.getString(cursor.getColumnIndex("msg"));
	                  
	                  cflag =  cursor.getString(cursor.getColumnIndex("flag"));
	                  
	                  chatbean dataObj = new chatbean();
	                  dataObj.setFlag(cflag);
	                  // The flag is kept on the bean, and ListAdapter uses it to choose the row
	                  // layout: "0" is the driver's own side and any other value is the
	                  // passenger's side.
	                  if(dataObj.getFlag().equalsIgnoreCase("1"))
	                  {
	                      dataObj.setmsg(cgmsg);
	                      
	                  }
	                  else
	                  {
	                    dataObj.setmsg(cgmsg);
	                      
	                  }
	                   
	                  list.add(dataObj);
	         ListAdapter mAdapter = new ListAdapter(context, R.layout.chat_raw_list, list);
	        chat_list.setAdapter(mAdapter);
	        // Selecting by the item count moves the view to the end so the new message is visible.
	        chat_list.setSelection(chat_list.getCount());
		}
	     }
	
		/**
		 * Creates the helpers this screen shares across its tasks and binds every view; d_id is
		 * read from midpass and is sent as the driver id with each request.
		 */
		public void initUi() {
		typeface = new Lang_Font_Pref(context);
		chatimageloader = new ImageLoader(context);
		passImageLoader = new ImageLoader(context);
		connectionDAO = new ConnectionDAO(context);
		list = new ArrayList<chatbean>();
		d_id = midpass.getMyID(context);
		chatimgback = (ImageView) findViewById(R.id.chatimgback);
		chatimgsetting = (ImageView) findViewById(R.id.chatimgsetting);
		pass_img = (ImageView) findViewById(R.id.pass_img);
		msgsendimg = (ImageView) findViewById(R.id.msgsendimg);
		callmobilepass = (ImageButton) findViewById(R.id.callmobilepass);
		callmobilepass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL dials at once rather than opening the dialer, and it only runs once
				// a mobile number has arrived.
				if (!p_mobile.equals("")) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + p_mobile));
					startActivity(callIntent);
				}
			}
		});
		chattxtheading = (TextView) findViewById(R.id.chattxtheading);
		passtxtnam = (TextView) findViewById(R.id.passtxtnam);
		passtxtemail = (TextView) findViewById(R.id.passtxtemail);
		chatratingBarextra = (RatingBar) findViewById(R.id.chatratingBarextra);
		
		chatedtmsg = (EditText) findViewById(R.id.chatedtmsg);
		chat_list = (ListView) findViewById(R.id.chat_list);
		// Code to change fontType
		chattxtheading.setTypeface(typeface.getFonts(context));
		passtxtnam.setTypeface(typeface.getFonts(context));
		passtxtemail.setTypeface(typeface.getFonts(context));
		chatedtmsg.setTypeface(typeface.getFonts(context));
		contentlay = (LinearLayout) findViewById(R.id.ll);
	}
	/**
	 * Sets the visible strings after the language has been applied, so the heading and hint follow
	 * the chosen locale.
	 */
	public void changeChatdata(){
		
		chattxtheading.setText(getResources().getString(R.string.chat));
		chatedtmsg.setHint(getResources().getString(R.string.message));
		
	}
	 @Override
	 public void showAlert(String msg) {

         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

         alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

         // set dialog message
         alertDialogBuilder
                 .setMessage(msg).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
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

         alertDialog.show();
     }
	
	
	/**
	 * Fetches the passenger's profile for this driver and passenger pair. doInBackground parses
	 * the JSON and posts view updates with runOnUiThread because it runs off the UI thread.
	 * onPostExecute then loads the stored chat history on the UI thread.
	 */
	class asyncPassDetail extends AsyncTask<String, Void, String> {
		String	status;
		String originalResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The ids are sent as query parameters on a POST with no body.
				HttpPost httppost = new HttpPost(Constants.my_url+ "shortPassengerDetail?p_id="+pass_id+"&d_id="+d_id);

				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "pid" + originalResponse);
				JSONObject object = new JSONObject(originalResponse);
				JSONObject output = object.getJSONObject("response");
				status = output.optString("status");
				Log.v("nam", "statusnam"+status);
				if (status.equalsIgnoreCase("1")) {
					JSONArray jArray = output.getJSONArray("data");
					if(jArray.equals("") || jArray == null){
						String msg = getResources().getString(R.string.nodata);
						showAlert(msg);
					}else{
					// Each item in "data" overwrites the same activity fields, so with several
					// items the last one is what the screen and ListAdapter show.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject output1 = jArray.getJSONObject(i);
						// Checkfornull wraps the text fields; d_id, p_id and rate are taken as
						// returned.
						d_first_name = Constants.Checkfornull(output1.optString("first_name"));
						d_last_name = Constants.Checkfornull(output1.optString("last_name"));
						driver_image = Constants.Checkfornull(output1.optString("driver_image"));
						p_first_name = Constants.Checkfornull(output1.optString("p_first_name"));
						p_last_name = Constants.Checkfornull(output1.optString("p_last_name"));
						passenger_image = Constants.Checkfornull(output1.optString("passenger_image"));
						p_email = Constants.Checkfornull(output1.optString("p_email"));
						p_mobile = Constants.Checkfornull(output1.optString("p_mobile"));
						dd_id = output1.optString("d_id");
						p_id = output1.optString("p_id");
						rate = output1.optString("rate");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								passtxtnam.setText(p_first_name + " "+ p_last_name);
								passtxtemail.setText(p_email);
								chatratingBarextra.setRating(Float.parseFloat(rate));
								// Registers with the real passenger id now that it is known;
								// onStart and onResume ran earlier with p_id still unset.
								ActiveMessageHandler.instance().setActivity(Chat_Activity.this, p_id);
								// An image is loaded only when the URL is neither empty nor the
								// literal text "null".
								if (!passenger_image.equalsIgnoreCase("") && !passenger_image.equals("null")) {
									passImageLoader.DisplayImage(passenger_image, pass_img, false);
								}
							}
						});
					}
					}
				}else if(status.equalsIgnoreCase("-3")){
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
						}
					});
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the local read, whatever the server answered.
			pDialog.dismiss();
			// History comes from the local store, not from the server, so it loads even when the
			// detail request failed.
			cursor = connectionDAO.getReceivedChatData(pass_id,d_id);
			Log.v("as", "s"+cursor);
			if(cursor != null){
				Log.v("val", "pid1"+pass_id+d_id);
				Log.v("as", "scfg"+cursor.getCount());
				// Rows are appended to list in cursor order, one chatbean each, carrying only the
				// message and flag.
				while(cursor.moveToNext()){
                  Log.v("cvxcv", "cxvxcv");
                  cpid =  cursor.getString(cursor.getColumnIndex("pid"));
                  Log.v("cvxcv", "cxvxcv"+cpid);
                  cgmsg =  cursor.getString(cursor.getColumnIndex("msg"));
                  cflag =  cursor.getString(cursor.getColumnIndex("flag"));
                  chatbean dataObj = new chatbean();
                  dataObj.setFlag(cflag);
                  if(dataObj.getFlag().equalsIgnoreCase("1"))
                  {
                      dataObj.setmsg(cgmsg);
                      
                  }
                  else
                  {
                    dataObj.setmsg(cgmsg);
                      
                  }
                   
                  list.add(dataObj);
                }
			mAdapter = new ListAdapter(context, R.layout.chat_raw_list, list);
			// ALWAYS_SCROLL keeps the list pinned to the bottom whenever rows are added later.
			chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	        chat_list.setAdapter(mAdapter);
	        if(chat_list != null){
	        	chat_list.setSelection(chat_list.getCount());
	        }
				
			}
			 

		}

	}

	/**
	 * Sends one message to the server and, on success, mirrors it locally and in the list. Its own
	 * d_id field shadows the activity's and is read again from midpass.
	 */
	class asyncSendmsg extends AsyncTask<String, String, String> {
		String hireStatus;
		String status = "";
		String originalResponse,d_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Chat_Activity.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			d_id = midpass.getMyID(context);
			try {
				msg = chatedtmsg.getText().toString().trim();
				typedMsg= msg;
				// The encoded copy is only for the query string. typedMsg keeps the text as typed for
				// local storage.
				msg = URLEncoder.encode(msg);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// type carries myType from the intent, such as "booking" or "prebooking".
				HttpPost httppost = new HttpPost(Constants.my_url+ "chatingByDriver?p_id="+pass_id+"&d_id="+d_id+"&msg="+msg+"&type="+myType);

				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ",Constants.my_url+ "chatingByDriver?p_id="+pass_id+"&d_id="+d_id+"&msg="+msg+"&type="+myType+ originalResponse);
				JSONObject object = new JSONObject(originalResponse);
				JSONObject output = object.getJSONObject("response");
				status = output.optString("status");
				Log.v("Server Data Get", "devtag" + status);
				// The message goes into the local store with flag "0" only when the status is
				// "1". It uses the raw text typedMsg, not the URL-encoded one.
				if (status.equalsIgnoreCase("1"))
					connectionDAO.inserReceivedChatData(d_id,pass_id,typedMsg,"0");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The status starts as "", so a request that fails before a response is parsed also
			// falls through to the toast.
			if(status.equalsIgnoreCase("1")){
				chatbean dataObj = new chatbean();
				// The text is still in the field because it is cleared only on the next line, so
				// the list shows exactly what was sent.
				dataObj.setmsg(chatedtmsg.getText().toString().trim());
				dataObj.setFlag("0");
				chatedtmsg.setText("");
				list.add(dataObj);
				// The scroll is posted, so it runs after the new adapter below has been set.
				scrollMyListViewToBottom();
				ListAdapter mAdapter = new ListAdapter(context, R.layout.chat_raw_list, list);
		        chat_list.setAdapter(mAdapter);
		        chat_list.setSelection(chat_list.getCount());
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}
			// Dismissed on both paths, after the list has been updated.
			pDialog.dismiss();
		}
	}
	
	/**
	 * Binds each chatbean to a chat_raw_list row, showing either the driver-side block or the
	 * passenger-side block. It holds the same list instance as the activity, and names and images
	 * come from the activity fields filled by asyncPassDetail.
	 */
	private class ListAdapter extends ArrayAdapter<chatbean> {

        private ArrayList<chatbean> data = new ArrayList<chatbean>();
        private Context context;
        public ListAdapter(Context context, int textViewResourceId,ArrayList<chatbean> info)
        {
            super(context, textViewResourceId, info);
            this.data = info;
            this.context=context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            // Reuses a recycled row when one is given and inflates a new one only when convertView
            // is null.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.chat_raw_list, null);
            }
            
            final chatbean obj = data.get(position);
            if (obj != null) {
            	new ViewHolder();

                LinearLayout myll=(LinearLayout) v.findViewById(R.id.my_chat);
                RelativeLayout therell=(RelativeLayout) v.findViewById(R.id.there_chat);

                TextView dname=(TextView) v.findViewById(R.id.d_name);
                TextView pname=(TextView) v.findViewById(R.id.p_name);
                TextView dmsg=(TextView) v.findViewById(R.id.d_msg);
                ImageView dimg=(ImageView)v.findViewById(R.id.img_dri);
                TextView p_msg=(TextView) v.findViewById(R.id.p_msg);
                ImageView pimg=(ImageView) v.findViewById(R.id.img_p);
                
                
                // Flag "0" marks a message this driver sent, shown in my_chat with d_msg. Any
                // other flag shows there_chat with p_msg; the hidden block is set to GONE so a
                // recycled row does not show both.
                if (obj.getFlag().equalsIgnoreCase("0")) {
                	therell.setVisibility(View.GONE);
                	myll.setVisibility(View.VISIBLE);
                    dmsg.setText(obj.getmsg());
                    pname.setText(p_first_name+" "+p_last_name);
                    dname.setText(d_first_name+" "+d_last_name);
                    
                    
                }
                else{
                	myll.setVisibility(View.GONE);
                	therell.setVisibility(View.VISIBLE);
                    p_msg.setText(obj.getmsg());
                    pname.setText(p_first_name+" "+p_last_name);
                    dname.setText(d_first_name+" "+d_last_name);
                    Log.e(p_first_name+" "+p_last_name, "Testttttt else"+d_first_name+" "+d_last_name);
                }
                
                // Both images are checked for null, empty and the literal "null" before loading,
                // since the fields stay null until the details arrive.
                if (driver_image != null && !driver_image.equalsIgnoreCase("") && !driver_image.equals("null")) {
                	chatimageloader.DisplayImage(driver_image, dimg, true);
                }
                if (passenger_image != null && !passenger_image.equalsIgnoreCase("") && !passenger_image.equals("null")) {
                	chatimageloader.DisplayImage(passenger_image, pimg, true);
                }
            }

            return v;

        }

        public class ViewHolder
        {

        }
    }
	
	@Override
	public void onStop(){
		super.onStop();
		// Clears the handler registration with passenger id "0" once the screen is no longer
		// visible.
		ActiveMessageHandler.instance().setActivity(null,"0");
	}
	@Override
	public void onBackPressed(){
		// Chooses the return screen from myType: "booking" and any unknown type go to MainMapUDP
		// with "myShowVal", and "prebooking" goes to Prebooklist with "myShowValBack". Each branch
		// reads myVal into the intent before removing it from "SaveRide", so the mode is passed on
		// and then cleared.
		typeface.all_class_finish();
		Log.v("my ", "my "+getMyVal(context));
		if(myType.equalsIgnoreCase("booking")){
			Intent i = new Intent(context,MainMapUDP.class);
			i.putExtra("myShowVal", getMyVal(context));
			// CLEAR_TOP brings back an existing instance of the target screen and removes the
			// activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			ActiveMessageHandler.instance().setActivity(null,"0");
			SharedPreferences dchatback = context.getSharedPreferences("SaveRide",Context.MODE_PRIVATE);
			dchatback.edit().remove("myVal").commit();
		}else if(myType.equalsIgnoreCase("prebooking")){
			Intent i = new Intent(context,Prebooklist.class);
			i.putExtra("myShowValBack", getMyVal(context));
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			ActiveMessageHandler.instance().setActivity(null,"0");
			SharedPreferences dchatback = context.getSharedPreferences("SaveRide",Context.MODE_PRIVATE);
			dchatback.edit().remove("myVal").commit();
		}else{
			Intent i = new Intent(context,MainMapUDP.class);
			i.putExtra("myShowVal", getMyVal(context));
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			ActiveMessageHandler.instance().setActivity(null,"0");
			SharedPreferences dchatback = context.getSharedPreferences("SaveRide",Context.MODE_PRIVATE);
			dchatback.edit().remove("myVal").commit();
		}
	}
	/***
	 * ACTION: use to scroll listview at last position
	 * @param VOID: NA;
	 * @return VOID: NA;
	 ***/
	private void scrollMyListViewToBottom() {
	    // Posting defers the scroll until the list has processed its new adapter; the target index
	    // is the last row, count minus one.
	    chat_list.post(new Runnable() {
	        @Override
	        public void run() {
	            // Select the last row so it will be visible
	        	chat_list.smoothScrollToPosition(mAdapter.getCount() - 1);
	        }
	    });
	}
	/***
	 * ACTIION: Use to get value stored in shared preference.
	 * @param Context: pass current context of activity in which you are using this function;
	 * @return String: return String which is stored in shared preference.
	 ***/
	public String getMyVal(Context c) {
		// Returns "" when no mode has been saved yet.
		chatback = c.getSharedPreferences("SaveRide", Context.MODE_PRIVATE);
		return chatback.getString("myVal", "");
	}
	/***
	 * ACTION: Use to save value in shared preference.
	 * @param String: pass String which you want to store in shared peference;
	 * @param Context: pass current context of activity in which you are using this function;
	 * @return VOID: NA;
	 ***/
	public void saveMyVal(String str,Context c){
		// commit writes synchronously, so a getMyVal call that follows sees the new value.
		chatback = c.getSharedPreferences("SaveRide", Context.MODE_PRIVATE);
		SharedPreferences.Editor dchatback = chatback.edit();
		dchatback.putString("myVal", str);
		dchatback.commit();
	}
	/***
	 * ACTION: this is life cycle method onResume use to set another activity for broadcaster
	 * @param VOID: NA;
	 * @return VOID: NA;
	 ***/
	@Override
	public void onResume(){
		super.onResume();
		Log.i("broadcastReceiver", "broadcastReceiver");
		// Registers under both overloads; p_id is still null on the first resume, until
		// asyncPassDetail re-registers with the real id.
		ActiveMessageHandler.instance().setActivity(Chat_Activity.this);
		ActiveMessageHandler.instance().setActivity(Chat_Activity.this, p_id);
	}
	@Override
	protected void onStart() {
		Log.i("broadcastReceiver", "broadcastReceiver");
		// Registration happens before super.onStart here, whereas onPause clears it after
		// super.onPause.
		ActiveMessageHandler.instance().setActivity(Chat_Activity.this);
		ActiveMessageHandler.instance().setActivity(Chat_Activity.this, p_id);
		super.onStart();
	}
	@Override
	public void onPause(){
		super.onPause();
		// Clears both registrations so ActiveMessageHandler no longer targets this screen while it
		// is paused.
		ActiveMessageHandler.instance().setActivity(null);
		ActiveMessageHandler.instance().setActivity(null, "0");
	} 
	/**
	 * Sends the driver's hire status to the server, chosen by myClick, and keeps the returned
	 * status; it has no onPostExecute, so the result does not reach the UI.
	 */
	class UpdateHireStatus extends AsyncTask<String, String, String> {
		String originalResponse, status,d_id;
		String hireStatus;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {
			
			d_id = midpass.getMyID(context);
			Log.v("Driver Id",d_id);
			if(myClick){
				hireStatus = "1";
			}else{
				hireStatus = "0";
			}
			Log.d("status : ", hireStatus+" id "+d_id);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// hire_status is "1" or "0" and d_id is read fresh from midpass inside
				// doInBackground.
				HttpPost httppost = new HttpPost(Constants.my_url+"updateHireStatus?hire_status="+hireStatus+"&d_id="+d_id);

				
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "pid" + originalResponse);
				JSONObject object = new JSONObject(originalResponse);
				JSONObject output = object.getJSONObject("response");

				status = output.optString("status");
				Log.v("Server Data Get", status);
				
				

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		
	}
}
