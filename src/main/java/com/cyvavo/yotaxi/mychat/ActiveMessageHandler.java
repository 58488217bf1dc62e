/*
 * Process-wide singleton Handler that keeps a registered chat activity with its id and a
 * separately tracked shown activity. On a "gcmNewMessage" message it tells the chat activity to
 * refresh its messages.
 */
package com.cyvavo.yotaxi.mychat;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class ActiveMessageHandler extends Handler {
	
	/**
	 * Created eagerly at class load, so it binds to the Looper of whichever thread first loads
	 * this class.
	 */
	private static ActiveMessageHandler _instance = new ActiveMessageHandler();
	private Activity _chatActivity = null;
	private String pid;
	
	private Activity _shownActivity = null;
	public Activity get_Activity() {
		return _shownActivity;
	}

	public void setActivity(Activity activity) {
		this._shownActivity = activity;
	}
 
    public void handleMessage (Message msg) {
    	if (msg.obj.toString().equals("gcmNewMessage")) {
    		// The registered activity must be a Chat_Activity, otherwise this cast throws
    		// ClassCastException.
    		if (this._chatActivity != null) {
				((Chat_Activity)this._chatActivity).showmessags();

			}
    	}
        super.handleMessage(msg);
    }
    
    public static ActiveMessageHandler instance() {
    	return ActiveMessageHandler._instance;
    }
    
    /**
     * Unlike the one-argument setActivity, this sets the chat activity that handleMessage
     * refreshes, not the shown one.
     */
    public void setActivity (Activity activity, String p_id) {
    	this._chatActivity = activity;
    	this.pid = p_id;
    }
    
    public Activity getActivity (){
    	return this._chatActivity;
    }
    
    public String getpid (){
    	return this.pid;
    }
}
