/*
 * Models a directions response as one Routes object holding an overview polyline and a list of
 * Legs, where each Leg holds addresses, start and end Locations and a list of Steps. The static
 * parseJson turns response text into such an object by checking the top-level status and then
 * walking routes, legs and steps in turn to fill the inner objects. Only after the whole walk
 * succeeds does it store the result in the shared static Constants.routes. Legs, Steps and
 * Location are inner, non-static classes, so each instance must be created through an enclosing
 * Routes instance, as in route.new Legs().
 */
package com.cyvavo.route;

import com.cyvavo.yotaxi.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Routes {

	/**
	 * Encoded points string copied unchanged from the response; parseJson overwrites it for each
	 * route, so when there are several routes the last one's value remains.
	 */
	public String OverView_PolyLine;

	/**
	 * Legs from every parsed route are appended here in response order; the list starts empty
	 * rather than null.
	 */
	public ArrayList<Legs> legsList = new ArrayList<Legs>();

	/**
	 * One leg of a route; Distance and Duration hold the response's display text, not numeric
	 * values.
	 */
	public class Legs {

		public String Distance;
		public String Duration;
		public String Start_Address;
		public String End_Address;

		public Location Start_Location;
		public Location End_Location;

		/**
		 * Starts as an empty list so parseJson can append through getSteps_List() without calling
		 * the setter; the getter returns this same list, so callers can change it in place.
		 */
		public ArrayList<Steps> Steps_List = new ArrayList<Steps>();

		public String getDistance() {
			return Distance;
		}
		public void setDistance(String distance) {
			Distance = distance;
		}
		public String getDuration() {
			return Duration;
		}
		public void setDuration(String duration) {
			Duration = duration;
		}
		public String getStart_Address() {
			return Start_Address;
		}
		public void setStart_Address(String start_Address) {
			Start_Address = start_Address;
		}
		public String getEnd_Address() {
			return End_Address;
		}
		public void setEnd_Address(String end_Address) {
			End_Address = end_Address;
		}
		public Location getStart_Location() {
			return Start_Location;
		}
		public void setStart_Location(Location start_Location) {
			Start_Location = start_Location;
		}
		public Location getEnd_Location() {
			return End_Location;
		}
		public void setEnd_Location(Location end_Location) {
			End_Location = end_Location;
		}
		public ArrayList<Steps> getSteps_List() {
			return Steps_List;
		}
		public void setSteps_List(ArrayList<Steps> steps_List) {
			Steps_List = steps_List;
		}
	}

	/**
	 * One step inside a leg, with its own encoded polyline, the instruction text taken unchanged
	 * from html_instructions, and the travel mode string.
	 */
	public class Steps{

		public String Distance;
		public String Duration;

		public Location Start_Location;
		public Location End_Location;
		public String polyline;

		public String getPolyline() {
			return polyline;
		}
		public void setPolyline(String polyline) {
			this.polyline = polyline;
		}
		public String getDistance() {
			return Distance;
		}
		public void setDistance(String distance) {
			Distance = distance;
		}
		public String getDuration() {
			return Duration;
		}
		public void setDuration(String duration) {
			Duration = duration;
		}
		public Location getStart_Location() {
			return Start_Location;
		}
		public void setStart_Location(Location start_Location) {
			Start_Location = start_Location;
		}
		public Location getEnd_Location() {
			return End_Location;
		}
		public void setEnd_Location(Location end_Location) {
			End_Location = end_Location;
		}

		public String Html_Instruction;
		public String Travel_Mode;


		public String getHtml_Instruction() {
			return Html_Instruction;
		}
		public void setHtml_Instruction(String html_Instruction) {
			Html_Instruction = html_Instruction;
		}
		public String getTravel_Mode() {
			return Travel_Mode;
		}
		public void setTravel_Mode(String travel_Mode) {
			Travel_Mode = travel_Mode;
		}
	}

	/**
	 * Coordinates are kept as the strings read from the response, not as numbers, so callers must
	 * parse them before doing any arithmetic.
	 */
	public class Location{
		public String Latitude;
		public String Longitude;

		public String getLatitude() {
			return Latitude;
		}
		public void setLatitude(String latitude) {
			Latitude = latitude;
		}
		public String getLongitude() {
			return Longitude;
		}
		public void setLongitude(String longitude) {
			Longitude = longitude;
		}
	}

	public String getOverView_PolyLine() {
		return OverView_PolyLine;
	}
	public void setOverView_PolyLine(String overView_PolyLine) {
		OverView_PolyLine = overView_PolyLine;
	}

	public ArrayList<Legs> getLegsList() {
		return legsList;
	}
	public void setLegsList(ArrayList<Legs> legsList) {
		this.legsList = legsList;
	}



	/**
	 * Returns nothing; callers read Constants.routes afterwards. Any missing key or wrong type
	 * raises JSONException, which is caught and printed, leaving Constants.routes at whatever it
	 * held before.
	 */
	public static void parseJson(String resp) {


		try {


			JSONObject jMain = new JSONObject(resp);

			String status = jMain.getString("status");

			// Any status other than OK, compared case-insensitively, skips parsing entirely and
			// leaves Constants.routes unchanged.
			if(status.equalsIgnoreCase("OK")){
				// A single Routes object collects every route, so the legs of different routes end
				// up in one legsList.
				Routes route = new Routes();

				JSONArray jArray = jMain.getJSONArray("routes");

				for(int i = 0;i<jArray.length();i++){
					JSONObject JOBJ_POLYLINE = null;
					JSONObject JOBJ_ROUTE = jArray.getJSONObject(i);
					JOBJ_POLYLINE = JOBJ_ROUTE.getJSONObject("overview_polyline");
					route.setOverView_PolyLine(JOBJ_POLYLINE.getString("points"));

					JSONArray JArrayLegs = null;
					JArrayLegs = JOBJ_ROUTE.getJSONArray("legs");

					for(int j = 0;j<JArrayLegs.length();j++){

						Legs leg = route.new Legs();

						JSONObject jLeg = JArrayLegs.getJSONObject(j);

						leg.setDistance(jLeg.getJSONObject("distance").getString("text"));
						leg.setDuration(jLeg.getJSONObject("duration").getString("text"));
						leg.setStart_Address(jLeg.getString("start_address"));
						leg.setEnd_Address(jLeg.getString("end_address"));

						// A fresh Location is made for each start and end point; reusing one
						// object would make both fields refer to the same coordinates.
						Location loc = route.new Location();

						loc.setLatitude(jLeg.getJSONObject("start_location").getString("lat"));
						loc.setLongitude(jLeg.getJSONObject("start_location").getString("lng"));

						leg.setStart_Location(loc);

						loc = route.new Location();
						loc.setLatitude(jLeg.getJSONObject("end_location").getString("lat"));
						loc.setLongitude(jLeg.getJSONObject("end_location").getString("lng"));

						leg.setEnd_Location(loc);



						JSONArray JArraySteps = null;
						JArraySteps = jLeg.getJSONArray("steps");

						for(int k = 0;k<JArraySteps.length();k++){

							JSONObject Jstep = JArraySteps.getJSONObject(k);

							Steps step = route.new Steps();

							step.setDistance(Jstep.getJSONObject("distance").getString("text"));
							step.setDuration(Jstep.getJSONObject("duration").getString("text"));


							loc = route.new Location();
							loc.setLatitude(Jstep.getJSONObject("start_location").getString("lat"));
							loc.setLongitude(Jstep.getJSONObject("start_location").getString("lng"));
							step.setStart_Location(loc);


							loc = route.new Location();
							loc.setLatitude(Jstep.getJSONObject("end_location").getString("lat"));
							loc.setLongitude(Jstep.getJSONObject("end_location").getString("lng"));
							step.setEnd_Location(loc);

							step.setPolyline(Jstep.getJSONObject("polyline").getString("points"));
							step.setHtml_Instruction(Jstep.getString("html_instructions"));
							step.setTravel_Mode(Jstep.getString("travel_mode"));

							leg.getSteps_List().add(step);
						}
						route.getLegsList().add(leg);
					}
				}

				// Assigned only after all routes, legs and steps have parsed without error, so
				// this call never publishes a half-filled object.
				Constants.routes = route;
			}
			else
				System.out.println("Invalide City Name  ");


		}
		catch (JSONException e) {

			System.out.println("Error in Route Parsing : "+e);

			e.printStackTrace();
		}


	}
}
