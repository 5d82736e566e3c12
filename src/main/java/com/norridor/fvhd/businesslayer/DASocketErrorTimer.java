/*
 * A one-shot or repeating timer that calls a registered callback on the main thread when it fires.
 * startTimer schedules this task on a new Timer, run hops from the timer thread to the main
 * looper, and stopTimer cancels future runs. A TimerTask can be scheduled only once, so each start
 * needs a new instance.
 */
package com.norridor.fvhd.businesslayer;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public class DASocketErrorTimer extends TimerTask {

	Timer timer;
	TimerTask timerTask = null;
	@Override
	public void run() {
		 new Handler(Looper.getMainLooper()).post(new Runnable() {
		        @Override
		        public void run() {
		        	// The callback is read on the main thread when the post runs, so an unregister
		        	// done before then suppresses that expiry.
		        	if(callBack != null) {
		    			callBack.timerExpired();
		    			
		    		}		            //timertask changes the UI. Need to execute on Main UI thread. do the change in post runnable
		        }
		    });
		
	}
	 public  void startTimer(long delay, long timeInterval)
	 {
		timer = new Timer();
	  
	  // An interval of 0 means fire once after delay; any other value repeats every timeInterval
	  // milliseconds.
	  if (timeInterval == 0)
	  {
		  timer.schedule(this, delay);
	  }
	  else
	  {
		  timer.schedule(this, delay, timeInterval);
	  } 
	 }
	 
	 public void stopTimer() {
		 
		 if(timer != null) {
			 timer.cancel();
		 }
		 timer = null;
	 }
	 private TimerExpiredCB callBack = null;
	 public void registerCallBack(TimerExpiredCB cb) {
			callBack =cb;
				
		}
		
		public void unregisterCallBack() {
			
			if(callBack != null) {
					
					callBack = null;
			}		
		}
	 
	 public interface TimerExpiredCB {
			public void timerExpired();
		}
}
