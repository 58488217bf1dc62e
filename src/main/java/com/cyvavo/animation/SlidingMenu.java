/*
 * Builds a left-side sliding menu for an activity: InitSlider sizes the header and sliding panel
 * to the screen width, wires a list of seven rows and an overlay that closes the menu, and picks
 * English or Spanish labels from the stored language. SliderClickevent toggles between open and
 * closed, with isExpanded as the shared state and settingimg showing the matching icon. Choosing a
 * row other than the current screen opens that screen and finishes this one; the last row logs
 * out. InitSlider must run after a layout with header, mslidingPanel, slider_layout, slid, transpa
 * and listView1 is set, since it looks them up by id.
 */
package com.cyvavo.animation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavo.yotaxi.Alert;
import com.cyvavo.yotaxi.Contact_Us;
import com.cyvavo.yotaxi.Lang_Font_Pref;
import com.cyvavo.yotaxi.LogoutService;
import com.cyvavo.yotaxi.MyAccount;
import com.cyvavo.yotaxi.PassengerHistory;
import com.cyvavo.yotaxi.PendingRequest;
import com.cyvavo.yotaxi.Prebooklist;
import com.cyvavo.yotaxi.R;
import com.cyvavo.yotaxi.SaveIdPass;
import com.cyvavo.yotaxi.gcm.GCMMessaging;
import com.cyvavo.yotaxi.gcm.MainMapUDP;

public class SlidingMenu extends FragmentActivity {

	private LinearLayout slidingPanel;
	private LinearLayout headerPanel;
	private LinearLayout slider_layout;
	/**
	 * Negative offset of 60% of the screen width, truncated to int; on a 1080-pixel-wide screen
	 * this is (int)(1080 * -0.6) = -648.
	 */
	private int panelWidth;
	private int panelWidth1;
	boolean isExpanded = false;
	FrameLayout.LayoutParams slidingPanelParameters;
	FrameLayout.LayoutParams menuPanelParameters;
	LinearLayout.LayoutParams headerPanelParameters;
	LinearLayout.LayoutParams listViewParameters;
	ListView list;
	CustomList adapter;
    /**
     * Index of the row for the current screen. It is highlighted and ignored on click. The default
     * 8 matches none of the seven rows (0 to 6) until InitSlider replaces it.
     */
    int Listview_Pos_Selector = 8;
    SaveIdPass midpass = new SaveIdPass();
    LinearLayout slid,transpa;
    /**
     * Passed on to every opened screen as the "myShowValBack" extra.
     */
    public String My_Key_activity;
    String ltag;
    DisplayMetrics metrics;
    ImageView settingimg;
	Lang_Font_Pref typeface; 
	
	/**
	 * Must keep the same length and order as labels, because getView indexes both with the same row
	 * position.
	 */
	String[] labels_spanish = {
			"solicitud pendiente",
			"mi cuenta",
			"Mi Historia",
			"Pre-Reserva",
			"Notificaciones",
			"contáctenos",
			"Cerrar sesión"

	};
	/**
	 * Row text when the language tag is "en". Row n also uses imageId[n] and labels_spanish[n],
	 * and the click handler treats index 6 as logout.
	 */
	String[] labels = {
			"Pending Request",
			"My Account",
			"My History",
			"Pre-Booking",
			"Notifications",
			"Contact Us",
			"Logout"

	};
	Integer[] imageId = {
			R.drawable.panding_icon,
			R.drawable.my_account_icon,
			R.drawable.history_icon,
			R.drawable.pre_booking_icon,
			R.drawable.notifications_icon,
			R.drawable.contact_us_icon,
			R.drawable.logout_icon
			
	};
	
	/**
	 * Callers pass the key forwarded to other screens, the menu toggle icon, and their own row
	 * index so that row is highlighted and its click does nothing.
	 */
	public void InitSlider(String mykey, ImageView img ,int selectorpos){
		My_Key_activity = mykey;
		this.Listview_Pos_Selector = selectorpos;
		this.settingimg = img;
		
		typeface = new Lang_Font_Pref(SlidingMenu.this);
		
		metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		this.panelWidth = (int) ((metrics.widthPixels)*-0.6);
		this.panelWidth1 = (int) (metrics.widthPixels*-0.6);

		this.headerPanel = (LinearLayout) findViewById(R.id.header);
		// The casts assume header sits in a LinearLayout and mslidingPanel in a FrameLayout. A
		// different parent type makes them throw ClassCastException.
		this.headerPanelParameters = (LinearLayout.LayoutParams) this.headerPanel.getLayoutParams();
		this.headerPanelParameters.width = metrics.widthPixels;
		this.headerPanel.setLayoutParams(this.headerPanelParameters);

		this.slidingPanel = (LinearLayout) findViewById(R.id.mslidingPanel);

		this.slidingPanelParameters = (FrameLayout.LayoutParams) this.slidingPanel.getLayoutParams();
		this.slidingPanelParameters.width = metrics.widthPixels;
		this.slidingPanel.setLayoutParams(this.slidingPanelParameters);
		this.slider_layout = (LinearLayout) findViewById(R.id.slider_layout);
		Log.e("", "Call Inside InitSlider");

		slid = (LinearLayout) findViewById(R.id.slid);
		transpa = (LinearLayout) findViewById(R.id.transpa);

		// transpa is shown only while the menu is open, so it is the area that catches taps
		// outside the list.
		transpa.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Moves over the overlay are consumed; a release collapses the open menu
				if (arg1.getAction() == MotionEvent.ACTION_HOVER_MOVE || arg1.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					// Unlike SliderClickevent, this path sets isExpanded to false only when the
					// delayed runnable runs. Until then a second tap can still see the menu as
					// open.
					if (isExpanded) {
						settingimg.setImageResource(R.drawable.open_menu_icon);

						new CollapseAnimation(
								slidingPanel,
								panelWidth, 1,
								-0.6f, 1, 0f,
								0, 0.0f, 0,
								0.0f);
						// new Handler() binds to the UI thread that runs this listener, so the
						// views are hidden there 185 ms later.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								isExpanded = false;
								slid.setVisibility(View.GONE);
								transpa.setVisibility(View.GONE);
								slider_layout.setVisibility(View.INVISIBLE);
								slider_layout.setVisibility(View.GONE);
							}

						}, 185);
					}
				}
				return false;
			}

		});


		this.list = (ListView) findViewById(R.id.listView1);
		this.adapter = new CustomList(SlidingMenu.this, labels, imageId);
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each row from 0 to 5 follows the same pattern: close the open menu through
				// SliderClickevent, start the target screen with the forwarded key, then finish
				// this activity so it does not stay on the back stack.
				if (position == 0) {
					if (Listview_Pos_Selector != 0) {

						SliderClickevent(My_Key_activity);
						Intent i = new Intent(SlidingMenu.this,PendingRequest.class);
						i.putExtra("tab_type", "Curr");
						i.putExtra("myShowValBack", My_Key_activity);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}

				}
				if (position == 1) {
					if (Listview_Pos_Selector != 1) {

						SliderClickevent(My_Key_activity);
						Intent myacc = new Intent(SlidingMenu.this,MyAccount.class);
						myacc.putExtra("myShowValBack", My_Key_activity);
						myacc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						myacc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(myacc);
						finish();
					}

				}
				if (position == 2) {
					if (Listview_Pos_Selector != 2) {

						SliderClickevent(My_Key_activity);
						Intent historys = new Intent(SlidingMenu.this,PassengerHistory.class);
						historys.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						historys.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						historys.putExtra("myShowValBack", My_Key_activity);
						startActivity(historys);
						finish();
					}

				}
				if (position == 3) {

					if (Listview_Pos_Selector != 3) {

						SliderClickevent(My_Key_activity);
						Intent intent = new Intent(SlidingMenu.this,Prebooklist.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("myShowValBack", My_Key_activity);
						startActivity(intent);
						finish();
					}
				}
				
				if (position == 4) {
					if (Listview_Pos_Selector != 4) {

						SliderClickevent(My_Key_activity);
						Intent intent = new Intent(SlidingMenu.this,Alert.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("myShowValBack", My_Key_activity);
						startActivity(intent);
						finish();
					}

				}
				if (position == 5) {

					if (Listview_Pos_Selector != 5) {

						SliderClickevent(My_Key_activity);
						Intent intent = new Intent(SlidingMenu.this,Contact_Us.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("myShowValBack", My_Key_activity);
						startActivity(intent);
						finish();
					}
				}
				if (position == 6) {
					
				// Logout runs only with a network connection. Otherwise only the network message
				// from resources is shown and nothing is cleared.
				if (typeface.isNetworkAvailable(SlidingMenu.this)) {
					if (MainMapUDP.mLocationClient != null) {
							MainMapUDP.mLocationClient.disconnect();
						}

					// Removes the stored user name and password from the "MyId&Pass&Uid"
					// preferences. MainMapUDP.myUdp is then cleared before the logout service and
					// GCM registration removal run.
					SharedPreferences prefs = getSharedPreferences("MyId&Pass&Uid",Context.MODE_PRIVATE);
					prefs.edit().remove("user_name").commit();
					prefs.edit().remove("user_pass").commit();
					MainMapUDP.myUdp = false;
					
						LogoutService s = new LogoutService();
						s.regnullService(SlidingMenu.this);
						GCMMessaging.removeRegistrationId(SlidingMenu.this);
						showAlertLogout();

					} else {
					String msg = getResources().getString(R.string.network);
					showAlert(msg);
				}
					
				}
			}
		});
		// An empty stored language counts as English. Any other value except "en"
		// (case-insensitive) makes getView use the Spanish labels.
		if (typeface.getMylang(this).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = typeface.getMylang(this);
		}
	}

	/**
	 * Toggles the menu. When closed, it shows the overlay and list at once and starts the expand
	 * animation. When open, it clears isExpanded at once but hides the views only after 185 ms.
	 */
	public void SliderClickevent(String mykey) {
		My_Key_activity = mykey;
		if (!isExpanded) {
			this.settingimg.setImageResource(R.drawable.close_menu_icon);
			this.isExpanded = true;
			this.slid.setVisibility(View.VISIBLE);
			this.transpa.setVisibility(View.VISIBLE);
			this.slider_layout.setVisibility(View.VISIBLE);
			new ExpandAnimation(
					slidingPanel, panelWidth, 1,
					0.0f, 1,
					-0.6f, 0, 0.0f,
					0, 0.0f);

		} else {
			this.settingimg.setImageResource(R.drawable.open_menu_icon);
			this.isExpanded = false;
			new CollapseAnimation(
					slidingPanel, panelWidth,
					1, -0.6f,
					1, 0f, 0, 0.0f,
					0, 0.0f);
			new Handler().postDelayed(new Runnable() {

				public void run() {
					slid.setVisibility(View.GONE);
					transpa.setVisibility(View.GONE);
					slider_layout.setVisibility(View.INVISIBLE);
					slider_layout.setVisibility(View.GONE);
				}

			}, 185);
		}

	}

	/**
	 * Re-reads the language and notifies the adapter, so every visible row is redrawn through
	 * getView with the new label set.
	 */
	public void Refresh_Sliding_Menu() {
		if (typeface.getMylang(this).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = typeface.getMylang(this);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * OK dismisses the dialog and calls SliderClickevent, which closes the menu left open when
	 * logout was tapped. The key listener returns true for every key, so Back cannot close the
	 * dialog.
	 */
	public void showAlertLogout()
	{
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setMessage(getResources().getString(R.string.logout_txt));
		alert.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			arg0.dismiss();
			SliderClickevent(My_Key_activity);

		}});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			       return true; 
			}
		});
		alert.show();

	}
	/**
	 * Uses the outer activity's Listview_Pos_Selector, ltag and typeface, so rows reflect their
	 * values at the moment each row is drawn.
	 */
	public class CustomList extends ArrayAdapter<String> {
		private final Activity context;
		private final String[] labels;
		private final Integer[] imageId;

		public CustomList(Activity context, String[] labels, Integer[] imageId) {
			// The labels array sets the item count (seven), so position in getView stays within
			// both label arrays and imageId.
			super(context, R.layout.slider_custom_layout, labels);
			this.context = context;
			this.labels = labels;
			this.imageId = imageId;

		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Each call inflates a new row instead of reusing view. Only the selected row gets a
			// background colour, and other rows keep the layout default with no reset needed.
			View rowView = inflater.inflate(R.layout.slider_custom_layout, null,true);
			
			
			RelativeLayout backgrou = (RelativeLayout) rowView.findViewById(R.id.backgrou);
			
			int selectedRowColor = Color.parseColor("#CBCBCB");
			
			
			if (Listview_Pos_Selector == position) {
				backgrou.setBackgroundColor(selectedRowColor);
				
			}
			
			
			TextView txtTitle = (TextView) rowView.findViewById(R.id.txtname);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.imgicon);
			
			// Any tag other than "en" selects labels_spanish, which must have at least as many
			// entries as labels.
			if (ltag.equalsIgnoreCase("en")) {
				 txtTitle.setText(labels[position]);
			} else {
				txtTitle.setText(labels_spanish[position]);
			}

			// The font from Lang_Font_Pref is applied on every draw, so a change in that
			// preference shows up after Refresh_Sliding_Menu.
			txtTitle.setTypeface(typeface.getFonts(SlidingMenu.this));
			imageView.setImageResource(imageId[position]);

			return rowView;

		}


	}
	

	/**
	 * General one-button message dialog, used here for the no-network message. OK cancels the
	 * dialog, and any exception from that is only printed.
	 */
	public void showAlert(String msg) {
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SlidingMenu.this);
	     alertDialogBuilder
	             .setMessage(msg)
	             .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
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
}
