/*
 * Turns messages posted to this handler into calls on empty hook methods that subclasses override,
 * choosing the hook by the `what` codes declared here.
 */
package com.quaravik.app.view;

import android.os.Handler;
import android.os.Message;

public class AsynHttpHandler extends Handler {

	public static final int START = 200;
	public static final int RUNNING = 201;	
	public static final int SUCCESS = 202;
	public static final int FAILURE = 203;	
	public static final int ONCANCEL = 204;
	public static final int PARSE_FAILURE = 205;		
	public static final int SUCCESS_OK = 206;	

	public void onStart() {
	}

	public void onRunning() {
	}	
	
	public void onProgress(int progress,int size) {
		
	}
	public void onSuccess(String content) {

	}

	public void onFailure(int error_code,String strMsg) {

	}  
	public void onCancel() {

	}  	  

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only START, SUCCESS_OK, FAILURE, RUNNING and ONCANCEL reach a hook; other codes, SUCCESS
		// and PARSE_FAILURE among them, are dropped. FAILURE reads its error code from arg1 and
		// its message String from obj.
		switch (msg.what) {
		case START:
			onStart();
			break;
		case SUCCESS_OK:
			onSuccess((String) msg.obj);
			break;				
		case FAILURE:
			onFailure(msg.arg1,(String) msg.obj);
			break;		
		case RUNNING:
			onRunning();
			break;	
		case ONCANCEL:
			onCancel();
			break;				
		default:
			break;

		}

	}
}
