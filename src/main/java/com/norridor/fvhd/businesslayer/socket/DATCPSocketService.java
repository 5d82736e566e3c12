/*
 * Android bound service that owns one DATCPFvhdBinder. It creates and initializes the binder with
 * the application context, gives it to every client that binds, and shuts it down on destroy.
 */
package com.norridor.fvhd.businesslayer.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DATCPSocketService extends Service {

	String strCameraIPAddress;

	private DATCPFvhdBinder fvHdBinder;

	@Override
	public void onCreate() {
		super.onCreate();

		fvHdBinder = new DATCPFvhdBinder();
		fvHdBinder.onCreate(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		fvHdBinder.onDestroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return fvHdBinder;
	}
}
