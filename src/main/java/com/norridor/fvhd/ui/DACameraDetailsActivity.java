/*
 * Shows the name and serial of the connected camera from the CAMERA_PREF_NAME shared preferences,
 * then fills in free recording time and a battery icon from a diagnostic-info reply. onCreate
 * binds to DATCPSocketService. Once the service connects, this activity is registered as the
 * binder's callback under ACTIVITY_ID, the diagnostic request is sent, and startTimer shows the
 * progress bar and disables both buttons. A reply stops the timer; if the timer expires first, an
 * alert is shown whose button closes the activity. The callback is removed in onPause and added
 * back in onResume, so it is registered only while the activity is in the foreground.
 */
package com.norridor.fvhd.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DADiagnosticInfo;
import com.norridor.fvhd.businesslayer.DASharedPreference;
import com.norridor.fvhd.businesslayer.DASocketErrorTimer;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.businesslayer.socket.DATCPFvhdBinder;
import com.norridor.fvhd.businesslayer.socket.DATCPMsgCoder;
import com.norridor.fvhd.businesslayer.socket.DATCPSocketService;
import com.norridor.fvhd.utils.DACameraUtility;
import com.norridor.fvhd.utils.DACustomButton;
import com.norridor.fvhd.utils.DACustomDialog;
import com.norridor.fvhd.utils.DADialogInterface;
import com.norridor.fvhd.utils.DATimeDateFormatter;

/**
 * Shows camera name, serial number, free storage and battery state of the
 * camera currently connected to
 * 
 */
public class DACameraDetailsActivity extends Activity implements
		DATCPFvhdBinder.SocketDataListenerCallBack {

	/**
	 * Response timeout passed to DASocketErrorTimer.startTimer for the diagnostic request.
	 */
	private static int SOCKET_RESPONSE_TIME_OUT = 15000;

	/**
	 * True between onPause and onResume. It keeps stopTimer from re-enabling the buttons while the
	 * activity is paused; onResume enables them.
	 */
	private boolean bPause = false;
	/**
	 * Component name string, used as the key when this activity's callback is added to or removed
	 * from the binder.
	 */
	private String ACTIVITY_ID;
	private TextView tvDetailsCameraName;
	private TextView tvDetailsSerialNumber;
	private TextView tvDetailsFreeStorage;

	private ImageView ivBatteryState;
	private DATCPFvhdBinder binder;
	private DACustomButton btIdentify;
	private DACustomButton btDisconnect;
	private ProgressBar progressBar = null;
	/**
	 * Non-null while a request awaits its reply; onResume enables the buttons only when this is
	 * null.
	 */
	private DASocketErrorTimer socketErrorTimer = null;

	private ServiceConnection tcpFVHDconnect = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service's IBinder is cast straight to its binder class, which requires the
			// service to run in this process.
			binder = (DATCPFvhdBinder) service;
			binder.registerCallBack(DACameraDetailsActivity.this, ACTIVITY_ID);
			// The timer is started right after the request, so the timeout covers this request's
			// reply.
			binder.getDiagnosticInfo();

			startTimer();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder.deRegisterCallBack(ACTIVITY_ID);
			binder = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ACTIVITY_ID = this.getComponentName().toString();

		// requestWindowFeature must run before setContentView; the title bar, back button and
		// progress bar are set up only when the feature is granted.
		boolean isCustomTitle = this
				.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		this.setContentView(R.layout.layout_camera_details);

		if (isCustomTitle) {

			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.layout_titlebar);
			((TextView) findViewById(R.id.WindowTitle)
					.findViewById(R.id.tv_titlebar_title))
					.setText(R.string.strCameraDetailsTitle);
			
			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			DACustomButton titleBackButton = (DACustomButton) this
					.findViewById(R.id.ib_titlebar_left_button);
			titleBackButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			titleBackButton.setVisibility(View.VISIBLE);

		}

		btIdentify = (DACustomButton) findViewById(R.id.bt_Identify);
		btIdentify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (binder != null)
					binder.identifyMsg();

			}
		});

		btDisconnect = (DACustomButton) findViewById(R.id.bt_Disconnect);
		btDisconnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity closes even when no binder has connected yet.
				if (binder != null)
					binder.disconnectFromSocket();
				finish();
			}
		});

		tvDetailsCameraName = (TextView) findViewById(R.id.tvDetailsCameraName);
		tvDetailsSerialNumber = (TextView) findViewById(R.id.tvDetailsSerialNumber);

		tvDetailsFreeStorage = (TextView) findViewById(R.id.tvDetailsFreeStorage);

		ivBatteryState = (ImageView) findViewById(R.id.ivBatteryState);	
		// Stays hidden until a diagnostic reply supplies the battery state.
		ivBatteryState.setVisibility(View.INVISIBLE);

		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				DASharedPreference.CAMERA_PREF_NAME, 0);

		// A missing key gives null, which TextView shows as empty text.
		String cameraName = pref.getString(DASharedPreference.KEY_CAMERA_NAME, null);

		tvDetailsCameraName.setText(cameraName);

		String serialNumber = pref.getString(DASharedPreference.KEY_CAMERA_SERIAL, null);
		tvDetailsSerialNumber.setText(serialNumber);

		if (binder == null) {
			Intent intent = new Intent(this, DATCPSocketService.class);
			DACameraDetailsActivity.this.bindService(intent, tcpFVHDconnect,
					BIND_AUTO_CREATE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (binder != null)
			binder.registerCallBack(DACameraDetailsActivity.this, ACTIVITY_ID);

		// Cleared before the check below so that a later stopTimer may enable the buttons again.
		bPause = false;
		// A reply missed while paused leaves nothing else to enable the buttons.
		if (socketErrorTimer == null)
			enableAllViews();

	}

	@Override
	protected void onPause() {
		// Set before stopTimer runs below, so that call leaves the buttons disabled.
		bPause = true;
		super.onPause();
		if (binder != null)
			binder.deRegisterCallBack(ACTIVITY_ID);

		// A pending request's timeout is dropped on pause; onResume enables the buttons again.
		stopTimer();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// bindService ran in onCreate, connected or not.
		this.unbindService(tcpFVHDconnect);

	}

	@Override
	public void responseArrivedFromFVHD(DATCPMsgCoder respObj) {
		// A reply with any command ends the wait, and the buttons are enabled again unless the
		// activity is paused.
		stopTimer();
		switch (respObj.getCommand()) {
		// diagnostic info response
		case DACameraSocketInterface.DIAGNOSTIC_INFO:
			handleDiagnosticInfo(respObj);
			break;
		default:
			break;
		}
	}


	
	private void handleDiagnosticInfo(DATCPMsgCoder respObj){
		// For DIAGNOSTIC_INFO the received object is cast to DADiagnosticInfo.
		DADiagnosticInfo diagnosticInfoObj = (DADiagnosticInfo)respObj.getRecievedObj();
		
		int reaminingSec = diagnosticInfoObj.getMemLeftInSeconds();
		int batteryState = diagnosticInfoObj.getBatteryState();
		int cameraState = diagnosticInfoObj.getCameraState();
		
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				DASharedPreference.CAMERA_PREF_NAME, 0);
		SharedPreferences.Editor editor = pref.edit();
		// commit writes the camera state synchronously, on the UI thread.
		editor.putInt(DASharedPreference.KEY_CAMERA_STATE, cameraState);
		editor.commit();
		
		// The remaining time arrives in seconds and is passed on in milliseconds, e.g. 5400
		// seconds becomes 5400000.
		tvDetailsFreeStorage
			.setText(DATimeDateFormatter.formatTimeFromMillis(reaminingSec*1000, getResources().getString(R.string.strHour), getResources().getString(R.string.strMinutes)));
		
		ivBatteryState.setVisibility(View.VISIBLE);
		// DACameraUtility maps the battery state code to a drawable resource id.
		ivBatteryState.setImageDrawable(getResources().getDrawable(
				DACameraUtility.getBatteryStateResId(batteryState)));		
	}

	

	/**
	 * Lets the dialog callback finish the enclosing activity.
	 */
	private void finishActivity() {
		finish();
	}

	private void enableAllViews() {
		btIdentify.setEnabled(true);
		btDisconnect.setEnabled(true);

	}

	private void disableAllViews() {
		btIdentify.setEnabled(false);
		btDisconnect.setEnabled(false);

	}

	/**
	 * Puts the screen in its waiting state: progress bar shown, screen kept on, buttons disabled,
	 * and a new DASocketErrorTimer started.
	 */
	private void startTimer() {
		socketErrorTimer = new DASocketErrorTimer();
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setKeepScreenOn(true);
		progressBar.setClickable(false);
		progressBar.bringToFront();
		disableAllViews();
		socketErrorTimer
				.registerCallBack(new DASocketErrorTimer.TimerExpiredCB() {

					@Override
					public void timerExpired() {
						// No alert is shown when the progress bar is no longer shown, for example
						// after stopTimer has hidden it.
						if (progressBar.isShown()) {
							progressBar.setVisibility(View.GONE);
							socketErrorTimer = null;
							showAlert(R.string.strTitleAlert,
									R.string.strNoResponse);
						}

					}
				});
		socketErrorTimer.startTimer(SOCKET_RESPONSE_TIME_OUT, 0L);

	}

	/**
	 * Stops and clears a pending timer, hides the progress bar, and enables the buttons unless the
	 * activity is paused; it leaves the timer alone when none is running.
	 */
	private void stopTimer() {
		if (socketErrorTimer != null) {

			socketErrorTimer.stopTimer();
			socketErrorTimer = null;
		}

		if (progressBar.isShown()) {
			progressBar.setVisibility(View.GONE);
			socketErrorTimer = null;
		}

		if (!bPause) {
			enableAllViews();
		}

	}


	/**
	 * The dialog callback finishes the activity whichever button is pressed, so after a timeout
	 * the dialog leads out of this screen.
	 */
	public void showAlert(int titleMsgID, int popUpMsgID) {

		DACustomDialog customDialog = new DACustomDialog(this,
				new DADialogInterface() {

					@Override
					public void onButtonClicked(boolean ok_cancel_update,
							String versionName) {
						finishActivity();
					}

				}, false, false, false, 0);

		customDialog.setTitle(titleMsgID);
		customDialog.setMessage(popUpMsgID);
		customDialog.show();
	}
}
