/*
 * Plain value holder. Both fields start as "" and the setters store any value given, null
 * included.
 */
package com.cyvavo.yotaxi.mychat;

/**
 * Holds one chat line: its text and its flag ("0" sent by the driver, "1" by the passenger).
 */
public class chatbean
{
	String flag = "",
			msg = "";

	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getmsg() {
		return msg;
	}
	public void setmsg(String msg) {
		this.msg = msg;
	}
}
