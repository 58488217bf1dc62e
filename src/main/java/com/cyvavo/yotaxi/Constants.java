/*
 * Holds app-wide static state and backend base URLs, plus two string helpers used when reading
 * server responses. Checkfornull turns the literal text "null" into an empty string.
 * ConvertToLocalTime moves a GMT date and time into the device's default time zone and formats the
 * result with a 12-hour clock.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.util.Log;

import com.cyvavo.route.Routes;

import java.util.Calendar;
import java.util.TimeZone;

public class Constants {
	public static Activity check_if_open = null;
	public static Routes routes;
	public static String senderId="YOUR_GCM_SENDER_ID";
	public static String KEY ="c2dmRegistration"; 
	public static String REGISTRATION_KEY = "registrationKey";
	public static String ERROR_DESC = "errorDesc";
     /**
      * Base for the main web service; callers append a method name and query string, e.g. my_url +
      * "getTotalEarnings?d_id=" + id.
      */
     public static String my_url="https://dev.taxi-backend.example/production/index.php/webservice/";
	 
	  /**
	   * Base for prebooking calls, built the same way as my_url.
	   */
	  public static String myPrebooking_url="https://dev.taxi-backend.example/production/index.php/PrebookingWebservice/";
	   
	 
	 /**
	  * Expects a non-null argument, since it is dereferenced at once. Returns "" when the text is
	  * "null" in any letter case, which is what org.json's optString yields for a JSON null;
	  * otherwise returns the input unchanged.
	  */
	 public static String Checkfornull(String res)
	 {
		 String respons = "";
		 if(!res.equalsIgnoreCase("null"))
		 {
			respons = res; 
		 }
		 return respons;
		
	 }
	 
	 // Converts a GMT time ("hh:mm") and date ("MM/dd/yyyy") to local "M/d/yyyy-hh:mm AM|PM"
	 public static String ConvertToLocalTime(String time,String date)
	 {
		 Log.e("", "Date and Time conversion formate "+time+" Date- "+date);
		 String time_new="";
		 // If either input is empty, the method returns "" without parsing anything.
		 if(time.length()>0 && date.length()>0)
		 {
			 String[] time_arry=time.split(":");
			 time_arry[1].split(" ");
			 // The time is split on ":", so "07:30" gives hour 7 and minute 30.
			 int hr = Integer.parseInt(time_arry[0]);
			 int min = Integer.parseInt(time_arry[1]);
			 
			 // Date parts come from "MM/dd/yyyy": index 0 is the month (made zero-based below),
			 // index 1 the day and index 2 the year.
			 String[] date_arry=date.split("/");
			 
			 
			 Calendar from = Calendar.getInstance();
			 from.set(Calendar.YEAR, Integer.parseInt(date_arry[2]));
			 from.set(Calendar.MONTH,Integer.parseInt(date_arry[0])-1);
			 from.set(Calendar.DATE, Integer.parseInt(date_arry[1]));
			 from.set(Calendar.HOUR_OF_DAY,hr);
			 from.set(Calendar.MINUTE, min);
			 from.setTimeZone(TimeZone.getTimeZone("GMT"));
			 
			 // A second calendar in the default zone receives the same instant, so its fields read
			 // as local time.
			 Calendar to = Calendar.getInstance();
			 to.setTimeZone(TimeZone.getDefault());
			 to.setTime(from.getTime());
			 
			 int year_convrt=to.get(Calendar.YEAR);
			 int Month_convrt=to.get(Calendar.MONTH)+1;
			 int Day_convrt=to.get(Calendar.DATE);
			 
			 // HOUR is the 12-hour field, running 0 to 11, which is why a 0 is turned into "12"
			 // further down.
			 int hour = to.get(Calendar.HOUR);
			 int minutes = to.get(Calendar.MINUTE);
			 
			 boolean am = to.get(Calendar.AM_PM) == Calendar.AM;
			  
			String str_hr = "";
			 // Hour and minute below 10 get a leading "0"; month and day are never padded.
			 if(hour < 10)
			  {
			   str_hr ="0"; 
			  }

			 String str_min = "";
			 if(minutes < 10)
			  {
			   str_min ="0"; 
			  }

			 String am_pm ="";
			 if(am)
			  {
			   am_pm ="AM";
			  }
			 else
			  {
			   am_pm ="PM";
			  }
			 
				 if((str_hr+hour).equalsIgnoreCase("00"))
				 {
					 time_new = "12"; 
				  }
				 else
				 {
					 time_new=str_hr+hour; 
				  }

		 // Example: local 14:05 gives HOUR 2, MINUTE 5 and PM, so the time part reads "-02:05 PM";
		 // local 00:00 reads "-12:00 AM".
		 return Month_convrt+"/"+Day_convrt+"/"+year_convrt+"-"+time_new+":"+str_min+""+minutes+" " + am_pm;
			 }
		 else
		 {
			return ""; 
		 }
		
	 }
   
	
}
