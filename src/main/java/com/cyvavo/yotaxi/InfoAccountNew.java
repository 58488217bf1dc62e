/*
 * Shows which taxi facilities are on or off for the signed-in driver, as a read-only list.
 * onCreate checks the network and starts getTaxiFacility, which posts the saved id and language
 * tag to the server, parses the JSON response into TaxiFacilityGetSet items in arry_list and
 * records the response status. onPostExecute reads that shared status and, on success, binds
 * arry_list to the ListView through MyCustomAdapter, which draws a name, a tick or cancel icon and
 * a lazily loaded picture per row. Without a network the user sees an alert and nothing is
 * requested.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.lazyloading.ImageLoader;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfoAccountNew extends Activity {

	ListView listview;
	MyCustomAdapter dataAdapter;
	SaveIdPass midpass = new SaveIdPass();
	ArrayList<TaxiFacilityGetSet> arry_list = new ArrayList<TaxiFacilityGetSet>();
	/**
	 * Created during field initialisation with this activity; it supplies the saved language, the
	 * network check and the row font.
	 */
	private Lang_Font_Pref typeface = new Lang_Font_Pref(this);
	StringBuffer checkedIds;
	String ltag; ImageView CloseClick;
	ImageLoader loader_image;
	RelativeLayout save_bttn_linear;
	TextView save_bttn_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_taxi_facility);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		listview = (ListView) findViewById(R.id.listview);
		CloseClick = (ImageView) findViewById(R.id.CloseClick);
		save_bttn_linear = (RelativeLayout) findViewById(R.id.save_bttn_linear);
		// The save button is hidden because this screen only displays facility states and sends no
		// changes back.
		save_bttn_linear.setVisibility(View.GONE);
		loader_image = new ImageLoader(InfoAccountNew.this);
		CloseClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The tag chosen here is sent as the lng query parameter; an empty saved language becomes
		// "en".
		if (typeface.getMylang(this).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = typeface.getMylang(this);
		}
		if (typeface.isNetworkAvailable(this)) {
			new getTaxiFacility().execute();
		} else {
			String msg=getResources().getString(R.string.network);
			showAlert(msg);
		}

	}
	public void changeLanguage()
	{
	}
	/**
	 * Builds a one-button alert whose OK button only dismisses the dialog; it does not close the
	 * activity.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InfoAccountNew.this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder
		.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try 
				{    			
					dialog.cancel();
				}
				catch (Exception e) {
					e.printStackTrace();				
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	class getTaxiFacility extends AsyncTask<String, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; it stays "" if the request or
		 * parsing throws, which sends onPostExecute to its final branch and shows the toast
		 * without closing.
		 */
		String status = "";

		@Override
		protected String doInBackground(String... params) {

			// The id saved by SaveIdPass is passed as taxi_id and concatenated into the request
			// URL together with ltag.
			String d_id = midpass.getMyID(InfoAccountNew.this);
			HttpClient httpclient = new DefaultHttpClient();
			// Prepare a request object
			HttpPost httppost = new HttpPost(Constants.myPrebooking_url
					+ "getTaxiFacility?taxi_id=" + d_id + "&lng=" + ltag);
			try {
				HttpResponse response = httpclient.execute(httppost);
				String originalResponse = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(originalResponse);
				JSONObject output = json.getJSONObject("response");

				// This status drives both methods: "1" fills the list, "-3" closes the activity,
				// and anything else, such as "0", only shows a toast.
				status = output.optString("status");
				Log.v("val", "nammmmm" + status + output);
				if (status.equalsIgnoreCase("1")) {
					JSONArray jArray = output.getJSONArray("data");
					if (!jArray.equals("") || jArray != null) {

						for (int i = 0; i < jArray.length(); i++) {
							JSONObject output1 = jArray.getJSONObject(i);
							TaxiFacilityGetSet obj_taxi = new TaxiFacilityGetSet();
							obj_taxi.setFaclilty_name(output1
									.optString("facility_name"));
							obj_taxi.setStatus(output1
									.optString("status"));
							obj_taxi.setIcon(Constants.Checkfornull(output1
									.optString("icon")));
							
							// Only a status of "0" marks the item unchecked; "1", "2" or an empty
							// status all count as checked.
							if(output1.optString("status").equalsIgnoreCase("0"))
								{
									obj_taxi.setIscheck(false);
								}
							else
								{
									obj_taxi.setIscheck(true);
								}
							
							
							
							// Items are appended to the activity's list, which is created once per
							// activity instance and filled by the one task run from onCreate.
							arry_list.add(obj_taxi);
						}
					} else {
						String msg=getResources().getString(R.string.nodata);
						showAlert(msg);
					}
				} else if (status.equalsIgnoreCase("-3")) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.nolatlong),
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.nolatlong),
							Toast.LENGTH_LONG).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The adapter is built only on success, so an empty or failed response leaves the
			// ListView with no adapter.
			if (status.equalsIgnoreCase("1")) {

				dataAdapter = new MyCustomAdapter(getApplicationContext(),
						R.layout.row_edit_taxi_facility, arry_list);
				listview.setAdapter(dataAdapter);

			} else if (status.equalsIgnoreCase("-3")) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();

			}
		}

	}

	private class MyCustomAdapter extends ArrayAdapter<TaxiFacilityGetSet> {

		/**
		 * The constructor copies the given items into this list, and getView reads only this copy,
		 * so entries added to arry_list later do not appear in the rows.
		 */
		private ArrayList<TaxiFacilityGetSet> facilityList = new ArrayList<TaxiFacilityGetSet>();

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<TaxiFacilityGetSet> facilityList) {
			super(context, textViewResourceId, facilityList);
			this.facilityList.addAll(facilityList);
		}

		private class ViewHolder {
			TextView facilityname;
			ImageView image_icon_status, icon;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A new row is inflated only when no recycled view is offered; its looked-up views are
			// kept in a ViewHolder stored as the view's tag, so reused rows skip findViewById.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// getView inflates row_info_account itself, so the layout id passed to the
				// constructor is not what these rows use.
				convertView = vi.inflate(R.layout.row_info_account, null);
				holder = new ViewHolder();
				holder.facilityname = (TextView) convertView.findViewById(R.id.txt_taxi_facility);
				holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);		
				holder.image_icon_status = (ImageView) convertView.findViewById(R.id.image_icon_status);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TaxiFacilityGetSet facility = facilityList.get(position);

			holder.facilityname.setText(facility.getFaclilty_name());
			holder.facilityname.setTypeface(typeface.getFonts(InfoAccountNew.this));
			
			// Uses the same rule as the checked flag: status "0" shows the cancel icon, any other
			// status the green tick; both branches set a background so a recycled row never keeps
			// the previous one.
			if(facility.getStatus().equalsIgnoreCase("0"))
																	{
																		holder.image_icon_status.setBackgroundResource(R.drawable.cancel_icon);
																	}
																else
																	{
																		holder.image_icon_status.setBackgroundResource(R.drawable.icon_tick_green);
																	}
			
			Log.e("", "Image Url- " + facility.getIcon());
			// An empty icon URL skips loading and clears the icon a recycled row last had.
			if (!facility.getIcon().equalsIgnoreCase("")) {
				loader_image.DisplayImage(facility.getIcon(),holder.icon, false);
			} else {
				holder.icon.setImageDrawable(null);
			}
			
			


			return convertView;

		}

	}

}
