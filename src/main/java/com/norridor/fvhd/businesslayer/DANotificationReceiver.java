/*
 * Forwards every broadcast it receives to at most one registered callback, running it on that
 * callback's UI thread. Registering replaces any earlier callback. Unregistering clears it only
 * when the given ID matches the current one, so a stale caller cannot drop a newer registration.
 */
package com.norridor.fvhd.businesslayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DANotificationReceiver extends BroadcastReceiver
{
	public interface FvhdNotificationCallBack
	{
		void notificationReceivedFromFVHD(); 
	}
	
	String activityId = null;
	FvhdNotificationCallBack callBack = null;
	
	public void registerCallBack(String activityId, FvhdNotificationCallBack cb) 
	{
		this.activityId = activityId;
		callBack = cb;
	}
	
	public void unregisterCallBack(String activityId) 
	{
		if(activityId != null)
		{
			if(activityId.equals(this.activityId) == true)
			{
				this.activityId = null;
				callBack = null;
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The callback must be an Activity, because it is cast to one to post to the UI thread.
		if(callBack != null)
		{
			((Activity)callBack).runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Checked again because the callback may be unregistered between posting the
					// Runnable and running it.
					if(callBack != null)
					{
						callBack.notificationReceivedFromFVHD();
					}						
				}
			});
		}
	}
}
