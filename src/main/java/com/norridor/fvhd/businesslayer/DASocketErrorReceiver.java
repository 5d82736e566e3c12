/*
 * Relays a broadcast about a socket error to one registered screen on that screen's UI thread.
 * Only one callback is held at a time, and registering again replaces it. The callback must be an
 * Activity, since onReceive casts it to Activity to reach runOnUiThread.
 */
package com.norridor.fvhd.businesslayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DASocketErrorReceiver extends BroadcastReceiver{

	String activityId = null;
	SocketErrorCallBack callBack = null;
	
	public void registerCallBack(String activityID, SocketErrorCallBack cb) {
		activityId = activityID;
		callBack = cb;
	}
	
	/**
	 * Clears the callback only when the id matches the one given at registration, so a screen that
	 * leaves after another has registered does not remove the newer callback.
	 */
	public void unregisterCallBack(String activityID) {
		
		if(activityID != null) {
			if(activityID.equals(activityId)) {
				activityId = null;
				callBack = null;
			}
		}		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Broadcasts that arrive while no callback is registered are dropped.
		if(callBack != null) {
			((Activity)callBack).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					callBack.socketError();
					
				}
			});
		}		
	}
	
	public interface SocketErrorCallBack {
		public void socketError();
	}
}
