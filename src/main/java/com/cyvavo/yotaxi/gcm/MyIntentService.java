/*
 * Receives push messages from the C2DM/GCM channel for the driver app and turns them into stored
 * chat messages, launched activities and status-bar notifications. The receiving side calls
 * runIntentInService, which takes a shared partial wake lock and re-addresses the intent to this
 * service. onHandleIntent then routes by action to registration handling, message handling or a
 * registration retry, and always releases the lock. Registration results are saved in
 * SharedPreferences under Constants.KEY, and the ID is posted to the app server. Incoming messages
 * are JSON in the "data" extra, and their "type" field picks one handler; the stored driver active
 * status and, for popups, Constants.check_if_open decide which handlers can run.
 */
package com.cyvavo.yotaxi.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.cyvavo.yotaxi.Constants;
import com.cyvavo.yotaxi.InactiveDriver;
import com.cyvavo.yotaxi.Lang_Font_Pref;
import com.cyvavo.yotaxi.PaymentReceived;
import com.cyvavo.yotaxi.Pre30MinAlert;
import com.cyvavo.yotaxi.PrebookPopup;
import com.cyvavo.yotaxi.R;
import com.cyvavo.yotaxi.RejectFromUpComingBooking;
import com.cyvavo.yotaxi.RideRejectByPassenger;
import com.cyvavo.yotaxi.SaveIdPass;
import com.cyvavo.yotaxi.SplashScreen;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;
import com.cyvavo.yotaxi.mychat.Chat_Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIntentService extends IntentService {
	/**
	 * The class object is the monitor for creating and releasing the one wake lock shared by every
	 * caller and every instance of this service.
	 */
	private static final Object LOCK = MyIntentService.class;
	/**
	 * One partial wake lock for the whole process, created on first use and held from
	 * runIntentInService until onHandleIntent finishes. Wake locks are reference-counted by
	 * default, so each acquire must be matched by exactly one release.
	 */
	private static PowerManager.WakeLock sWakeLock;
	static String TAG = "MyIntentService";
	/**
	 * Next ID for notifications that must stack rather than replace each other. It is static, so
	 * it keeps growing across intents and instances. It starts at 1, while the notifications that
	 * overwrite each other all use 0.
	 */
	private static int NOTIFICATION_ID = 1;
	/**
	 * Status text from the last server reply parsed in sendRegistrationIdToServer; it keeps its
	 * previous value when the request or the parsing fails.
	 */
	public static String registrationStatus = "";

	private String senderId = Constants.senderId;
	/**
	 * Payload values are copied into these instance fields and then into intent extras. They
	 * persist between intents handled by the same service instance, so a failed parse leaves the
	 * previous message's values in place.
	 */
	String pre_msg, pre_type, pre_p_id, pre_pb_id;
	SaveIdPass midpass = new SaveIdPass();
	Lang_Font_Pref langFontPref = new Lang_Font_Pref(this);
	String prebooking = "prebooking";
	String fname, lname, pemail, pmobile, plat, plong, ppoint, pdrop, pcomment,
			pimage, prating, pid, wait_time, timestamp;
	String prfname, prlname, premail, prpickup_date, prpickup_time,
			prpickup_location, prdropoff_location, primage, prdp_id, prpp_id,
			prrating, pramount, ride_id, ride_type, hm_id, ride_unique_id,
			type_CURR_PRE, pride_id;
	String for_booktype, driver_id, passenger_id;
	String ltag,data,type;
	String registration = "";

	ConnectionDAO connectionDAO = new ConnectionDAO(this);
	/**
	 * Payload of the current message, parsed in handleMessage and read again by the chat branch.
	 * If the JSON is bad it still holds the previous message.
	 */
	JSONObject jsonObj = null;

	/**
	 * The system needs this no-argument constructor to create the service; the string only names
	 * the IntentService worker thread.
	 */
	public MyIntentService() {
		super("MyService");
	}

	public MyIntentService(String senderId) {
		super(senderId);

		this.senderId = senderId;
	}

	/**
	 * The lock is created inside the monitor so that two concurrent callers cannot create two
	 * locks. It is acquired before startService, so the CPU stays awake until the worker thread
	 * reaches the release in onHandleIntent.
	 */
	static void runIntentInService(Context context, Intent intent) {
		synchronized (LOCK) {
			Log.v(TAG, "runIntentInService1");
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);

				sWakeLock = pm
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
			}
		}

		sWakeLock.acquire();

		// Keeps the incoming action and extras but re-addresses the intent to this service, so
		// onHandleIntent sees the original C2DM action.
		intent.setClassName(context, MyIntentService.class.getName());
		context.startService(intent);

		Log.v(TAG, "runIntentInService finish");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String action = intent.getAction();
			Log.v(TAG, "onHandleIntent" + action);
			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				Log.v(TAG, "REGISTRATION");

				handleRegistration(this, intent);
			} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
				handleMessage(this, intent);
				Log.v(TAG, "RECEIVE MESSAGE");
			} else if (action.equals("com.google.android.c2dm.intent.RETRY")) {
				// RETRY asks GCMMessaging to start registration again; the result arrives later as
				// a new REGISTRATION intent.
				GCMMessaging.requestRegistration(this);
				Log.v(TAG, "RETRY");
			}
		} finally {
			// Releasing in finally keeps an exception from leaving the device awake. The monitor
			// keeps the release from overlapping with lock creation in runIntentInService.
			synchronized (LOCK) {
				sWakeLock.release();
			}
		}
	}

	/**
	 * The checks run in a fixed order: error first, then "unregistered", then a new ID. An intent
	 * that carries an error extra is therefore treated as a failure even if it also carries an ID.
	 * The error branch only logs which code came back; every code is stored the same way.
	 */
	private void handleRegistration(final Context context, Intent intent){
		registration = intent.getStringExtra("registration_id");
		Log.v("REGID", "my reg id" + registration);
		if (intent.getStringExtra("error") != null) {
			Log.d("GCM", "registration failed");
			String error = intent.getStringExtra("error");
			if ("SERVICE_NOT_AVAILABLE".equals(error))
				Log.d("GCM", "SERVICE_NOT_AVAILABLE");
			else if ("ACCOUNT_MISSING".equals(error))
				Log.d("GCM", "ACCOUNT_MISSING");
			else if ("AUTHENTICATION_FAILED".equals(error))
				Log.d("GCM", "AUTHENTICATION_FAILED");
			else if ("TOO_MANY_REGISTRATIONS".equals(error))
				Log.d("GCM", "TOO_MANY_REGISTRATIONS");
			else if ("INVALID_SENDER".equals(error))
				Log.d("GCM", "INVALID_SENDER"); 
			else if ("PHONE_REGISTRATION_ERROR".equals(error))
				Log.d("GCM", "PHONE_REGISTRATION_ERROR");
			else
				Log.d("GCM", "REGISTRATION_ERROR");
			// Save error description in SharedPreferences
			SharedPreferences.Editor editor = context.getSharedPreferences(
					Constants.KEY, Context.MODE_PRIVATE).edit();
			// On failure the registration key becomes "n/a" and the error code is saved, while a
			// success stores the string "null" as the error. A reader of these preferences can
			// tell the two cases apart this way. The raw ID extra, which may be null here, goes
			// under "RegistrationID".
			editor.putString(Constants.REGISTRATION_KEY, "n/a");
			editor.putString(Constants.ERROR_DESC, error);
			editor.putString("RegistrationID", registration);
			editor.commit();
		} else if (intent.getStringExtra("unregistered") != null) {
			Log.d("GCM", "unregistered");
			unregisterWithServer(context);
		} else if (registration != null) {
			Log.d("GCM registration ! null", registration);
			// The ID is saved locally before the network call, so it is kept even if the server
			// post fails.
			saveRegistrationId(context, registration);
			Log.v("system out", "In send reg id if" + registration);
			sendRegistrationIdToServer(registration);
		}
	}

	/**
	 * First applies the driver's language, then parses the payload into jsonObj and type, then
	 * picks one of three routes. An active driver's chat message is stored and handed to a
	 * main-thread runnable. An active driver's other types go straight to their handler. For an
	 * inactive driver, only "active" is handled.
	 */
	private void handleMessage(final Context context, Intent intent) {

		Log.v("GCM : -", "Received message");
		driver_id =midpass.getMyID(context);
		// An empty stored language falls back to "en". The language is applied before any resource
		// string is read below, so the toasts and notification texts come out in it.
		if (langFontPref.getMylang(context).equalsIgnoreCase(""))
		{
			ltag="en";
		} else
		{
			ltag=langFontPref.getMylang(context);
		}

		if (ltag.equalsIgnoreCase("en")) {
			langFontPref.setLanguage(ltag, context);
		} else
		{
			langFontPref.setLanguage(ltag, context);
		}

		// The whole payload is one JSON string in the "data" extra. optString returns "" for a
		// missing "type", and "" matches no handler.
		data = intent.getStringExtra("data");

		Log.v("ddd 123", "data Notification-" + data );

		if (data != null && !data.equalsIgnoreCase(""))
		{
			try {

				jsonObj = new JSONObject(data);

				type = jsonObj.optString("type");
			} catch (JSONException e) {
				type = "";
				e.printStackTrace();
			}
		}

		// A missing or empty payload only shows the R.string.nodata toast; no handler runs.
		if (data == null || data.equalsIgnoreCase(""))
		{
			String  msg= getResources().getString(R.string.nodata);
			Toast.makeText(MyIntentService.this,msg,
					Toast.LENGTH_LONG).show();
		}
		if (data != null && !data.equalsIgnoreCase("")) {
			
			Log.v("GCM : -", "dmControl: message = " + data+"Type : "+type);

			// "1" is written by CreateDriverActiveNotification and "0" by InactiveDriver. Any
			// other stored value, including empty, counts as not active.
			if (langFontPref.GetActiveStatus(context).equalsIgnoreCase("1"))  //driver is active
			 {

				// A chat message is stored first on this worker thread; the decision about how to
				// show it is made later on the main thread.
				if (type.equalsIgnoreCase("chat")) {

					try {

						passenger_id = jsonObj.optString("p_id");
						Log.v("hiii", "hi chat message"+ jsonObj.optString("d_id")+jsonObj.optString("chat_msg"));
						// Stores the message for this driver and sender, passing the last argument
						// "1" as given. The DAO is closed right away. A failure here is only
						// logged, so the runnable below is still posted.
						long c = connectionDAO.inserReceivedChatData(driver_id,jsonObj.optString("p_id"), jsonObj.optString("chat_msg"), "1");
						Log.v("ccc", "ccc=======" + c);
						connectionDAO.close();

					} catch (Exception e) {
						e.printStackTrace();
					}

					// The runnable goes to the main looper and may run after onHandleIntent has
					// returned and the wake lock is released. It reads passenger_id, type and data
					// when it runs, not when it is posted.
					Handler mHandler = new Handler(getMainLooper());
					mHandler.post(new Runnable() {
						@Override
						public void run() {

								 // Three cases: a screen registered through getActivity(), a
								 // screen registered through get_Activity(), or neither.
								 if (ActiveMessageHandler.instance().getActivity() != null) {


                                     try
                                    {
                                        Log.v("pid", "pid" + passenger_id + "  " + ActiveMessageHandler.instance().getpid());

                                         // If the open chat is with this message's sender, the
                                         // handler is told to refresh with the "gcmNewMessage"
                                         // marker and the default notification sound plays. No
                                         // status-bar notification is posted in that case.
                                         if (ActiveMessageHandler.instance().getpid().equalsIgnoreCase(passenger_id))
 										{

                                        	// Message.obtain with a handler sets that handler as
                                        	// the target, so sendMessage delivers the message to
                                        	// its handleMessage.
                                        	Message msg = Message.obtain(ActiveMessageHandler.instance());

                                        	msg.obj = "gcmNewMessage";

                                        	ActiveMessageHandler.instance().sendMessage(msg);

                                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                            r.play(); 
										} else
										{
                                            // The open chat is with another passenger, so the
                                            // type-based dispatch runs. This runnable is only
                                            // posted for type "chat", so the chat check is the one
                                            // that matches and a chat notification is posted.
                                            Log.v("11", "11");
                                            if (type.equalsIgnoreCase("driver")) {
                                                createPopup(context, data);
                                            }
                                            if (type.equalsIgnoreCase("boarding now")) {
                                                createEndofRideNotification(context, data);
                                            }
                                            if (type.equalsIgnoreCase("cash payment")) {
                                                createConformNotification(context, data);
                                            }
                                            if (type.equalsIgnoreCase("Prebooking Request")) {
                                                createPrebookNotification(context, data);
                                            }
                                            if (type.equalsIgnoreCase("chat")) {
                                                createChatNotification(context);
                                            }
                                            if (type.equalsIgnoreCase("30min Response")) {
                                                Create30MinNotification(context, data);
                                            }
                                            if (type.equalsIgnoreCase("Booked Request Accept")) {
                                                CreatePassngerAcceptPreNotification(context, data);
                                            }
                                            if (type.equalsIgnoreCase("Booked Request Reject")) {
                                                RejectPreNotificationByPassenger(context, data);
                                            }
                                            if (type.equalsIgnoreCase("dnotification")) {
                                                AdminNotification(context, data);
                                            }
                                            if (type.equalsIgnoreCase("active")) {
                                                CreateDriverActiveNotification(context);
                                            }
                                            if (type.equalsIgnoreCase("inactive")) {
                                                InactiveDriver(context);
                                            }
                                            if (type.equalsIgnoreCase("cancel")) {
                                                CurrentRideRejectBypassenger(context, data);
                                            }
                                            if (type.equalsIgnoreCase("expire")) {
                                                ExpireNotification(context, data);
                                            }
                                            if (type.equalsIgnoreCase("upcomingcancel")) {
                                                PreBooking_Reject_From_UPComing(context, data);
                                            }
										}
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
								} else if (ActiveMessageHandler.instance().get_Activity() != null) {

									// When get_Activity() is set, Chat_Activity opens directly
									// with the sender's ID instead of posting a notification.
									Intent intent = new Intent(context, Chat_Activity.class);
									intent.putExtra("dt", "chat");
									intent.putExtra("pass_id", passenger_id);
									intent.putExtra("myType", "myIntent");
									intent.putExtra("myShowValBack", "myLogin");
									intent
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									// FLAG_ACTIVITY_NEW_TASK is required to start an activity from
									// a service context.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.addCategory(Intent.CATEGORY_DEFAULT);

									Log.e(" 11111111111", "hi inside if els"
											+ context);
									startActivity(intent);

								} else {
									// No registered screen: the same dispatch runs, and for "chat"
									// it posts a chat notification.
									Log.v("11", "11");
									if (type.equalsIgnoreCase("driver")) {
										createPopup(context, data);
									}
									if (type.equalsIgnoreCase("boarding now")) {
										createEndofRideNotification(context, data);
									}
									if (type.equalsIgnoreCase("cash payment")) {
										createConformNotification(context, data);
									}
									if (type.equalsIgnoreCase("Prebooking Request")) {
										createPrebookNotification(context, data);
									}
									if (type.equalsIgnoreCase("chat")) {
										createChatNotification(context);
									}
									if (type.equalsIgnoreCase("30min Response")) {
										Create30MinNotification(context, data);
									}
									if (type.equalsIgnoreCase("Booked Request Accept")) {
										CreatePassngerAcceptPreNotification(context, data);
									}
									if (type.equalsIgnoreCase("Booked Request Reject")) {
										RejectPreNotificationByPassenger(context, data);
									}
									if (type.equalsIgnoreCase("dnotification")) {
										AdminNotification(context, data);
									}
									if (type.equalsIgnoreCase("active")) {
										CreateDriverActiveNotification(context);
									}
									if (type.equalsIgnoreCase("inactive")) {
										InactiveDriver(context);
									}
									if (type.equalsIgnoreCase("cancel")) {
										CurrentRideRejectBypassenger(context, data);
									}
									if (type.equalsIgnoreCase("expire")) {
										ExpireNotification(context, data);
									}
									if (type.equalsIgnoreCase("upcomingcancel")) {
										PreBooking_Reject_From_UPComing(context, data);
									}
								}
								
						}
					});

				} else {
					// Non-chat types for an active driver. Each check is independent, but a
					// payload has a single type, so at most one handler runs. Matching ignores
					// case.
					Log.v("11", "11");
					if (type.equalsIgnoreCase("driver")) {
						createPopup(context, data);
					}
					if (type.equalsIgnoreCase("boarding now")) {
						createEndofRideNotification(context, data);
					}
					if (type.equalsIgnoreCase("cash payment")) {
						createConformNotification(context, data);
					}
					if (type.equalsIgnoreCase("Prebooking Request")) {
						createPrebookNotification(context, data);
					}
					if (type.equalsIgnoreCase("30min Response")) {
						Create30MinNotification(context, data);
					}
					if (type.equalsIgnoreCase("Booked Request Accept")) {
						CreatePassngerAcceptPreNotification(context, data);
					}
					if (type.equalsIgnoreCase("Booked Request Reject")) {
						RejectPreNotificationByPassenger(context, data);
					}
					if (type.equalsIgnoreCase("dnotification")) {
						AdminNotification(context, data);
					}
					if (type.equalsIgnoreCase("active")) {
						CreateDriverActiveNotification(context);
					}
					if (type.equalsIgnoreCase("inactive")) {
						InactiveDriver(context);
					}
					if (type.equalsIgnoreCase("cancel")) {
						CurrentRideRejectBypassenger(context, data);
					}
					if (type.equalsIgnoreCase("expire")) {
						ExpireNotification(context, data);
					}
					if (type.equalsIgnoreCase("upcomingcancel")) {
						PreBooking_Reject_From_UPComing(context, data);
					}
				}
			}
			else
			{
				// While the driver is inactive, only a reactivation message is acted on; every
				// other type is dropped without a notice.
				if (type.equalsIgnoreCase("active")) {
					CreateDriverActiveNotification(context);
				}

			}
		}
	}

	/**
	 * Stores the new ID and overwrites any earlier error with the string "null". commit writes
	 * synchronously, so the values are on disk before the server post starts.
	 */
	private void saveRegistrationId(Context context, String registrationId) {
		Log.v("GCM saveregistration id", registrationId);
		// Save RegistrationID in SharedPreferences
		SharedPreferences.Editor editor = context.getSharedPreferences(
				Constants.KEY, Context.MODE_PRIVATE).edit();
		editor.putString(Constants.REGISTRATION_KEY, registrationId);
		editor.putString(Constants.ERROR_DESC,"null");
		editor.commit();
	}

	/**
	 * A synchronous POST on the calling thread, which here is the IntentService worker thread. It
	 * sends a form with u_id (the driver ID from SaveIdPass), ai_device_id (the registration ID)
	 * and a fixed ut_id of "2" to Constants.my_url + "edit". Every exception is logged and
	 * swallowed.
	 */
	public void sendRegistrationIdToServer(String registrationId) {
		Log.v("GCM", "Sending registration ID to my application server");

		HttpClient httpclient = new DefaultHttpClient();
		String user =midpass.getMyID(MyIntentService.this);
		Log.v("System out", "registrationId sending time1 : "+registrationId);
		Log.v("U_ID","user :" + user);

		 HttpPost httppost = new HttpPost(Constants.my_url + "edit");

		try {
			Log.v("System out", "registrationId sending time2 : "+registrationId);
			
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			nameValuePairs.add(new BasicNameValuePair("u_id",user));
			nameValuePairs.add(new BasicNameValuePair("ai_device_id",
					registrationId));
			nameValuePairs.add(new BasicNameValuePair("ut_id", "2"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			String originalResponse = EntityUtils.toString(response.getEntity());

			Log.v("System out", "GCM Response : - " + originalResponse);
			Log.v("System out", "GCM reg : - " + registrationId + user);

			String status;

			try {
				// Expects a body shaped like {"response":{"status":...}}. For example,
				// {"response":{"status":"success"}} sets registrationStatus to "success". A body
				// without "response" makes getJSONObject throw JSONException, which is caught and
				// leaves registrationStatus unchanged.
				JSONObject jsonobject = new JSONObject(originalResponse);
				JSONObject response_obj = jsonobject.getJSONObject("response");
				status = response_obj.optString("status");

				registrationStatus = status;
				Log.v("Parsed response : -", status);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens Pre30MinAlert directly and posts no status-bar notification. Any exception, including
	 * bad JSON, is swallowed, so a malformed payload shows nothing.
	 */
	public void Create30MinNotification(Context context, String data) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			pre_msg = Constants.Checkfornull(jsonObj.optString("msg"));
			pre_type = Constants.Checkfornull(jsonObj.optString("type"));
			pre_p_id = jsonObj.optString("p_id");
			pre_pb_id = jsonObj.optString("pb_id");

			Intent i = new Intent();
			i.setClass(this, Pre30MinAlert.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("pre_msg", pre_msg);
			i.putExtra("pre_type", pre_type);
			i.putExtra("pre_p_id", pre_p_id);
			i.putExtra("pre_pb_id", pre_pb_id);
			startActivity(i);

		} catch (Exception e) {
		}
	}

	/**
	 * When Constants.check_if_open is null, a PopupRequest activity opens with the ride details;
	 * otherwise only a notification with text id 2 is posted. A JSON error is logged, and the
	 * activity is still launched with whatever the fields hold.
	 */
	public void createPopup(Context context, String data) {
		if (Constants.check_if_open == null) {
			Log.v("Inside", "Class");
			try {
				Log.v(":::::::::Data", "NAM PassReq POPUP 40 SEC " + data);

				JSONObject jsonObj = new JSONObject(data);
				fname = Constants.Checkfornull(jsonObj.optString("first_name"));
				lname = Constants.Checkfornull(jsonObj.optString("last_name"));
				pemail = Constants.Checkfornull(jsonObj.optString("email"));
				pmobile = Constants.Checkfornull(jsonObj.optString("mobile"));
				plat = jsonObj.optString("lat");
				plong = jsonObj.optString("lng");
				ppoint = Constants.Checkfornull(jsonObj
						.optString("pickup_point"));
				pdrop = Constants
						.Checkfornull(jsonObj.optString("dropoff_location"));
				pcomment = Constants.Checkfornull(jsonObj.optString("comment"));
				pimage = Constants.Checkfornull(jsonObj
						.optString("passenger_image"));
				prating = jsonObj.optString("rating");
				pid = jsonObj.optString("p_id");
				ride_unique_id = jsonObj.optString("ride_unique_id");
				type_CURR_PRE = Constants.Checkfornull(jsonObj
						.optString("type"));
				for_booktype = Constants.Checkfornull(jsonObj
						.optString("booktype"));
				wait_time = Constants.Checkfornull(jsonObj
						.optString("wait_time"));
				timestamp = Constants.Checkfornull(jsonObj
						.optString("timestamp"));

				Log.e("Data:::::::::", "NAM PopUp 40" + fname + plat + prating
						+ ppoint + "," + pcomment);
			}

			catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Extra keys differ from the JSON names: first_name becomes ppfname, lat becomes
			// pplat, pickup_point becomes pplocation, p_id becomes ppid, and wait_time becomes
			// waittime. The receiving activity gets the values under these keys.
			Intent i = new Intent();
			i.setClass(this, PopupRequest.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("ppfname", fname);
			i.putExtra("pplname", lname);
			i.putExtra("ppemail", pemail);
			i.putExtra("ppmobile", pmobile);
			i.putExtra("pplat", plat);
			i.putExtra("pplong", plong);
			i.putExtra("pplocation", ppoint);
			i.putExtra("ppdrop", pdrop);
			i.putExtra("ppcomment", pcomment.trim());
			i.putExtra("ppid", pid);
			i.putExtra("ppimg", pimage);
			i.putExtra("pprat", prating);
			i.putExtra("timestamp", timestamp);
			i.putExtra("booktype", for_booktype);
			i.putExtra("waittime", wait_time);
			i.putExtra("type", type_CURR_PRE);
			i.putExtra("ride_unique_id", ride_unique_id);
			startActivity(i);
		} else {


			try {
				CreateSimpleNotification(context, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Uses the same check_if_open gate as createPopup. The whole JSON string is passed unparsed as
	 * "data", so PrebookPopup does its own parsing. When the gate is closed, a notification with
	 * text id 1 is posted instead.
	 */
	public void createPrebookNotification(Context context, String data) {
		if (Constants.check_if_open == null) {
			Intent intent = new Intent(context, PrebookPopup.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("data", data);
			startActivity(intent);
		} else {
			CreateSimpleNotification(context, 1);
		}
	}

	/**
	 * Marks the ride with saveEndRide("ride") before notifying. The notification opens MainMapUDP
	 * with myShowVal set to "myBack". The data argument is not read.
	 */
	public void createEndofRideNotification(final Context context, String data) {
		NotificationManager notificationManager;
		final String myKey = "myBack";

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		final Notification notification = new Notification(R.drawable.icon,
				"Passenger Sent Boarding Request", System.currentTimeMillis());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		langFontPref.saveEndRide("ride", this);

		final Intent intent = new Intent(context, MainMapUDP.class);
		intent.putExtra("myShowVal", myKey);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The PendingIntent request code equals the notification ID. Distinct notifications
		// therefore keep separate PendingIntents, and FLAG_UPDATE_CURRENT cannot overwrite an
		// earlier one's extras.
		final PendingIntent launchIntent = PendingIntent.getActivity(context,
				NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, "Q8Cab",
				"Passenger Sent Boarding Request", launchIntent);

		// Uses the current ID and then increments it. For example, if NOTIFICATION_ID is 3, this
		// notification and its PendingIntent use 3 and the next stacking notification uses 4.
		notificationManager.notify(NOTIFICATION_ID++, notification);
	}

	/**
	 * Parses the payment details into instance fields, then posts a notification that opens
	 * PaymentReceived. If parsing fails, the notification is still posted, carrying fields from an
	 * earlier message or null.
	 */
	public void createConformNotification(Context context, String data) {

		try {
			Log.v(":::::::::Data", "NAM");

			JSONObject jsonObj = new JSONObject(data);

			prfname = Constants
					.Checkfornull(jsonObj.optString("first_name"));
			prlname = Constants.Checkfornull(jsonObj.optString("last_name"));
			premail = Constants.Checkfornull(jsonObj.optString("email"));
			primage = Constants.Checkfornull(jsonObj
					.optString("passenger_image"));
			prpickup_date = jsonObj.optString("pickup_date");
			prpickup_time = jsonObj.optString("pickup_time");
			prpickup_location = Constants.Checkfornull(jsonObj
					.optString("pickup_location"));
			prdropoff_location = Constants.Checkfornull(jsonObj
					.optString("dropoff_location"));
			prdp_id = jsonObj.optString("dp_id");
			prpp_id = jsonObj.optString("pp_id");
			prrating = jsonObj.optString("rating");
			pramount = jsonObj.optString("amount");
			ride_id = jsonObj.optString("ride_id");
			ride_type = Constants.Checkfornull(jsonObj
					.optString("ride_type"));
			hm_id = jsonObj.optString("hm_id");

			Log.v("Data:::::::::", "NAM" + fname + plat + prating);
		}

		catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NotificationManager notificationManager;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification(R.drawable.icon,
				"Received Payment Successfully", System.currentTimeMillis());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;


		// Keys are renamed for PaymentReceived: pickup_date becomes prdate, dp_id becomes prdid,
		// pp_id becomes prpid, amount becomes pramt, and hm_id becomes prhm_id.
		Intent i = new Intent(context, PaymentReceived.class);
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
		i.putExtra("pramt", pramount);

		i.putExtra("prrideid", ride_id);
		i.putExtra("prridetype", ride_type);
		i.putExtra("prhm_id", hm_id);

		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final PendingIntent launchIntent = PendingIntent.getActivity(context,
				NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, "Q8Cab",
				"Received Payment Successfully", launchIntent);
		notificationManager
				.notify(NOTIFICATION_ID++, notification);
	}

	/**
	 * Reads passenger_id as set by the chat branch of handleMessage. The notification opens
	 * Chat_Activity with the same extras as the direct launch there, and it stacks via
	 * NOTIFICATION_ID.
	 */
	public void createChatNotification(final Context context) {

		NotificationManager notificationManager;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification(R.drawable.icon,
				"" + getResources().getString(R.string.noti_cab_txt),
				System.currentTimeMillis());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;


		final Intent intent = new Intent(context, Chat_Activity.class);
		intent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("dt", "chat");
		intent.putExtra("pass_id", passenger_id);
		intent.putExtra("myType", "myIntent");
		intent.putExtra("myShowValBack", "myLogin");

		final PendingIntent launchIntent = PendingIntent.getActivity(context,
				NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);


		notification.setLatestEventInfo(context, getResources().getString(
			R.string.noti_cab_txt),
				getResources().getString(R.string.noti_chat_txt), launchIntent);

		notificationManager.notify(NOTIFICATION_ID++, notification);
	}

	/**
	 * Both paths end with GCMMessaging removing the local registration ID. A failure logs and
	 * returns early; a success logs afterward. A null status line or any code other than 200
	 * counts as failure.
	 */
	private void unregisterWithServer(Context context) {
		try {
			Log.d(TAG, "attempting to unregister with 3rd party app server...");
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			HttpResponse response = client.execute(request);
			StatusLine status = response.getStatusLine();
			if (status == null) {
				throw new IllegalStateException("no status from request");
			}
			if (status.getStatusCode() != 200) {
				throw new IllegalStateException(status.getReasonPhrase());
			}
		} catch (Exception e) {
			Log.e(TAG, "unable to unregister: " + e.getMessage());
			GCMMessaging.removeRegistrationId(context);
			return;
		}

		GCMMessaging.removeRegistrationId(context);

		Log.d(TAG, "succesfully unregistered with 3rd party app server");
	}

	/**
	 * Posts under the fixed ID 0, which it shares with the other single-slot notifications, so it
	 * replaces any of them still shown. The body is msg, a space, then
	 * R.string.passnger_accept_pre; a msg of "X" gives "X " followed by that text. Exceptions are
	 * swallowed.
	 */
	public void CreatePassngerAcceptPreNotification(Context con, String data) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			String pre_mesage = Constants.Checkfornull(jsonObj
					.optString("msg"));
			NotificationManager mManager;
			mManager = (NotificationManager) con
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent1 = new Intent();
			Notification notification = new Notification(R.drawable.icon,
				"" + getResources().getString(R.string.noti_passnger_accept_txt),
					System.currentTimeMillis());
			intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT means every single-slot notification reuses
			// one PendingIntent, updated in place.
			PendingIntent pendingNotificationIntent = PendingIntent
					.getActivity(con, 0, intent1,
							PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;

			notification.setLatestEventInfo(con, getResources().getString(
				R.string.noti_passnger_accept_txt), "" + pre_mesage + " "
					+ getResources().getString(R.string.passnger_accept_pre),
					pendingNotificationIntent);

			mManager.notify(0, notification);
		} catch (Exception e) {
		}
	}

	/**
	 * The id argument only picks the body text, 1 for prebooking and 2 for the current ride. The
	 * notification itself is always posted under 0, so it replaces the previous single-slot one.
	 */
	public void CreateSimpleNotification(Context con, int id) {
		try {

			NotificationManager mManager;
			mManager = (NotificationManager) con
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent1 = new Intent();
			Notification notification = new Notification(R.drawable.icon, ""
					+ getResources().getString(R.string.noti_cab_txt),
					System.currentTimeMillis());
			intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingNotificationIntent = PendingIntent
					.getActivity(con, 0, intent1,
							PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			if (id==1)
			{

				notification.setLatestEventInfo(con, getResources().getString(
					R.string.noti_cab_txt), getResources().getString(R.string.noti_prebooking_txt), pendingNotificationIntent);

			} else if (id==2)
			{
				notification.setLatestEventInfo(con, getResources().getString(R.string.noti_cab_txt), getResources().getString(
						R.string.noti_current_txt), pendingNotificationIntent);
			}

			mManager.notify(0, notification);
		} catch (Exception e) {
		}
	}

	/**
	 * Follows the same single-slot pattern as the accept notification, with the reject title and
	 * the R.string.passnger_reject_pre suffix after msg.
	 */
	public void RejectPreNotificationByPassenger(Context con, String data) {
		try {

			JSONObject jsonObj = new JSONObject(data);
			String pre_mesage = Constants.Checkfornull(jsonObj
					.optString("msg"));

			NotificationManager mManager;
			mManager = (NotificationManager) con
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent1 = new Intent();
			Notification notification = new Notification(R.drawable.icon,
				getResources().getString(
							R.string.noti_pre_reject_by_pass_txt),
							System.currentTimeMillis());
			intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingNotificationIntent = PendingIntent
					.getActivity(con, 0, intent1,
							PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;

			notification.setLatestEventInfo(con, getResources().getString(
				R.string.noti_pre_reject_by_pass_txt), ""
					+ pre_mesage
					+ " "
					+ getResources().getString(
							R.string.passnger_reject_pre),
					pendingNotificationIntent);

			mManager.notify(0, notification);

		} catch (Exception e) {
		}
	}

	/**
	 * The body is just the payload's msg under the R.string.noti_admin_txt title, posted under ID
	 * 0.
	 */
	public void AdminNotification(Context con, String data) {
		try {

			JSONObject jsonObj = new JSONObject(data);
			String pre_mesage = Constants.Checkfornull(jsonObj
					.optString("msg"));
			
			NotificationManager mManager;
			mManager = (NotificationManager) con
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent1 = new Intent();
			Notification notification = new Notification(
					R.drawable.icon,
			"" + getResources().getString(R.string.noti_cab_txt),
					System.currentTimeMillis());
			intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingNotificationIntent = PendingIntent
					.getActivity(con, 0, intent1,
							PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;

			notification.setLatestEventInfo(con, getResources().getString(
				R.string.noti_admin_txt), ""
					+ pre_mesage,
					pendingNotificationIntent);

			mManager.notify(0, notification);

		} catch (Exception e) {
		}
	}

	/**
	 * Saves active status "1" first, so the next message passes the gate in handleMessage. The
	 * notification stacks via NOTIFICATION_ID and opens SplashScreen.
	 */
	public void CreateDriverActiveNotification(final Context context) {

		Log.e("", "CreateDriverActiveNotification");
		langFontPref.SaveActiveStatus("1",context);
		NotificationManager notificationManager;

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		final Notification notification = new Notification(R.drawable.icon, ""
				+ getResources().getString(R.string.noti_cab_txt),
				System.currentTimeMillis());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		final Intent intent = new Intent(context, SplashScreen.class);

		intent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		final PendingIntent launchIntent = PendingIntent.getActivity(context,
				NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, getResources().getString(
			R.string.noti_cab_txt), getResources().getString(R.string.account_active),
				launchIntent);

		notificationManager.notify(NOTIFICATION_ID++,
				notification);
	}

	/**
	 * Steps run in order: clear the stored login, stop the map, finish the screens, save status
	 * "0", open InactiveDriver, then post the notification under ID 0. After this, handleMessage
	 * reacts only to "active".
	 */
	public void InactiveDriver(final Context context) {
		Log.e("", "CreateDriverActiveNotification   InactiveDriver");
		// Only user_name and user_pass are removed from the "MyId&Pass&Uid" preferences; other
		// values there stay. Each removal is committed on its own.
		final SharedPreferences prefs = getSharedPreferences("MyId&Pass&Uid", MODE_PRIVATE);
		prefs.edit().remove("user_name").commit();
		prefs.edit().remove("user_pass").commit();
		// Clears the MainMapUDP.myUdp flag and finishes the live map activity if there is one. Any
		// exception from finish is ignored, so the remaining steps still run.
		MainMapUDP.myUdp = false;
		if (MainMapUDP.mainudpactivity != null) {
			try {
				MainMapUDP.mainudpactivity.finish();
			} catch (Exception e) {
			}
		}

		langFontPref.all_class_finish();
		langFontPref.SaveActiveStatus("0",context);

		final Intent i = new Intent(context,
				InactiveDriver.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("val", "0");

		startActivity(i);


		NotificationManager mManager;
		mManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent11 = new Intent();
		Notification notification = new Notification(
				R.drawable.icon,
				""
						+ getResources().getString(
								R.string.noti_cab_txt), System
						.currentTimeMillis());

		intent11.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
				context, 0, intent11, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.setLatestEventInfo(context, getResources().getString(
				R.string.noti_cab_txt)
				,""+ getResources().getString(R.string.account_deactivate),
				pendingNotificationIntent);

		mManager.notify(0, notification);
	}
	
	/**
	 * Opens RideRejectByPassenger directly with the payload's msg and type. Exceptions, including
	 * bad JSON, are swallowed.
	 */
	public void CurrentRideRejectBypassenger(Context context, String data) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			pre_msg = Constants.Checkfornull(jsonObj.optString("msg"));
			pre_type = Constants.Checkfornull(jsonObj.optString("type"));

			Intent i = new Intent();
			i.setClass(this, RideRejectByPassenger.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("pre_msg", pre_msg);
			i.putExtra("pre_type", pre_type);
			startActivity(i);
		} catch (Exception e) {
		}

	}

	/**
	 * Same layout as AdminNotification: msg under the admin title, posted under ID 0, so it
	 * replaces the previous single-slot notification.
	 */
	public void ExpireNotification(Context con, String data) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			String pre_mesage = Constants.Checkfornull(jsonObj
					.optString("msg"));
			NotificationManager mManager;
			mManager = (NotificationManager) con
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent1 = new Intent();
			Notification notification = new Notification(
					R.drawable.icon,
			""	+ getResources().getString(R.string.noti_cab_txt),
					System.currentTimeMillis());
			intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingNotificationIntent = PendingIntent
					.getActivity(con, 0, intent1,
							PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.setLatestEventInfo(con, getResources().getString(
				R.string.noti_admin_txt), "" + pre_mesage,
					pendingNotificationIntent);

			mManager.notify(0, notification);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Opens RejectFromUpComingBooking directly. The payload's "msg" field is passed under the key
	 * "pass_name", and date and time pass through unchanged.
	 */
	public void PreBooking_Reject_From_UPComing(Context context, String data)
	{
		try {
			JSONObject jsonObj = new JSONObject(data);
			String pass_name = Constants.Checkfornull(jsonObj.optString("msg"));
			String date = Constants.Checkfornull(jsonObj.optString("date"));
			String time = Constants.Checkfornull(jsonObj.optString("time"));
			
			Intent i = new Intent();
			i.setClass(this, RejectFromUpComingBooking.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("pass_name", pass_name);
			i.putExtra("date", date);
			i.putExtra("time", time);
			
			startActivity(i);
			
		} catch (Exception e) {
		}
	}

}
