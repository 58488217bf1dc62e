package com.cyvavo.yotaxi.mychat;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class ActiveMessageHandler extends Handler {
	
	private static ActiveMessageHandler _instance = new ActiveMessageHandler();
	private Activity _activity = null;
	private String pid;
	
	private Activity _activity1 = null;
	public Activity get_Activity() {
		return _activity1;
	}

	/**
	 * Stores a separate field; handleMessage never reads it.
	 */
	public void setActivity(Activity _activity) {
		this._activity1 = _activity;
	}
 
    public void handleMessage (Message msg) {
    	// msg.obj must be non-null here.
    	if (msg.obj.toString().equals("gcmNewMessage")) {
    		if (this._activity != null) {
				((Chat_Activity)this._activity).showmessags();

			}
    	}
        super.handleMessage(msg);
    }
    
    public static ActiveMessageHandler instance() {
    	return ActiveMessageHandler._instance;
    }
    
    /**
     * The activity stored here is cast to Chat_Activity when "gcmNewMessage" arrives, so it must
     * be one.
     */
    public void setActivity (Activity activity, String p_id) {
    	this._activity = activity;
    	this.pid = p_id;
    }
    
    public Activity getActivity (){
    	return this._activity;
    }
    
    public String getpid (){
    	return this.pid;
    }
}
