/*
 * Shows one passenger's profile and the reviews other drivers left about them, and lets the
 * current driver post a star rating and text when the server reports none yet. onCreate reads the
 * intent extras, builds Urlfeedback with the stored driver id and starts asyncforfeedback, which
 * fills listadapterforfeedback (passenger record at index 0) and listadapter (one entry per
 * review), and also sets ride_id and ride_type. Refeedback later posts those two ride fields with
 * the rating and, on success, relaunches this activity with the same extras so a fresh load shows
 * the result. The activity registers itself with ActiveMessageHandler in onStart and onResume and
 * sets it back to null in onPause.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * InitSlider, SliderClickevent and the overridden showAlert come from a superclass in the
 * SlidingMenu chain.
 */
public class Passengerfeedback extends SlidingMenu

{
	/**
	 * Created and shown in asyncforfeedback.onPreExecute and dismissed at the end of its
	 * onPostExecute.
	 */
	public ProgressDialog pDialog;
	private EditText feedbackEditText;
	private String U_id;
	private String Urlfeedback;
	/**
	 * Set to the newest instance in onCreate; nothing in this class resets it.
	 */
	public static Activity feedbackactivity = null;
	private RatingBar fratingBar2, fratingBar, setfratingBar2;
	private TextView ftxtname, ftxtemail, fidReview, ftxtheading, ftxtrat, review_not_avia;
	/**
	 * myKey is always "myLogin" or "myBack", derived from the myShowValBack extra, and is handed
	 * to the slider and back to PassengerHistory.
	 */
	private String myKey, hm_id, myKeyback, p_id;
	/**
	 * ride_id and ride_type are assigned only by asyncforfeedback after a status "1" reply and are
	 * then sent by Refeedback.
	 */
	String type, ride_id, ride_type;
	private ListView flistView1;
	private ImageView fpsngrImage, fimgsetting, fimgback, fimagephonecall, review_img_bottom;
	private Button fvbtnfeeddback;
	private ImageLoader imageloader;
	private LinearLayout contentlay;
	public LinearLayout llfeedback;
	/**
	 * Scratch record reassigned for the passenger and again for each review, so the object already
	 * added to a list is never overwritten.
	 */
	public GetterSetterForList ListdataSeter;
	SaveIdPass midpass = new SaveIdPass();
	/**
	 * Review rows shown by MainMenuList; empty when the passenger has no reviews.
	 */
	ArrayList<GetterSetterForList> listadapter = new ArrayList<GetterSetterForList>();
	ArrayList<GetterSetterForList> listadapterforfeedback = new ArrayList<GetterSetterForList>();
	PopupWindow detailView;
	private Lang_Font_Pref typeface;
	Context context = this;

	String[] lang = { "English", "Spanish" };
	String isSelected = "";
	String stag = "on";
	protected boolean isSatingon = true;

	/**
	 * Read by UpdateHireStatus: true sends hire_status "1", the default false sends "0".
	 */
	boolean myClick;
	String ltag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passenger_feedback);

		feedbackactivity = this;
		typeface = new Lang_Font_Pref(this);
		U_id = midpass.getMyID(this);// Taxi driver Id
		imageloader = new ImageLoader(this);
		fpsngrImage = (ImageView) findViewById(R.id.fifmgpess);
		ftxtname = (TextView) findViewById(R.id.ftxtname);
		ftxtemail = (TextView) findViewById(R.id.ftxtemail);
		fvbtnfeeddback = (Button) findViewById(R.id.fvbtnfeeddback);
		feedbackEditText = (EditText) findViewById(R.id.feedbackEditText);
		fratingBar2 = (RatingBar) findViewById(R.id.fratingBar2);
		fimgsetting = (ImageView) findViewById(R.id.fimgsetting);
		review_not_avia = (TextView) findViewById(R.id.review_not_avia);
		review_img_bottom = (ImageView) findViewById(R.id.review_img_bottom);
		fimagephonecall = (ImageView) findViewById(R.id.fimagephonecall);
		fimagephonecall.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The number is in the passenger record at index 0, which asyncforfeedback adds only
				// after a status "1" response has been parsed; before that there is none to call.
				if (listadapterforfeedback.isEmpty())
					return;
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + listadapterforfeedback.get(0).getFidmobile()));
				startActivity(callIntent);

			}
		});

		setfratingBar2 = (RatingBar) findViewById(R.id.setfratingBar2);
		llfeedback = (LinearLayout) findViewById(R.id.llfeedback);
		ftxtheading = (TextView) findViewById(R.id.ftxtheading);
		fidReview = (TextView) findViewById(R.id.fidReview);
		ftxtname.setTypeface(typeface.getFonts(this));
		ftxtemail.setTypeface(typeface.getFonts(this));
		review_not_avia.setTypeface(typeface.getFonts(this));
		fvbtnfeeddback.setTypeface(typeface.getFonts(this));
		fidReview.setTypeface(typeface.getFonts(this));
		ftxtheading.setTypeface(typeface.getFonts(this));
		contentlay = (LinearLayout) findViewById(R.id.ll);
		fimgback = (ImageView) findViewById(R.id.fimgback);

		Intent intent = getIntent();
		myKeyback = intent.getStringExtra("myShowValBack");
		p_id = intent.getStringExtra("P_ID");
		hm_id = intent.getStringExtra("Hm_id");
		type = intent.getStringExtra("type");

		Log.v("val", "backval" + myKeyback);

		// The extra must be present because equalsIgnoreCase is called on it; any value other than
		// "myLogin", in any case, maps to "myBack".
		if (myKeyback.equalsIgnoreCase("myLogin"))
			myKey = "myLogin";
		else
			myKey = "myBack";

		fimgback.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();

			}
		});

		flistView1 = (ListView) findViewById(R.id.flistView1);

		Log.v("PPPPPid", p_id + hm_id);

		// The values are joined as-is, for example p_id "12", driver "5", hm_id "7", type "1" give
		// "GetDriverHistoryFeedback?p_id=12&taxi_id=5&hm_id=7&type=1".
		Urlfeedback = Constants.my_url + "GetDriverHistoryFeedback?p_id=" + p_id + "&taxi_id=" + U_id + "&hm_id=" + hm_id + "&type=" + type;
		Log.e("", "URL for feedback" + Urlfeedback);

		// Without a network only the alert appears; no progress dialog is created and the profile
		// stays empty.
		if (typeface.isNetworkAvailable(this))
		{
			new asyncforfeedback().execute();
		}
		else
		{
			String msg = getResources().getString(R.string.network);
			showAlert(msg);
		}

		// Hides the keyboard before posting so it does not cover the screen while Refeedback runs.
		fvbtnfeeddback.setOnClickListener(new View.OnClickListener()
		{

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{
				if (typeface.isNetworkAvailable(Passengerfeedback.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(fvbtnfeeddback.getWindowToken(), 0);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					new Refeedback().execute();
				}
				else
				{
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}
			}
		});
		
		// An empty language preference falls back to "en".
		if(typeface.getMylang(context).equalsIgnoreCase(""))
		{
			ltag = "en";
		}
		else
		{
			ltag = typeface.getMylang(context);
		}

		// Both branches make the same call; the strings come from resources, which Android picks
		// by the device locale.
		if (ltag.equalsIgnoreCase("en"))
		{
			changepassengefeedback();
		}
		else
		{
			changepassengefeedback();
		}

		InitSlider(myKey, fimgsetting, 8);
		fimgsetting.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SliderClickevent(myKey);
			}
		});

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// super.onBackPressed has already finished this activity; CLEAR_TOP brings an existing
		// PassengerHistory forward and passes myKey back so it keeps the same back mode.
		Intent intent = new Intent();
		intent.setClass(this, PassengerHistory.class);
		intent.putExtra("myShowValBack", myKey);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		
	}

	public void changepassengefeedback()
	{
		// Re-reads the four labels from string resources so they match the current locale.
		fidReview.setText(getResources().getString(R.string.review));
		fvbtnfeeddback.setText(getResources().getString(R.string.writeFeedback));
		ftxtheading.setText(getResources().getString(R.string.FeedbackView));
		review_not_avia.setText(getResources().getString(R.string.no_review_avi));
	}

	@Override
	public void showAlert(String msg)
	{
		// One OK button, which only cancels the dialog; the message is the only content.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setMessage(msg).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				try
				{
					dialog.cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Posts the driver's rating and text for this passenger and ride and reports the outcome
	 * through the status field.
	 */
	class Refeedback extends AsyncTask<String, Void, String>
	{
		String RefeedbackURl = Constants.my_url + "addPassengerRateAndFeedback";
		/**
		 * Starts as "" so a failed request or unparsable reply falls through to the error toast in
		 * onPostExecute.
		 */
		String status = "";
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params)
		{

			// Reads setfratingBar2, which asyncforfeedback makes editable only when
			// feedback_status is "0", and the typed text.
			float rating = setfratingBar2.getRating();
			String Refeedbacktext = feedbackEditText.getText().toString();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(RefeedbackURl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("taxi_id", U_id));
			nameValuePairs.add(new BasicNameValuePair("passenger_id", p_id));
			nameValuePairs.add(new BasicNameValuePair("feedback", Refeedbacktext.trim()));
			// Float.toString keeps the fraction, for example 3.5 stars sends "3.5" and 4 stars
			// sends "4.0".
			nameValuePairs.add(new BasicNameValuePair("rate", Float.toString(rating)));
			nameValuePairs.add(new BasicNameValuePair("ride_id", ride_id));
			nameValuePairs.add(new BasicNameValuePair("ride_type", ride_type.trim()));

			try
			{
				// Sent as a UTF-8 form body so non-ASCII feedback text survives.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				final HttpResponse response = httpclient.execute(httppost);
				final String originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("-----response------", "ytyt= " + originalResponse);
				JSONObject jsonObj;

				jsonObj = new JSONObject(originalResponse);
				// Expects {"response":{"status":...}}; a missing "response" object throws into the
				// catch and leaves status "".
				JSONObject output = jsonObj.getJSONObject("response");
				status = output.optString("status");
				Log.v("----- response------", "nam456789" + status + output);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The outcome travels in the status field, not in the return value.
			return null;

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			Log.v("----- response------", "nam123456" + status);
			// Status "1" relaunches this activity with the same four extras and finishes the
			// current one, so the reload fetches the updated feedback state.
			if (status.equalsIgnoreCase("1"))
			{
				Intent intent = new Intent();
				intent.setClass(Passengerfeedback.this, Passengerfeedback.class);
				intent.putExtra("P_ID", p_id);
				intent.putExtra("Hm_id", hm_id);
				intent.putExtra("type", type);
				intent.putExtra("myShowValBack", myKey);
				startActivity(intent);
				finish();
			}
			else if (status.equalsIgnoreCase("-3"))
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Loads the passenger record and its reviews from Urlfeedback while a non-cancelable progress
	 * dialog blocks the screen.
	 */
	class asyncforfeedback extends AsyncTask<String, Void, String>
	{
		private String imageFroUrl;
		String status = "";
		/**
		 * Stays null until a data record is parsed; onPostExecute reads it only when the passenger
		 * record was added.
		 */
		String feedback_status;

		@Override
		protected String doInBackground(String... params)
		{
			Log.v("Uid", Urlfeedback + "Uid");
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Urlfeedback);
			try
			{
				final HttpResponse response = httpclient.execute(httppost);
				final String originalResponse = EntityUtils.toString(response.getEntity());

				Log.v("----History list Item response------", Urlfeedback + "check responce" + originalResponse);
				JSONObject jsonObj = new JSONObject(originalResponse);
				JSONArray jArray;
				ListdataSeter = new GetterSetterForList();

				// Read before anything else so onPostExecute can branch on it even when later
				// parsing fails.
				status = jsonObj.getJSONObject("response").optString("status");

				if (status.equalsIgnoreCase("1"))
				{
					jArray = jsonObj.getJSONObject("response").getJSONArray("data");
					if (jArray.equals("") || jArray == null)
					{
						String msg = getResources().getString(R.string.nodata);
						showAlert(msg);
					}
					else
					{
						// Only the first element of "data" is read; any further elements are
						// ignored.
						JSONObject output = jArray.getJSONObject(0);
						feedback_status = output.optString("feedback_status");
						Log.v("feedback_Last_Name", "sattus" + feedback_status);
						String first_name = output.optString("first_name");
						String last_name = output.optString("last_name");
						String fidemail = output.optString("email");
						String fidpassenger_image = output.optString("passenger_image");
						String fidrating = output.optString("rating");
						String fidmobile = output.optString("mobile");
						// Kept on the activity, not in the list, because Refeedback needs them
						// later.
						ride_id = output.optString("ride_id");
						ride_type = output.optString("ride_type");

						// The rating is numeric text, for example "4.5" becomes 4.5f. An empty or
						// non-numeric one leaves the passenger at no stars.
						float fidratting = 0;
						try
						{
							fidratting = Float.parseFloat(fidrating);
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}

						ListdataSeter.setFirst_name(Constants.Checkfornull(first_name));
						ListdataSeter.setLast_name(Constants.Checkfornull(last_name));
						ListdataSeter.setEmail(Constants.Checkfornull(fidemail));
						ListdataSeter.setPassenger_image(Constants.Checkfornull(fidpassenger_image));
						ListdataSeter.setRating(fidratting);
						ListdataSeter.setFidmobile(Constants.Checkfornull(fidmobile));

						// Added before the "feedback" array is read, so a reply lacking that array
						// still fills the header but leaves listadapter empty and shows the
						// no-review text.
						listadapterforfeedback.add(ListdataSeter);

						// getJSONArray throws when "feedback" is missing or not an array, which
						// ends parsing in the catch below.
						JSONArray forfeedback = output.getJSONArray("feedback");

						if (forfeedback.length() > 0)
						{
							for (int j = 0; j < forfeedback.length(); j++)
							{
								JSONObject feedbakoutput = forfeedback.getJSONObject(j);

								String feedback_data = feedbakoutput.optString("feedback");
								String feedback_First_Name = feedbakoutput.optString("first_name");
								String feedback_Last_Name = feedbakoutput.optString("last_name");

								Log.v("feedback_Last_Name", feedbakoutput.length() + " " + feedback_data + "\n " + feedback_First_Name + "\n" + feedback_Last_Name);
								// A new object per review keeps the passenger record at index 0
								// unchanged.
								ListdataSeter = new GetterSetterForList();
								ListdataSeter.setFeedback_data(Constants.Checkfornull(feedback_data));
								ListdataSeter.setFeedback_First_Name(Constants.Checkfornull(feedback_First_Name));
								ListdataSeter.setFeedback_Last_Name(Constants.Checkfornull(feedback_Last_Name));
								listadapter.add(ListdataSeter);
							}
						}
					}

				}
				else if (status.equalsIgnoreCase("-3"))
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
				}

			}
			catch (Exception e)
			{
				// Any failure keeps whatever status was already read, so a "1" followed by a parse
				// error still reaches the success branch if the passenger record was added.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// An empty data array leaves the passenger record unread, so that reply is a failure.
			if (status.equalsIgnoreCase("1") && !listadapterforfeedback.isEmpty())
			{
				// "0" reveals llfeedback and unlocks setfratingBar2 so the driver can rate; any
				// other value leaves the form as the layout defines it.
				if (feedback_status.equalsIgnoreCase("0"))
				{
					Log.v("cond", "nam1234" + feedback_status);
					llfeedback.setVisibility(View.VISIBLE);
					fvbtnfeeddback.requestFocus();
					setfratingBar2.setIsIndicator(false);
				}

				// First and last name joined by a single space.
				ftxtname.setText(listadapterforfeedback.get(0).getFirst_name() + " " + listadapterforfeedback.get(0).getLast_name());
				ftxtemail.setText(listadapterforfeedback.get(0).getEmail());
				fratingBar2.setRating(listadapterforfeedback.get(0).getRating());
				imageFroUrl = listadapterforfeedback.get(0).getPassenger_image();
				// The image is loaded only when the URL is neither empty nor the text "null".
				if (!imageFroUrl.equalsIgnoreCase("") && !imageFroUrl.equals("null"))
					imageloader.DisplayImage(imageFroUrl, fpsngrImage, false);

				flistView1.setAdapter(new MainMenuList(Passengerfeedback.this, R.layout.passanger_profile_custome_listview, listadapter));

				// Shows the no-review message and hides the bottom image when the list is empty,
				// and the reverse otherwise.
				if (listadapter.size() <= 0)
				{
					review_not_avia.setVisibility(View.VISIBLE);
					review_img_bottom.setVisibility(View.INVISIBLE);
				}
				else
				{
					review_not_avia.setVisibility(View.INVISIBLE);
					review_img_bottom.setVisibility(View.VISIBLE);
				}
			}
			else if (status.equalsIgnoreCase("-3"))
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}
			// Dismissed on every branch, matching the dialog shown in onPreExecute.
			pDialog.dismiss();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(Passengerfeedback.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}

	/**
	 * Renders each review as the reviewer's name and comment in the custom row layout.
	 */
	class MainMenuList extends ArrayAdapter<GetterSetterForList>
	{
		private View rawView;
		private TextView pltxtcomment, pltxtdrivername;
		private LinearLayout alllist;
		ArrayList<GetterSetterForList> ListDataSets_arrayList;

		Context context;

		public MainMenuList(Context context, int textViewResourceId, ArrayList<GetterSetterForList> list_Fordata)
		{
			super(context, textViewResourceId, list_Fordata);
			this.context = context;
			this.ListDataSets_arrayList = list_Fordata;
			Log.v("sjdh", "sizeinFeedback" + ListDataSets_arrayList.size());
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{

			// Assigns a new ImageLoader to the activity's imageloader field on every call; the row
			// itself shows no image.
			imageloader = new ImageLoader(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated for each position; the passed-in view v is not reused.
			rawView = inflater.inflate(R.layout.passanger_profile_custome_listview, parent, false);

			pltxtcomment = (TextView) rawView.findViewById(R.id.pltxtcomment);
			pltxtdrivername = (TextView) rawView.findViewById(R.id.pltxtdrivername);
			alllist = (LinearLayout) rawView.findViewById(R.id.alllist);

			Log.v("sdal", "asdlih" + ListDataSets_arrayList.get(position).getFeedback_First_Name() + " " + ListDataSets_arrayList.get(position).getFeedback_Last_Name());

			pltxtcomment.setTypeface(typeface.getFonts(Passengerfeedback.this));
			pltxtdrivername.setTypeface(typeface.getFonts(Passengerfeedback.this));

			// Prefixes the reviewer's name with a dash, for example "- Ann Lee".
			pltxtdrivername.setText("- " + ListDataSets_arrayList.get(position).getFeedback_First_Name() + " " + ListDataSets_arrayList.get(position).getFeedback_Last_Name());
			pltxtcomment.setText(ListDataSets_arrayList.get(position).getFeedback_data());

			// Rows take clicks but do nothing with them.
			alllist.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

				}
			});

			return rawView;
		}
	}

	/**
	 * Sends the driver's hire status to the server; the reply status is stored but this class has
	 * no onPostExecute to act on it.
	 */
	class UpdateHireStatus extends AsyncTask<String, String, String>
	{
		String hireStatus;
		String status, originalResponse;
		String d_id;

		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args)
		{
			// The driver id comes from SaveIdPass, the same source as U_id in onCreate.
			d_id = midpass.getMyID(context);
			Log.v("Driver Id", d_id);

			if (myClick)
				hireStatus = "1";
			else
				hireStatus = "0";

			Log.d("status : ", hireStatus + " id " + d_id);

			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				// With myClick false and driver id "5" the request is
				// "updateHireStatus?hire_status=0&d_id=5".
				HttpPost httppost = new HttpPost(Constants.my_url + "updateHireStatus?hire_status=" + hireStatus + "&d_id=" + d_id);

				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);
				JSONObject jsonObj;

				jsonObj = new JSONObject(originalResponse);
				status = jsonObj.getJSONObject("response").optString("status");
				Log.v("Server Data Get", status);

			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();

			}
			catch (IOException e)
			{
				e.printStackTrace();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i("broadcastReceiver", "broadcastReceiver");
		// Registered in both onStart and onResume so the handler points at this activity whenever
		// it is visible, including after a pause.
		ActiveMessageHandler.instance().setActivity(this);
	}

	@Override
	protected void onStart()
	{
		Log.i("broadcastReceiver", "broadcastReceiver");
		ActiveMessageHandler.instance().setActivity(this);

		super.onStart();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Cleared on pause so the handler no longer holds this activity while it is in the
		// background.
		ActiveMessageHandler.instance().setActivity(null);
	}

}
