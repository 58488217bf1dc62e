/*
 * Plain value holder: each setter stores its argument unchanged and each getter returns it, so a
 * setter given null undoes the "" default.
 */
package com.cyvavo.yotaxi;

/**
 * Holds one taxi facility row (id, name, status "0"/"1", icon URL) and whether its box is checked.
 */
public class TaxiFacilityGetSet
{
	/**
	 * The text fields start as "", so callers can call equalsIgnoreCase on them without a null check.
	 */
	String id = "",
			faclilty_name = "",
			status = "",
			icon = "";
	/**
	 * Starts false, so a new row is unchecked until setIscheck(true) is called.
	 */
	boolean ischeck;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFaclilty_name() {
		return faclilty_name;
	}
	public void setFaclilty_name(String faclilty_name) {
		this.faclilty_name = faclilty_name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public boolean isIscheck() {
		return ischeck;
	}
	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
