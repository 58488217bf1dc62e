/*
 * Holds one record of string and float values for a list row, with a plain getter and setter per
 * field and no logic, validation or shared state. Each setter simply overwrites its field and each
 * getter returns it as stored, so callers fill an instance field by field and read it back in any
 * order. Most fields start as empty strings, a few start null and the two floats start at zero,
 * which decides what an unset getter returns.
 */
package com.cyvavo.yotaxi;

public class GetterSetterForList
{
	/**
	 * Every field in this declaration starts as an empty string, so its getter returns "" rather
	 * than null until set, and callers can call String methods such as equalsIgnoreCase on the
	 * result without a null check. A setter given null replaces that default with null.
	 */
	String taxi_id = "",
			date = "",
			from_location = "",
			to_location	= "",
			start_time = "",
			p_id = "",
			first_name = "",
			last_name = "",
			email = "",
			passenger_image = "",
			feedback = "",
			mobile = "",
			comment = "",
			accept = "",
			hm_id = "",
			type = "",
			ride_id = "",
			ride_type = "",
			pb_id = "",
			unique_id = "",
			amount = "",
			feedback_data = "",
			feedback_First_Name = "",
			feedback_Last_Name ="",
			fidfeedback = "",
			fidfirst_name = "",
			fidlast_name =  "",
			fidemail =  "",
			fidpassenger_image = "",
			fidmobile = "",
			d_image = "",
			model_number = "",
			license_number = "",
			taxi_num = "",
			Car_image = "",
			timestamp = "",
			book_type = "";
	/**
	 * Also defaults to an empty string, declared apart from the block above but under the same
	 * rule.
	 */
	String taxi_image_id = "";
	/**
	 * Float fields with no initializer start at 0.0f, so an unrated record reads back as zero
	 * rather than as a missing value.
	 */
	float rating;
	/**
	 * Kept separately from rating; setting one never changes the other, as with every fid-prefixed
	 * field and its unprefixed counterpart.
	 */
	float fidrating;
	/**
	 * This field and the five String fields below it have no initializer, so their getters return
	 * null until a setter runs; callers must guard before calling methods on them.
	 */
	String pickup_time;
	String pickup_date;
	String pass_lon;
	String pass_lat;
	/**
	 * A text rating held apart from the float rating field; no code here converts or syncs between
	 * the two.
	 */
	String string_rating;
	String tag_for_service;
	
	public String getTaxi_id() {
		return taxi_id;
	}
	/**
	 * Setters store the argument as given, with no trimming or null check, and every setter in
	 * this class follows the same pattern.
	 */
	public void setTaxi_id(String taxi_id) {
		this.taxi_id = taxi_id;
	}
	public String getBook_type() {
		return book_type;
	}
	public void setBook_type(String book_type) {
		this.book_type = book_type;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getTag_for_service() {
		return tag_for_service;
	}
	public void setTag_for_service(String tag_for_service) {
		this.tag_for_service = tag_for_service;
	}
	public String getString_rating() {
		return string_rating;
	}
	public void setString_rating(String string_rating) {
		this.string_rating = string_rating;
	}
	public String getPass_lon() {
		return pass_lon;
	}
	public void setPass_lon(String pass_lon) {
		this.pass_lon = pass_lon;
	}
	public String getPass_lat() {
		return pass_lat;
	}
	public void setPass_lat(String pass_lat) {
		this.pass_lat = pass_lat;
	}
	
	public String getPickup_time() {
		return pickup_time;
	}
	public void setPickup_time(String pickup_time) {
		this.pickup_time = pickup_time;
	}
	
	public String getPickup_date() {
		return pickup_date;
	}
	public void setPickup_date(String pickup_date) {
		this.pickup_date = pickup_date;
	}	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getFrom_location() {
		return from_location;
	}
	public void setFrom_location(String from_location) {
		this.from_location = from_location;
	}
	public String getTo_location() {
		return to_location;
	}
	public void setTo_location(String to_location) {
		this.to_location = to_location;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getP_id() {
		return p_id;
	}
	public void setP_id(String p_id) {
		this.p_id = p_id;
	}
	public String getFirst_name() {
		return first_name;
	}
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	public String getLast_name() {
		return last_name;
	}
	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassenger_image() {
		return passenger_image;
	}
	public void setPassenger_image(String passenger_image) {
		this.passenger_image = passenger_image;
	}
	public float getRating() {
		return rating;
	}
	public void setRating(float rating) {
		this.rating = rating;
	}
	public String getFeedback() {
		return feedback;
	}
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
	public String getFeedback_data() {
		return feedback_data;
	}
	public void setFeedback_data(String feedback_data) {
		this.feedback_data = feedback_data;
	}
	public String getFeedback_First_Name() {
		return feedback_First_Name;
	}
	public void setFeedback_First_Name(String feedback_First_Name) {
		this.feedback_First_Name = feedback_First_Name;
	}
	public String getFeedback_Last_Name() {
		return feedback_Last_Name;
	}
	public void setFeedback_Last_Name(String feedback_Last_Name) {
		this.feedback_Last_Name = feedback_Last_Name;
	}
	public String getFidfeedback() {
		return fidfeedback;
	}
	public void setFidfeedback(String fidfeedback) {
		this.fidfeedback = fidfeedback;
	}
	public String getFidfirst_name() {
		return fidfirst_name;
	}
	public void setFidfirst_name(String fidfirst_name) {
		this.fidfirst_name = fidfirst_name;
	}
	public String getFidlast_name() {
		return fidlast_name;
	}
	public void setFidlast_name(String fidlast_name) {
		this.fidlast_name = fidlast_name;
	}
	public String getFidemail() {
		return fidemail;
	}
	public void setFidemail(String fidemail) {
		this.fidemail = fidemail;
	}
	public String getFidpassenger_image() {
		return fidpassenger_image;
	}
	public void setFidpassenger_image(String fidpassenger_image) {
		this.fidpassenger_image = fidpassenger_image;
	}
	public float getFidrating() {
		return fidrating;
	}
	public void setFidrating(float fidrating) {
		this.fidrating = fidrating;
	}
	public String getFidmobile() {
		return fidmobile;
	}
	public void setFidmobile(String fidmobile) {
		this.fidmobile = fidmobile;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getD_image() {
		return d_image;
	}
	public void setD_image(String d_image) {
		this.d_image = d_image;
	}
	public String getModel_number() {
		return model_number;
	}
	public void setModel_number(String model_number) {
		this.model_number = model_number;
	}
	public String getLicense_number() {
		return license_number;
	}
	public void setLicense_number(String license_number) {
		this.license_number = license_number;
	}
	public String getTaxi_num() {
		return taxi_num;
	}
	public void setTaxi_num(String taxi_num) {
		this.taxi_num = taxi_num;
	}
	public String getCar_image() {
		return Car_image;
	}
	/**
	 * The parameter is lowercase car_image while the field is Car_image, so the assignment needs
	 * no this qualifier; the accessor names follow the field, not the parameter.
	 */
	public void setCar_image(String car_image) {
		Car_image = car_image;
	}
	public String getTaxi_image_id() {
		return taxi_image_id;
	}
	public void setTaxi_image_id(String taxi_image_id) {
		this.taxi_image_id = taxi_image_id;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getAccept() {
		return accept;
	}
	public void setAccept(String accept) {
		this.accept = accept;
	}
	public String getHm_id() {
		return hm_id;
	}
	public void setHm_id(String hm_id) {
		this.hm_id = hm_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * These accessor names drop the underscore (getRideid, setRideid) even though they back
	 * ride_id, so callers must use these exact names rather than the getField_name pattern of the
	 * other accessors.
	 */
	public  String getRideid() {
		return ride_id;
	}
	public void setRideid(String ride_id) {
		this.ride_id = ride_id;
	}
	/**
	 * Backs ride_type with the same underscore-free naming as the ride id accessors.
	 */
	public  String getRidetype() {
		return ride_type;
	}
	public void setRidetype(String ride_type) {
		this.ride_type = ride_type;
	}
	public String getPb_id() {
		return pb_id;
	}
	public void setPb_id(String pb_id) {
		this.pb_id = pb_id;
	}
	public String getUnique_id() {
		return unique_id;
	}
	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}
	/**
	 * The amount is kept as text; nothing here parses it, so any numeric format check or
	 * arithmetic is up to the caller.
	 */
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	
	
}
