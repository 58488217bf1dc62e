/*
 * Reads and writes login values in two private SharedPreferences stores: "MyId&Pass&Uid" holds
 * user_name, user_pass and u_id, and "MyId&Pass" holds user_name and user_pass. Each getter takes
 * a Context, caches its store in a field and returns null for a missing key. The two save methods
 * write through those cached fields, so a getter for the same store must run first on the same
 * instance.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SaveIdPass extends Activity {
	private SharedPreferences mUidPass,mUsernamePass;
	public String getMyIDPass(Context c) {
		mUidPass = c.getSharedPreferences("MyId&Pass&Uid",
				Context.MODE_PRIVATE);
		return mUidPass.getString("user_name", null);
	}
	
	public String getMyIDForLogin(Context c) {
		mUidPass = c.getSharedPreferences("MyId&Pass&Uid",
				Context.MODE_PRIVATE);
		return mUidPass.getString("u_id", null);
	}

	public void saveUidPass(String userName, String Pass,String u_id) {
		SharedPreferences.Editor mUidPassEditor = mUidPass.edit();
		mUidPassEditor.putString("user_name", userName);
		mUidPassEditor.putString("user_pass", Pass); 
		mUidPassEditor.putString("u_id", u_id);
		mUidPassEditor.commit();
	}

	/**
	 * Reads the same "u_id" key as getMyIDForLogin.
	 */
	public String getMyID(Context c) {
		mUidPass = c.getSharedPreferences("MyId&Pass&Uid",
				Context.MODE_PRIVATE);
		return mUidPass.getString("u_id", null);
	}

	public void rememberUidPass(String userName, String Pass) {
		SharedPreferences.Editor mUsernamePassEditor = mUsernamePass.edit();
		mUsernamePassEditor.putString("user_name", userName);
		mUsernamePassEditor.putString("user_pass", Pass);
		mUsernamePassEditor.commit();
	}

	public String getMyUsername(Context c) {
		mUsernamePass = c.getSharedPreferences("MyId&Pass",
				Context.MODE_PRIVATE);
		return mUsernamePass.getString("user_name", null);
	}

	public String getMyPassword(Context c) {
		mUsernamePass = c.getSharedPreferences("MyId&Pass",
				Context.MODE_PRIVATE);
		return mUsernamePass.getString("user_pass", null);
	}
  

}
