/*
 * Shows a taxi driver's account screen and lets the driver switch service on or off and the app
 * language between English and Spanish. On create it binds views, works out a navigation key from
 * the launching intent, and, when online, starts MyAccountAsync. That task posts to the account
 * endpoint, parses the reply into the account list, the feedback list and the static car-image
 * lists, then fills the header, rating, image strip and review list on the UI thread.
 * ToggleService asks the server for the opposite of the saved service status and flips the saved
 * status, toggle and location client only on success. The phone and edit buttons read the first
 * loaded account record, so they do nothing until loading has filled it.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.cyvavo.yotaxi.ui.HorizontalListView;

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

/**
 * The slider methods InitSlider, SliderClickevent and Refresh_Sliding_Menu are inherited from
 * SlidingMenu. showAlert overrides a method declared in that base type.
 */
public class MyAccount extends SlidingMenu {
	
	private HorizontalListView myaccountListView;
	private ImageView maimgback;
	private ImageLoader imageloader;
	private ImageView maimgpess;
	private TextView matxtname;
	private TextView matxtheading;	
	private TextView matexinumber;
	private TextView malicenceno;
	private TextView matexino;
	private TextView malicno;
	private TextView matxtrat;
	private ImageView maphoneicon;
	private LinearLayout maepressllinmap,mappressllinmap,mampressllinmap,mabpressllinmap,mahpressllinmap;
	private ImageView maimgsetting;
	private ImageView maediticon;
	private ImageView mainfoicon;
	private TextView maReview,matxtService;
	private ListView malistView1;
	private TextView macartype;
	private String MyaccountURL;
	private String U_id;
	private LinearLayout mallmyaccount,contentlay;
	private RatingBar maratingBar; 
	private StatusStore ss;
	 public ProgressDialog pDialog;
	 public GetterSetterForList ListdataSeter;
	 /**
	  * Both static lists are refilled by MyAccountAsync on a worker thread and cleared at the
	  * start of each load. car_Id holds each image's taxi_image_id in the order the images were
	  * parsed.
	  */
	 public static	 ArrayList<String> car_Id =new ArrayList<String>();
	 /**
	  * Read by Carimageadapter for its count and image URLs. doInBackground replaces this
	  * reference with a new list for each account record, so after parsing it holds only the last
	  * record's images.
	  */
	 public static	 ArrayList<GetterSetterForList> Carimagelistr=new ArrayList<GetterSetterForList>();
		
	 /**
	  * Feedback rows, one per review, bound to malistView1 through MainMenuList after a successful
	  * load.
	  */
	 ArrayList<GetterSetterForList> listadapter;
	 ImageView maiconcarno;
	  Button place_holder_bttn;
	  LinearLayout place_holder_taxi;
		 /**
		  * Set to the live instance in onCreate and exposed statically so other code can reach
		  * this screen.
		  */
		 public static Activity myaccountactivity=null;
		
		 /**
		  * Account records from the server. Index 0 feeds the header fields, the call button and
		  * the edit screen, and the click handlers return early while it is still empty.
		  */
		 ArrayList<GetterSetterForList> mAlistadapter = new ArrayList<GetterSetterForList>();

		 SaveIdPass midpass=new SaveIdPass();
		 public Lang_Font_Pref typeface;
		 /**
		  * True while service is shown as on. The on/off labels only start ToggleService when the
		  * tapped side differs from this flag.
		  */
		 boolean Service_flag=false;
		 boolean myClick;
		 /**
		  * myKey is either "myLogin" or "myBack" and is handed on to EditAccount and MainMapUDP so
		  * they keep the same navigation mode.
		  */
		 private String myKeyback,myKey;
		 
	 	LinearLayout  language_toogle,serviceono_fftoogle;
		TextView   txt_arebic,txt_english,servcie_txt,servicetxton,servicetxtoff,language_txt;
		
		private ImageView  review_img_bottom;
		private TextView  review_not_avia;
		Context context=this;
		String[] lang = {"English","Spanish"};
		 PopupWindow detailView;
		/**
		 * Updated from the saved status in MyAccountAsync.onPostExecute. onCreate works with its
		 * own local variable of the same name instead.
		 */
		String stag = "on";
		protected boolean isSatingon = true;
			
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.myaccount);
			myaccountactivity=this;
			typeface = new Lang_Font_Pref(this);
			listadapter=new ArrayList<GetterSetterForList>();
			imageloader=new ImageLoader( this);
			
			 language_toogle=(LinearLayout)findViewById(R.id.language_toogle);
			 serviceono_fftoogle=(LinearLayout)findViewById(R.id.serviceono_fftoogle);
			 servicetxtoff=(TextView)findViewById(R.id.servicetxtoff);
			 servicetxton =(TextView)findViewById(R.id.servicetxton);
			 review_not_avia=(TextView)findViewById(R.id.review_not_avia);
			 
			
			 txt_arebic =(TextView)findViewById(R.id.txt_arebic);
			 txt_english =(TextView)findViewById(R.id.txt_english);
			 servcie_txt =(TextView)findViewById(R.id.servcie_txt);
			
			
			 matxtname=(TextView)findViewById(R.id.matxtname);
			 matexinumber=(TextView)findViewById(R.id.matexinumber);
			 malicenceno=(TextView)findViewById(R.id.malicenceno);
			 language_txt=(TextView)findViewById(R.id.language_txt);
			 maratingBar = (RatingBar) findViewById(R.id.maratingBar);
			 macartype=(TextView)findViewById(R.id.macartype);
			 
			 maediticon=(ImageView)findViewById(R.id.maediticon);
			 place_holder_bttn= (Button)findViewById(R.id.place_holder_bttn);
			 place_holder_bttn.setClickable(false);
			 place_holder_taxi=(LinearLayout)findViewById(R.id.place_holder_taxi);
			 review_img_bottom=(ImageView)findViewById(R.id.review_img_bottom);
			 maphoneicon=(ImageView)findViewById(R.id.maphoneicon);
			 mainfoicon=(ImageView)findViewById(R.id.mainfoicon);
			 maimgsetting=(ImageView)findViewById(R.id.maimgsetting);
		
			 
			 maimgpess=(ImageView)findViewById(R.id.mac_imgpess);
			 maReview=(TextView)findViewById(R.id.maReview);
			 matxtService=(TextView)findViewById(R.id.matxtService);
			 malistView1 =(ListView)findViewById(R.id.malistView1);
			
			 myaccountListView=(HorizontalListView)findViewById(R.id.myaccountListView);
			
			 maimgback=(ImageView)findViewById(R.id.maimgback);
			 contentlay=(LinearLayout)findViewById(R.id.ll);
			 
			 // A missing extra or "myLogin" yields myKey "myLogin". Any other value, such as
			 // "fromMap", yields "myBack".
			 myKeyback=getIntent().getStringExtra("myShowValBack");
			 Log.v("val", "123456 Myacc"+myKeyback);
			 if(myKeyback!=null){
		    if(myKeyback.equalsIgnoreCase("myLogin")){
		    	myKey="myLogin";
		    }
		    else{
		    	myKey="myBack";
		    }
			 }else{
				 myKey="myLogin";
			 }
			 maimgback.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
			               onBackPressed();
						
					}
				});


			 ss=new StatusStore(this);
			 // The driver id comes from SaveIdPass and is appended to the query string of the POST
			 // URL. No escaping is applied, so the id must already be URL-safe.
			 U_id=midpass.getMyID(this);
			 
			 MyaccountURL=Constants.my_url+"GetMyAccount?taxi_id="+U_id;
		
		mainfoicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(typeface.isNetworkAvailable(context)){
					Intent i=new Intent(MyAccount.this,InfoAccountNew.class);
					startActivity(i);
				}
				else {
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}
				
			}
		});
		 
		
			// Without a network the fetch is skipped and only an alert is shown, so the fields
			// keep their layout defaults and mAlistadapter stays empty.
			if(typeface.isNetworkAvailable(this)){
				new MyAccountAsync().execute();
		 
		}else {
			String msg = getResources().getString(R.string.network);
			showAlert(msg);
		} 

			 maphoneicon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(mAlistadapter.isEmpty()) return;
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// Android allows only with the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"+mAlistadapter.get(0).getMobile()));
					 startActivity(callIntent);
				}
			});
				maediticon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mAlistadapter.isEmpty()) return;
						// The first record's fields travel as extras so EditAccount can prefill
						// its form. CLEAR_TOP plus finish() closes this screen, so returning from
						// the editor needs a fresh launch and reload.
						Intent i=new Intent(MyAccount.this,EditAccount.class);
						i.putExtra("Taxi_Id", mAlistadapter.get(0).getTaxi_id());
						i.putExtra("First_Name", mAlistadapter.get(0).getFirst_name());
						i.putExtra("Last_Name", mAlistadapter.get(0).getLast_name());
						i.putExtra("TexiNO", mAlistadapter.get(0).getTaxi_num());
						i.putExtra("License_number", mAlistadapter.get(0).getLicense_number());
						i.putExtra("Mobile", mAlistadapter.get(0).getMobile());
						i.putExtra("Model_no", mAlistadapter.get(0).getModel_number());
						i.putExtra("D_image", mAlistadapter.get(0).getD_image());
						i.putExtra("myShowValBack", myKey);
						Log.v("First_Name", mAlistadapter.get(0).getFirst_name()+"First_Name");
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
						
					}
				});
			 matxtname.setTypeface(typeface.getFonts(this));
			 matexinumber.setTypeface(typeface.getFonts(this));
			 malicenceno.setTypeface(typeface.getFonts(this));
			 macartype.setTypeface(typeface.getFonts(this));
			 review_not_avia.setTypeface(typeface.getFonts(this));
			 
			 language_txt.setTypeface(typeface.getFonts(this));
			 matxtheading=(TextView)findViewById(R.id.matxtheading);
			// Passes the navigation key and the settings icon to the inherited slider setup. The
			// same key is used by the settings icon click below.
			InitSlider(myKey,maimgsetting,1);
			maimgsetting.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SliderClickevent(myKey);
				}
			});
			
			 servcie_txt.setTypeface(typeface.getFonts(this));
			
			
			String stag;
			// An empty saved status counts as "on", so a fresh install starts with service shown
			// as on until the server reply overrides it.
			if(typeface.getMyStatus(this).equalsIgnoreCase("")){
				 stag="on";
			}else{
				stag=typeface.getMyStatus(this);
			}
			if(stag.equalsIgnoreCase("on")){
				Service_flag=true;
				serviceono_fftoogle.setBackgroundResource(R.drawable.on_img);
				servicetxton.setTextColor(Color.WHITE);
				servicetxtoff.setTextColor(Color.parseColor("#636363"));
				
			}else{
				Service_flag=false;
				serviceono_fftoogle.setBackgroundResource(R.drawable.off_img);
				servicetxtoff.setTextColor(Color.WHITE);
				servicetxton.setTextColor(Color.parseColor("#636363"));
				
			}
			
			
			
			
			// ToggleService chooses its direction from the saved status, not from which label was
			// tapped. Service_flag only gates whether a request is sent at all.
			servicetxtoff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(typeface.isNetworkAvailable(context)){
						if(Service_flag){
							new ToggleService().execute();
						}
					}else {
						String msg = getResources().getString(R.string.network);
						showAlert(msg);
					} 	


				}
			});
			servicetxton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(typeface.isNetworkAvailable(context)){
						if(!Service_flag){
							new ToggleService().execute();
						}
				}else {
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				} 
				}
			});
			
			// Selecting this label stores and applies the language tag "es". changeMyaccount then
			// re-reads every translated string so the visible labels change without recreating the
			// activity.
			txt_arebic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					
					language_toogle.setBackgroundResource(R.drawable.select2);
					
				txt_arebic.setTextColor(Color.WHITE);
				txt_english.setTextColor(Color.parseColor("#636363"));
				// maiconcarno is assigned later in onCreate. Clicks can only arrive after onCreate
				// returns, so it is set by the time this runs.
				maiconcarno.setBackgroundResource(R.drawable.icon_car2);
					
						ltag="es";
						
						typeface.saveMylang(ltag);
						typeface.setLanguage(ltag, context);						
						changeMyaccount();

				}
			});
			txt_english.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					language_toogle.setBackgroundResource(R.drawable.select1);
					txt_english.setTextColor(Color.WHITE);
					txt_arebic.setTextColor(Color.parseColor("#636363"));
					maiconcarno.setBackgroundResource(R.drawable.icon_car2);
					
					
					ltag="en";
					
					typeface.saveMylang(ltag);
					typeface.setLanguage(ltag, context);						
					changeMyaccount();

				}
			});
			// This lookup must come before Language_Function, which sets this view's background.
			maiconcarno=(ImageView)findViewById(R.id.maiconcarno);
			Language_Function();
			

		}
	
		String ltag="en";
		String isSelected = "";
		/**
		 * Reads the saved language, treating an empty value as "en". Only "en" shows the English
		 * option selected, and any other stored tag shows the Spanish option.
		 */
		public void Language_Function(){
if(typeface.getMylang(context).equalsIgnoreCase("")){
	 ltag="en";
}else{
	ltag=typeface.getMylang(context);
}

if(ltag.equalsIgnoreCase("en")){
	language_toogle.setBackgroundResource(R.drawable.select1);
	txt_english.setTextColor(Color.WHITE);
	txt_arebic.setTextColor(Color.parseColor("#636363"));
	maiconcarno.setBackgroundResource(R.drawable.icon_car2);
}else{
	language_toogle.setBackgroundResource(R.drawable.select2);
	txt_arebic.setTextColor(Color.WHITE);
	txt_english.setTextColor(Color.parseColor("#636363"));
	maiconcarno.setBackgroundResource(R.drawable.icon_car2);
}

		}
	
		@Override
		public void onBackPressed() {
			// super.onBackPressed() finishes this activity by default. The map screen is then
			// started with myKey under "myShowVal", and CLEAR_TOP removes any activities stacked
			// above an existing map instance.
			super.onBackPressed();
			Intent intent=new Intent();
			intent.setClass(MyAccount.this,MainMapUDP.class);
			intent.putExtra("myShowVal", myKey);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
            finish();
		}
		  /**
		   * Must run after typeface.setLanguage so getResources() returns strings for the new
		   * locale. It also refreshes the inherited sliding menu so its labels follow the change.
		   */
		  public void changeMyaccount() {
		
		matxtheading.setText(getResources().getString(R.string.myaccount));
		servcie_txt.setText(getResources().getString(R.string.service));
		language_txt.setText(getResources().getString(R.string.language));
		maReview.setText(getResources().getString(R.string.review));
		
		
		servicetxtoff.setText(getResources().getString(R.string.off));
		servicetxton.setText(getResources().getString(R.string.on));
		txt_arebic.setText(getResources().getString(R.string.spanish));
		review_not_avia.setText(getResources().getString(R.string.no_review_avi));
		txt_english.setText(getResources().getString(R.string.english));
		place_holder_bttn.setText(getResources().getString(R.string.no_images_avi));
		Refresh_Sliding_Menu();
		  }
		/**
		 * Order of work: onPreExecute shows a non-cancelable progress dialog, doInBackground
		 * fetches and parses while setting status, and onPostExecute binds views and always
		 * dismisses the dialog. A status of "1" means success, and any other value ends in a
		 * toast.
		 */
		class MyAccountAsync extends AsyncTask<String, Void, String> {
			String status = "";
			String service_off_on_tag;
			@Override
			protected String doInBackground(String... params) {
				// Both static lists are emptied before the request, so readers see an empty list
				// while the load runs.
				car_Id.clear();
				Carimagelistr.clear();
				Log.v("MyaccountURL", U_id+"MyaccountURL"+MyaccountURL);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(MyaccountURL);
				HttpResponse response;
				try {
					response = httpclient.execute(httppost);
					String originalResponse = EntityUtils.toString(response.getEntity());
					Log.v("----History list Item response------", MyaccountURL + "check responce"
								+ originalResponse);
					System.out.println("heeeeeeeeeee" + originalResponse);
					JSONObject jsonObj = new JSONObject(originalResponse);
					// Expects a reply shaped like {"response":{"status":"1","data":[...]}}. A
					// missing "response" object throws and is caught below.
					JSONObject output = jsonObj.getJSONObject("response");
					status = output.optString("status");
					if (status.equalsIgnoreCase("1")) {
						JSONArray jArray = output.getJSONArray("data");
						// An empty data array blanks status so onPostExecute takes the toast path.
						// The alert is posted with runOnUiThread because dialogs cannot be shown
						// from this worker thread.
						if(jArray.length() > 0){
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject output1 = jArray.getJSONObject(i);
							ListdataSeter = new GetterSetterForList();
						
							// optString returns an empty string for absent keys, so each field is
							// a string before Constants.Checkfornull is applied.
							String d_id = output1.optString("d_id"),model_number = output1.optString("model_number"),
									license_number = output1.optString("license_number"),
									taxi_num = output1.optString("taxi_num"),
									first_name = output1.optString("first_name"),
									last_name = output1.optString("last_name"),
									d_image = output1.optString("d_image"),
									rating= output1.optString("rating"),
									mobile= output1.optString("mobile");
							String 	service_off_on= output1.optString("service_off_on");
							// Holds the value from the last record parsed. onPostExecute reads it
							// only on success, when at least one record was parsed, so it is
							// non-null there.
							service_off_on_tag=service_off_on;
							// A missing or non-numeric rating throws NumberFormatException. The
							// catch below clears status, so the error toast is shown instead.
							float ratting=Float.parseFloat(rating);
							ListdataSeter.setTaxi_id(d_id);
							ListdataSeter.setModel_number(Constants.Checkfornull(model_number));
							ListdataSeter.setLicense_number(Constants.Checkfornull(license_number));
							ListdataSeter.setTaxi_num(Constants.Checkfornull(taxi_num));
							ListdataSeter.setFirst_name(Constants.Checkfornull(first_name));
							ListdataSeter.setLast_name(Constants.Checkfornull(last_name));
							ListdataSeter.setD_image(Constants.Checkfornull(d_image));
							ListdataSeter.setRating(ratting);
							ListdataSeter.setMobile(Constants
									.Checkfornull(mobile));
							ListdataSeter.setTag_for_service(service_off_on);
							mAlistadapter.add(ListdataSeter);
							
							Log.v("jordan rating", "ratttt" + ratting);
							// getString throws when the "feedback" key is absent, which lands in
							// the catch and blanks status. A JSON null reads as the text "null"
							// and is skipped, and anything else must parse as an array.
							String feedback = output1.getString("feedback");
							if (!feedback.equalsIgnoreCase("null")) {
								JSONArray forfeedback = output1
										.getJSONArray("feedback");
								for (int j = 0; j < forfeedback.length(); j++) {
									JSONObject feedbakoutput = forfeedback
											.getJSONObject(j);

									String feedback_data = feedbakoutput
											.optString("feedback");
									String feedback_First_Name = feedbakoutput
											.optString("first_name");
									String feedback_Last_Name = feedbakoutput
											.optString("last_name");

									
									// Each review becomes its own row object in listadapter,
									// separate from the account record added to mAlistadapter.
									ListdataSeter = new GetterSetterForList();
								
									ListdataSeter.setFeedback_data(Constants.Checkfornull(feedback_data));
									ListdataSeter.setFeedback_First_Name(Constants.Checkfornull(feedback_First_Name));
									ListdataSeter.setFeedback_Last_Name(Constants.Checkfornull(feedback_Last_Name));
									listadapter.add(ListdataSeter);
								}
							}

							// A missing taxi_images key throws the same way as a missing feedback
							// key. With several records, car_Id keeps every record's ids while
							// Carimagelistr is rebuilt for each one.
							JSONArray taxi_images = output1
									.getJSONArray("taxi_images");
							Log.v("carimage?", "carimage=" + taxi_images);
							Carimagelistr = new ArrayList<GetterSetterForList>();
		
							for (int k = 0; k < taxi_images.length(); k++) {
								JSONObject feedbakoutput = taxi_images.getJSONObject(k);
								ListdataSeter = new GetterSetterForList();

								String Car_image = feedbakoutput.optString("image");
								String taxi_image_id = feedbakoutput.optString("taxi_image_id");
								Log.v("Car_image?", "Car_image=" + Car_image);
								
								ListdataSeter.setCar_image(Constants
										.Checkfornull(Car_image));
								
								ListdataSeter.setTaxi_image_id(Constants
										.Checkfornull(taxi_image_id));
								
								System.out.println("jsoncarID" + taxi_image_id);
								Carimagelistr.add(ListdataSeter);
								car_Id.add(taxi_image_id);

							}
							Log.v("Result", "ROBIN Size "+Carimagelistr.size());
						}
						}else{
							status = "";
							final String msg = getResources().getString(R.string.nodata);
							runOnUiThread(new Runnable() {
								public void run() { showAlert(msg); }
							});
						}
					}else if(status.equalsIgnoreCase("-3")){
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.nolatlong),
								Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.nolatlong),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					status = "";
				}

				return null;

			}

			@Override
			protected void onCancelled(String result) {
				super.onCancelled(result);
			}

			@Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
				// On success at least one record was added, so index 0 of mAlistadapter is safe to
				// read in this branch.
				if (status.equalsIgnoreCase("1")) {
					
				
					ImageLoader imageLoader=new ImageLoader(MyAccount.this);
					for (int i = 0; i < 10; i++) {

						Log.v("dfdsf",
								"dsfds" + mAlistadapter.get(0).getFirst_name());
					}
					
					matxtname.setText(mAlistadapter.get(0).getFirst_name() + " " + mAlistadapter.get(0).getLast_name());
					matexinumber.setText(mAlistadapter.get(0).getTaxi_num());
					malicenceno.setText(mAlistadapter.get(0).getLicense_number());
					maratingBar.setRating(mAlistadapter.get(0).getRating());
					macartype.setText(mAlistadapter.get(0).getModel_number());
					int onetime=1;
					String imageFroUrl=mAlistadapter.get(0).getD_image();
					if(onetime==1){
						
						// The driver photo is requested only when the URL is neither empty nor the
						// literal text "null". Otherwise maimgpess keeps its layout image.
						if(!imageFroUrl.equalsIgnoreCase("") && !imageFroUrl.equals("null")){
						imageLoader.DisplayImage(imageFroUrl,maimgpess, false);
						}
						onetime++;
					}
                    
					// The server value "0" saves "off" and any other value saves "on". The status
					// is then read back into the stag field to paint the toggle, so the server's
					// state wins over what onCreate showed.
					if(service_off_on_tag.equalsIgnoreCase("0")){
						typeface.saveMyStatus("off");	
					}else{
						typeface.saveMyStatus("on");
					}
					stag=typeface.getMyStatus(MyAccount.this);
          			if(stag.equalsIgnoreCase("on")){
        				Service_flag=true;
        				serviceono_fftoogle.setBackgroundResource(R.drawable.on_img);
        				servicetxton.setTextColor(Color.WHITE);
        				servicetxtoff.setTextColor(Color.parseColor("#636363"));
        				
        				
        			}else{
        				Service_flag=false;
        				serviceono_fftoogle.setBackgroundResource(R.drawable.off_img);
        				servicetxtoff.setTextColor(Color.WHITE);
        				servicetxton.setTextColor(Color.parseColor("#636363"));
        				
        			}
                   
					maReview.setTypeface(typeface.getFonts(MyAccount.this));
					matxtService.setTypeface(typeface.getFonts(MyAccount.this));
					myaccountListView.setAdapter(new Carimageadapter());
					
					malistView1.setAdapter(new MainMenuList(MyAccount.this, R.layout.passanger_profile_custome_listview, listadapter));
					// With no reviews, the "no review" text is shown and the decorative image is
					// hidden. The two views swap roles when reviews exist.
					if(listadapter.size()<=0){
						review_not_avia.setVisibility(View.VISIBLE);
						review_img_bottom.setVisibility(View.INVISIBLE);
					}
					else {
						review_not_avia.setVisibility(View.INVISIBLE);
						review_img_bottom.setVisibility(View.VISIBLE);
					}
					Log.v("fgf", "gdfgdf"+Carimagelistr.size());
					// With no car images, the horizontal list is removed from layout and the
					// placeholder panel is shown instead.
					if(Carimagelistr.size()==0){
						myaccountListView.setVisibility(View.GONE);
						place_holder_taxi.setVisibility(View.VISIBLE);
					}
					else{
						place_holder_taxi.setVisibility(View.GONE);
						myaccountListView.setVisibility(View.VISIBLE);
					}
					
				} else if(status.equalsIgnoreCase("-3")){
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.nolatlong),
							Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.nolatlong),
							Toast.LENGTH_LONG).show();
				}
				// Runs after every branch, so the non-cancelable dialog from onPreExecute is
				// always closed.
				pDialog.dismiss();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(MyAccount.this);
				pDialog.setMessage(getResources().getString(R.string.loading_txt));
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}
		/**
		 * Adapter for the horizontal car-image strip. Its count comes from the static
		 * Carimagelistr, while getItem returns null and getItemId returns 0, so callers cannot
		 * fetch items through the adapter.
		 */
		class Carimageadapter extends BaseAdapter 
		{
			@Override
			public int getCount() 
			{
				
				return Carimagelistr.size();
				
				
			}
			@Override
			public Object getItem(int position) 
			{
				
				return null;
			}
			
			@Override
			public long getItemId(int position) 
			{
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				 // A new ImageLoader and a freshly inflated row are made on each call, and
				 // convertView is not reused.
				 ImageLoader taxiimg = new ImageLoader(MyAccount.this);
				
   	LayoutInflater inflater= getLayoutInflater();
   	
   	View row1=inflater.inflate(R.layout.spinnerimage,parent,false);
   	ImageView menuitemImage = (ImageView) row1.findViewById(R.id.spinnerImage);
   	
   	menuitemImage.setScaleType(ImageView.ScaleType.FIT_XY);
   	// Bounds are integer percentages of the screen size held in StatusStore, multiplied before
   	// dividing. For example, at 1080x1920 the minimum is 270x576 and the maximum is 540x960.
   	menuitemImage.setMinimumHeight((30 * StatusStore.SCREEN_HEIGHT) / 100);
	menuitemImage.setMinimumWidth((25 * StatusStore.SCREEN_WIDTH) / 100);
	menuitemImage.setMaxHeight((50 * StatusStore.SCREEN_HEIGHT) / 100);
	menuitemImage.setMaxWidth((50 * StatusStore.SCREEN_WIDTH) / 100);
   		
   		for (int i = 0; i <= Carimagelistr.size(); i++) {
   		
   		 
   		taxiimg.DisplayImage(Carimagelistr.get(position).getCar_image(), menuitemImage, false);
		}
   	
   	return row1;
   
	}
   
   }
		
		@Override
		public  void showAlert(String msg) {

			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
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

			final AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		
	/**
	 * pos 1 shows the service-off message and any other value shows the service-on message.
	 * ToggleService passes 1 after switching off and 2 after switching on.
	 */
	public void ShowServiceAlert(int pos){
	 
	AlertDialog.Builder alert = new AlertDialog.Builder(context);
	if(pos==1){
	alert.setMessage(getResources().getString(R.string.service_off_txt));
	}else{
		alert.setMessage(getResources().getString(R.string.service_on_txt));	
	}
	 alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface arg0, int arg1) {
			 arg0.dismiss();
		 }
	});
	 alert.show();
	  
	}
		/**
		 * Toggles the driver's service on the server and, only after the server confirms, updates
		 * the saved status, the toggle views and the map screen's location client.
		 */
		class ToggleService extends AsyncTask<String, String, String> {
			
			String serviceStatus;
			String d_id,stag_;
			String originalResponse,status;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(String... args) {
				d_id = midpass.getMyID(MyAccount.this);
				Log.v("Driver Id",d_id);
				
				// An empty saved status is again treated as "on", so the first toggle on a fresh
				// install requests serviceOff.
				if(typeface.getMyStatus(MyAccount.this).equalsIgnoreCase("")){
					 stag_="on";
				}else{
					stag_=typeface.getMyStatus(MyAccount.this);
				}
				// Request the opposite of the current service state
				if(stag_.equalsIgnoreCase("on")){
					serviceStatus="0";
				}else{
					serviceStatus="1";
				}
				
				Log.d("status : ", serviceStatus+" id "+d_id);
				
				try {
					String url ="";
					// serviceStatus "1" calls the serviceOn endpoint and "0" calls serviceOff,
					// both under Constants.myPrebooking_url with the driver id in the query.
					if(serviceStatus.equals("1")){
						 url = Constants.myPrebooking_url+"serviceOn?d_id="+d_id;
					}else{
						url = Constants.myPrebooking_url+"serviceOff?d_id="+d_id;
					}
					
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);
					HttpResponse response = httpclient.execute(httppost);
					originalResponse = EntityUtils.toString(response.getEntity());
					Log.v("Notification Response :- ", "" + originalResponse);
					JSONObject jsonObj = new JSONObject(originalResponse);
					JSONObject output = jsonObj.getJSONObject("response");
					status=output.optString("status");
					Log.e("Server Data Get","Server Data Get"+status+" URL "+url);
				} catch (ClientProtocolException  e) {
					e.printStackTrace();
				} catch (IOException  e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
								
				// Only a confirmed "1" flips local state. Any other reply leaves the saved status,
				// toggle and Service_flag as they were, and no message is shown.
				if("1".equalsIgnoreCase(status)){
					if(stag_.equalsIgnoreCase("on")){
						stag_="off";
						typeface.saveMyStatus(stag_);	
						// The static location client belongs to MainMapUDP and may not exist yet,
						// hence the null check. Going off disconnects it and going on reconnects
						// it.
						if(MainMapUDP.mLocationClient!=null){
						MainMapUDP.mLocationClient.disconnect();
						}
						Service_flag=false;
	        				serviceono_fftoogle.setBackgroundResource(R.drawable.off_img);
	        				servicetxtoff.setTextColor(Color.WHITE);
	        				servicetxton.setTextColor(Color.parseColor("#636363"));
	        				
						ShowServiceAlert(1);
					}else{
						stag_="on";
	        			typeface.saveMyStatus(stag_);
	        			if(MainMapUDP.mLocationClient!=null){
	   					   MainMapUDP.mLocationClient.connect();
	   					}
	  				   Service_flag=true;
	        				serviceono_fftoogle.setBackgroundResource(R.drawable.on_img);
	        				servicetxton.setTextColor(Color.WHITE);
	        				servicetxtoff.setTextColor(Color.parseColor("#636363"));
	        				ShowServiceAlert(2);
					}
				
					
					}
				
			}
		}
		/**
		 * ArrayAdapter over the feedback rows. Each call to getView inflates a new row and fills
		 * the reviewer name and comment from the matching list entry.
		 */
		class MainMenuList extends ArrayAdapter<GetterSetterForList> {
			Context context;
			ArrayList<GetterSetterForList> ListDataSets_arrayList;
			private TextView pltxtdrivername,pltxtcomment;
			private View rawView;
			private LinearLayout alllist;

			public MainMenuList(Context context, int textViewResourceId,
					ArrayList<GetterSetterForList> list_Fordata) {
				super(context, textViewResourceId, list_Fordata);
				this.context = context;
				this.ListDataSets_arrayList = list_Fordata;
				Log.v("sjdh", "sizeinFeedback"+ListDataSets_arrayList.size());
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 rawView = inflater.inflate(
						R.layout.passanger_profile_custome_listview, parent,
						false);
				 pltxtcomment=(TextView) rawView.findViewById(R.id.pltxtcomment);
				 pltxtdrivername=(TextView) rawView.findViewById(R.id.pltxtdrivername);
				 alllist=(LinearLayout) rawView.findViewById(R.id.alllist);
				 
				 Log.v("sdal","asdlih"+ListDataSets_arrayList.get(position).getFeedback_First_Name() +" "+ListDataSets_arrayList.get(position).getFeedback_Last_Name());
				 // The reviewer line reads as "- First Last", built from the feedback name fields.
				 pltxtdrivername.setText("- "+ListDataSets_arrayList.get(position).getFeedback_First_Name() +" "+ListDataSets_arrayList.get(position).getFeedback_Last_Name());
				 pltxtcomment.setText(ListDataSets_arrayList.get(position).getFeedback_data());
				 alllist.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				return rawView;
			}

		}
		
		@Override
		public void onResume() {
			super.onResume();
			Log.i("broadcastReceiver", "broadcastReceiver");
			// The activity registers with the ActiveMessageHandler singleton in both onStart and
			// onResume, and onPause clears it. The handler therefore points here only between
			// resume and pause.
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
			// Clearing the reference on pause keeps the message handler from targeting this screen
			// while it is in the background.
			ActiveMessageHandler.instance().setActivity(null);
		}

}
