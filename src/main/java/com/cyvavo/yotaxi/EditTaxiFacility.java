/*
 * Lets the user choose the facilities of a taxi from a list loaded from the server, and sends the
 * chosen set back. onCreate wires the close and save clicks, picks a language tag and, when the
 * network is up, starts getTaxiFacility, which fills arry_list in the background and builds
 * MyCustomAdapter over it on status "1". Checkbox clicks write their state onto the shared item
 * objects. The save click gathers the checked ids into checkedIds and starts
 * SaveToServerTaxiFacility, which posts them and closes the screen on success. Saving needs a
 * finished load first, since it reads from dataAdapter.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.lazyloading.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

// Activity to edit Taxi Facility
public class EditTaxiFacility extends Activity {

	/**
	 * Fields shared by onCreate, the two tasks and the adapter; checkedIds is written on the UI
	 * thread and read later by SaveToServerTaxiFacility.
	 */
	SaveIdPass midpass = new SaveIdPass();
	ListView listview;
	ArrayList<TaxiFacilityGetSet> arry_list = new ArrayList<TaxiFacilityGetSet>();
	MyCustomAdapter dataAdapter;
	RelativeLayout save_bttn_linear;
	ImageView CloseClick;
	/**
	 * Comma-terminated id list: items with ids 3 and 7 checked give "3,7,", and none checked gives
	 * an empty string that is still sent.
	 */
	StringBuffer checkedIds;
	TextView save_bttn_txt;
	private Lang_Font_Pref typeface = new Lang_Font_Pref(this);
	/**
	 * Language tag sent as the lng query value; "en" when no language is stored.
	 */
	String ltag;
	ImageLoader loader_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_taxi_facility);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		listview = (ListView) findViewById(R.id.listview);
		CloseClick = (ImageView) findViewById(R.id.CloseClick);
		save_bttn_linear = (RelativeLayout) findViewById(R.id.save_bttn_linear);
		loader_image = new ImageLoader(EditTaxiFacility.this);
		save_bttn_txt = (TextView) findViewById(R.id.save_bttn_txt);
		save_bttn_txt.setTypeface(typeface.getFonts(EditTaxiFacility.this));
		CloseClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		save_bttn_linear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a loaded list there is nothing to save.
				if (dataAdapter == null) return;
				if (typeface.isNetworkAvailable(EditTaxiFacility.this)) {
					// A fresh buffer on every click, so ids from an earlier save do not carry
					// over.
					checkedIds = new StringBuffer();
					// Reads the adapter's list, whose items are the objects the checkbox listeners
					// update, so it reflects the current ticks.
					ArrayList<TaxiFacilityGetSet> facilityList = dataAdapter.facilityList;
					for (int i = 0; i < facilityList.size(); i++) {
						TaxiFacilityGetSet facility = facilityList.get(i);
						if (facility.isIscheck()) {
							checkedIds.append(facility.getId() + ",");
						}
					}
					new SaveToServerTaxiFacility().execute();		
				}
				else {
					String msg = EditTaxiFacility.this.getResources()
							.getString(R.string.network);
					showAlert(msg);
				}
			}
		});

		// An empty stored language falls back to "en".
		if (typeface.getMylang(EditTaxiFacility.this).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = typeface.getMylang(EditTaxiFacility.this);
		}
		// Both branches call the same method; the label text comes from the resources of the
		// current configuration.
		if (ltag.equalsIgnoreCase("en")) {
			changeLanguage();
		} else {
			changeLanguage();
		}
		// Without a network the load is not started, so dataAdapter stays null and the save click
		// does nothing.
		if (typeface.isNetworkAvailable(EditTaxiFacility.this)) {
			new getTaxiFacility().execute();		
		} else {
			String msg = EditTaxiFacility.this.getResources().getString(
					R.string.network);
			showAlert(msg);
		}
	
	}

	public void changeLanguage() {
		save_bttn_txt.setText(getResources().getString(R.string.Save));
	}

	// function used to show alert with custom msg given as parameter
	public void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				EditTaxiFacility.this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

		// set dialog message

		alertDialogBuilder
				.setMessage(msg)
				.setPositiveButton(
						EditTaxiFacility.this.getResources().getString(
								R.string.ok),
						new DialogInterface.OnClickListener() {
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

	/**
	 * Fetches the facility list for the id from midpass; the outcome travels to onPostExecute
	 * through the status field, not the return value.
	 */
	class getTaxiFacility extends AsyncTask<String, Void, String> {

		/**
		 * Stays "" if the request or parsing throws, which sends onPostExecute to its last branch.
		 */
		String status = "";

		@Override
		protected String doInBackground(String... arg0) {
			String d_id = midpass.getMyID(EditTaxiFacility.this);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constants.myPrebooking_url
					+ "getTaxiFacility?taxi_id=" + d_id + "&lng="
					+ ltag);
			try {
				// reponsonse from server side
				HttpResponse response = httpclient.execute(httppost);
				String originalResponse = EntityUtils.toString(response
						.getEntity());

				JSONObject obj_input = new JSONObject(originalResponse);
				JSONObject output = obj_input.getJSONObject("response");
				// optString gives "" when the key is absent.
				status = output.optString("status");
				Log.v("val", "nammmmm" + status + output);

				// if status is 1 success while status is -3 taxi worker have not selected any lattitude and longitude.
				if (status.equalsIgnoreCase("1")) {
					JSONArray jArray = output.getJSONArray("data");
					if(jArray.equals("") || jArray==null)
					{
						String msg =getResources().getString(R.string.nodata);
						showAlert(msg);
					}else
					{
						// Each element becomes one item appended to arry_list, which nothing here
						// clears first.
						for (int i = 0; i < jArray.length(); i++) {

							JSONObject output1 = jArray.getJSONObject(i);

							TaxiFacilityGetSet obj_taxi = new TaxiFacilityGetSet();

							obj_taxi.setId(output1.optString("id"));
							obj_taxi.setFaclilty_name(output1
									.optString("facility_name"));
							obj_taxi.setStatus(output1.optString("status"));
							obj_taxi.setIcon(Constants.Checkfornull(output1
									.optString("icon")));
							// Only the exact string "0" leaves an item unchecked; any other value,
							// including a missing one, checks it.
							if (output1.optString("status").equalsIgnoreCase("0")) {
								obj_taxi.setIscheck(false);
							} else {
								obj_taxi.setIscheck(true);
							}
							arry_list.add(obj_taxi);
						}
					}
				} else if (status.equalsIgnoreCase("-3")) {
					Toast.makeText(
							EditTaxiFacility.this.getApplicationContext(),
							EditTaxiFacility.this.getResources().getString(
									R.string.nolatlong), Toast.LENGTH_LONG)
							.show();
					finish();
				} else {
					Toast.makeText(
							EditTaxiFacility.this.getApplicationContext(),
							EditTaxiFacility.this.getResources().getString(
									R.string.nolatlong), Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The adapter exists only after status "1", which is what enables the save click.
			if (status.equalsIgnoreCase("1")) {
				// The adapter copies the item references from arry_list into its own list.
				dataAdapter = new MyCustomAdapter(EditTaxiFacility.this.getApplicationContext(),
						R.layout.row_edit_taxi_facility, arry_list);
				listview.setAdapter(dataAdapter);
			} else if (status.equalsIgnoreCase("-3")) {
				Toast.makeText(
						EditTaxiFacility.this.getApplicationContext(),
						EditTaxiFacility.this.getResources().getString(
								R.string.nolatlong), Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(
						EditTaxiFacility.this.getApplicationContext(),
						EditTaxiFacility.this.getResources().getString(
								R.string.nolatlong), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Sends the checked ids gathered by the save click, together with the id from midpass, to the
	 * server.
	 */
	class SaveToServerTaxiFacility extends AsyncTask<String, Void, String> {

		String status = "";

		@Override
		protected String doInBackground(String... arg0) {
			String d_id = midpass.getMyID(EditTaxiFacility.this);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constants.my_url
					+ "EditDriverTaxiInfo?d_id=" + d_id
					+ "&facility="
					+ URLEncoder.encode(checkedIds + ""));
			try {
				HttpResponse response = httpclient.execute(httppost);
				String originalResponse = EntityUtils.toString(response
						.getEntity());

				JSONObject obj_input = new JSONObject(originalResponse);
				JSONObject output = obj_input.getJSONObject("response");
				status = output.optString("status");
				Log.v("val", "nammmmm" + status + output);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success closes the screen; "-3" shows a toast and also closes it; any other status,
			// including "" after a failure, shows the toast and stays open.
			if (status.equalsIgnoreCase("1")) {
				finish();
			} else if (status.equalsIgnoreCase("-3")) {
				Toast.makeText(EditTaxiFacility.this.getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(EditTaxiFacility.this.getApplicationContext(),
						getResources().getString(R.string.nolatlong),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Keeps its own list of the same item objects, so check states written on items are seen by
	 * the save handler through facilityList.
	 */
	private class MyCustomAdapter extends ArrayAdapter<TaxiFacilityGetSet> {

		private ArrayList<TaxiFacilityGetSet> facilityList = new ArrayList<TaxiFacilityGetSet>();
		
		
		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<TaxiFacilityGetSet> facilityList) {
			super(context, textViewResourceId, facilityList);
			// Copies references, not items, so setIscheck on an item is seen both here and in
			// arry_list.
			this.facilityList.addAll(facilityList);
		}

		private class ViewHolder {
			TextView facilityname;
			ImageView icon;
			CheckBox checkbox;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A view is inflated only when no recycled row is given; the listener is attached once
			// per new row and finds its item through the checkbox tag, so it follows whichever
			// item the row currently shows.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.row_edit_taxi_facility, null);

				holder = new ViewHolder();
				holder.facilityname = (TextView) convertView.findViewById(R.id.txt_taxi_facility);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_click);
				holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
				convertView.setTag(holder);

				final ViewHolder holder1 = holder;
				holder.checkbox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						TaxiFacilityGetSet facility = (TaxiFacilityGetSet) cb
								.getTag();
						// Stores the new state on the item so the save handler and later rebinds
						// see it.
						facility.setIscheck(cb.isChecked());
						if(cb.isChecked())
						{
							// The drawable is swapped by hand to match the checked state.
							holder1.checkbox.setButtonDrawable(R.drawable.checkmark_icon);
						}else
						{
							holder1.checkbox.setButtonDrawable(R.drawable.unchekmark_icon);
						}

					}
				});

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TaxiFacilityGetSet facility = facilityList.get(position);
			holder.facilityname.setText(facility.getFaclilty_name());
			// The custom font is applied again on every bind.
			holder.facilityname.setTypeface(typeface.getFonts(EditTaxiFacility.this));
		
			// keep the (possibly recycled) checkbox in step with the item
			holder.checkbox.setChecked(facility.isIscheck());
			if(facility.isIscheck())
			{
				holder.checkbox.setButtonDrawable(R.drawable.checkmark_icon);
			}else
			{
				holder.checkbox.setButtonDrawable(R.drawable.unchekmark_icon);
			}
			// Set on each bind so a recycled row's listener updates the item now shown, not the
			// one it was created for.
			holder.checkbox.setTag(facility);
			Log.e("", "Image Url- "+facility.getIcon());
			// An empty icon string skips image loading and clears the icon of a recycled row.
			if (!facility.getIcon().equalsIgnoreCase("")) {
				loader_image.DisplayImage(facility.getIcon(), holder.icon, false);
			} else {
				holder.icon.setImageDrawable(null);
			}

			return convertView;

		}
	}
}
