/*
 * Shows the cameras found by a UDP listener service and lets the user connect to one over TCP. The
 * listener service broadcasts each camera's IP, name, serial and state;
 * UDPSocketDataBroadcastReceiver turns each broadcast into a DACameraDetails and
 * addCameraToCameraInfoAdapter puts it in the list on the UI thread. Tapping a row asks the bound
 * DATCPFvhdBinder to open a socket and starts a timeout timer. Results come back through
 * responseArrivedFromFVHD: a connect success triggers authentication, and an authentication
 * success saves the camera's time settings and opens DAVideoListActivity. The receiver and the
 * binder callback are registered in onResume and removed in onPause, which also empties the list,
 * so every resume starts a fresh search.
 */
package com.norridor.fvhd.ui;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DACameraDetails;
import com.norridor.fvhd.businesslayer.DASharedPreference;
import com.norridor.fvhd.businesslayer.DASocketErrorTimer;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.businesslayer.socket.DATCPFvhdBinder;
import com.norridor.fvhd.businesslayer.socket.DATCPMsgCoder;
import com.norridor.fvhd.businesslayer.socket.DATCPSocketService;
import com.norridor.fvhd.businesslayer.socket.DAUDPSocketListenerService;
import com.norridor.fvhd.utils.DACameraUtility;
import com.norridor.fvhd.utils.DACustomButton;
import com.norridor.fvhd.utils.DACustomDialog;
import com.norridor.fvhd.utils.DADialogInterface;

import java.util.ArrayList;

public class DACameraListActivity extends ListActivity implements DATCPFvhdBinder.SocketDataListenerCallBack{

	/**
	 * Position of the long-pressed row that the delete action acts on; it is -1 whenever no
	 * contextual action mode is open.
	 */
	public int selectedItem = -1;
	/**
	 * Non-null while the contextual action bar is open; a further long press is ignored until
	 * onDestroyActionMode clears it.
	 */
	protected Object mActionMode;
	/**
	 * Key under which this activity registers and deregisters its callback with the binder; it is
	 * set from the component name, so it is the same on every resume.
	 */
	private String ACTIVITY_ID;
	/**
	 * Details of the tapped camera are held until authentication succeeds, and then passed to
	 * utility for the next screen.
	 */
	private int cameraState;

	private String strCameraIPAddress;
	private String strCameraName;
	private String strCameraSerial;
	
	private ProgressBar progressBar = null;
	private ListView listView = null;

	/**
	 * The last request sent to the camera; an AUTH_SUCCESS response is accepted only when this
	 * equals AUTHENTICATE.
	 */
	private int requestSent = 0;
	private int totalVideosInFVHD = 0;

	private String noConnectedCameraText = null;
	private TextView tvConnectedCamera;
	private DACustomButton refreshButton;
	private DACustomButton titleLogoutButton;
	private BroadcastReceiver mUDPSocketDataBroadcastReceiver;
	/**
	 * Tracks whether the refresh button is currently enabled, so that adding a camera enables it
	 * only once.
	 */
	private boolean isRefreshButtonEnabled = false;

	/**
	 * Cameras the user deleted from the list. Broadcasts whose IP matches one of them are dropped
	 * until refresh or onPause empties this list.
	 */
	private ArrayList<DACameraDetails> deleteCameraList = new ArrayList<DACameraDetails>();
	private DACameraInfoBaseAdapter cameraInfoBaseAdapter = null;
	private DATCPFvhdBinder binder = null;
	/**
	 * Non-null while a connect attempt is waiting for its timeout; stopTimer cancels it.
	 */
	private DASocketErrorTimer socketErrorTimer = null;
	private DACameraUtility utility = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ACTIVITY_ID = this.getComponentName().toString();
		// requestWindowFeature must come before setContentView. The custom title views and the
		// progress bar are looked up only when the feature is granted.
		boolean featureSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.layout_camera_list);
		
		// create an instance of utility class
		utility = new DACameraUtility(this);
		if (featureSupported) {

			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			
			// Red Title Bar
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_titlebar);
			
			// Get View
			TextView textView = (TextView) findViewById(R.id.WindowTitle).findViewById(R.id.tv_titlebar_title);
			textView.setText(R.string.strCameraNearBy);
			
			// Set logout Button 
			titleLogoutButton = (DACustomButton) findViewById(R.id.ib_titlebar_right_logout_button);
			titleLogoutButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// show popup

					DACustomDialog customDialog = new DACustomDialog(DACameraListActivity.this, new DADialogInterface() {

						@Override
						public void onButtonClicked(boolean value, String text) {
							// Only a confirming click logs off: it broadcasts BROADCAST_LOG_OFF,
							// removes the stored password and network settings, clears the session
							// password, and returns to login with CLEAR_TOP so the activities
							// above it are closed.
							if (value) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(DACameraSocketInterface.BROADCAST_LOG_OFF);
								sendBroadcast(broadcastIntent);

								SharedPreferences pref = getApplicationContext().getSharedPreferences(DALoginActivity.LOGIN_PREF_NAME, 0); // 0-
								// for
								// private
								// mode
								Editor editor = pref.edit();
								editor.remove(DALoginActivity.KEY_PASSWORD);
								editor.remove(DALoginActivity.KEY_STORE_PASSWORD);
								editor.remove(DALoginActivity.KEY_NETWORK_SSID);
								editor.remove(DALoginActivity.KEY_NETWORK_PASSWORD);
								editor.remove(DALoginActivity.KEY_NETWORK_SECURITY);
								// commit writes synchronously, so the credentials are already gone
								// when the login screen starts.
								editor.commit();
								DATCPFvhdBinder.sessionPassword = null;

								Intent logoutIntent = new Intent(getApplicationContext(), DALoginActivity.class);
								logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(logoutIntent);
								finish();
							}
						}
					}, true, true, false, 0);
					customDialog.show();

				}
			});
			titleLogoutButton.setVisibility(View.VISIBLE);
			
			// Set Back Button
			DACustomButton titleBackButton = (DACustomButton) findViewById(R.id.ib_titlebar_left_button);		
			titleBackButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			titleBackButton.setVisibility(View.VISIBLE);

		}

		// Set the default text of textview.
		tvConnectedCamera = (TextView) findViewById(R.id.tv_ConnectedCameraText);
		noConnectedCameraText = getResources().getString(R.string.strNoConnectedCameraText);
		tvConnectedCamera.setText(noConnectedCameraText);

		// Initialize refresh button
		refreshButton = (DACustomButton) findViewById(R.id.bt_Refresh);
		// Refresh stays disabled until addCameraToCameraInfoAdapter adds the first camera.
		refreshButton.setEnabled(false);
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// stop the previous timer
				stopTimer();

				// clear the entire list and update.
				cameraInfoBaseAdapter.removeAllItems();
				cameraInfoBaseAdapter.notifyDataSetChanged();

				// update text
				tvConnectedCamera.setText(noConnectedCameraText);

				// disable the refresh button
				refreshButton.setEnabled(false);
				isRefreshButtonEnabled = false;

				// Emptying the delete list lets cameras the user removed earlier appear again on
				// their next broadcast.
				deleteCameraList.clear();

			}
		});

		// Intialize Listview
		cameraInfoBaseAdapter = new DACameraInfoBaseAdapter(this);
		setListAdapter(cameraInfoBaseAdapter);
		listView = getListView();
		listView.setDivider(getResources().getDrawable(R.drawable.list_item_divider_color));
		listView.setDividerHeight(1);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// connect to the selected camera.
				DACameraDetails cameraInfoData = cameraInfoBaseAdapter.getItem(position);
				strCameraIPAddress = cameraInfoData.getCameraIp();
				cameraState = cameraInfoData.getCameraState();
				strCameraName = cameraInfoData.getCameraName();
				strCameraSerial = cameraInfoData.getCameraSerialNo();
				
				//Set the camera state in utility class
				utility.setCameraState(cameraState);
				if (binder != null) {

					// open the socket connection to the camera.
					binder.connectToFvHdSocket(strCameraIPAddress);
					// Start the progress bar
					startTimer();
				}

			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false while an action mode is already open leaves the long press
				// unconsumed, and no second mode is started.
				boolean retVal = true;
				if (mActionMode != null) {
					retVal = false;
				} else {
					// Start the CAB using the ActionMode.Callback
					selectedItem = position;
					mActionMode = startActionMode(mActionModeCallback);
					view.setEnabled(true);
					view.setSelected(true);
				}
				return retVal;
			}
		});
		// start UDP socket listener Service
		startUDPSocketListenerService();

		// The search progress bar stays up, with the list and logout disabled, until the receiver
		// gets the first camera.
		showNearMeProgressBar();
	}

	@Override
	protected void onStart() {
		// Starting the listener service on every start pairs with stopping it in onStop, so
		// discovery runs only while the activity is visible.
		startUDPSocketListenerService();
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (cameraInfoBaseAdapter != null) {
			// The progress bar is shown again only when no camera is listed.
			if (cameraInfoBaseAdapter.getCount() == 0) {
				showNearMeProgressBar();
			}
		}
	}
	
	@Override
	protected void onResume() {

		// register broadcast receiver responsible for socket data

		IntentFilter broadcastUDPSocketData = new IntentFilter(DAUDPSocketListenerService.PROCESS_UDP_DATA_BROADCAST);
		broadcastUDPSocketData.addCategory(Intent.CATEGORY_DEFAULT);
		mUDPSocketDataBroadcastReceiver = new UDPSocketDataBroadcastReceiver();
		registerReceiver(mUDPSocketDataBroadcastReceiver, broadcastUDPSocketData);

		// connect to TCP socket service.
		if (binder == null) {
			Intent intent = new Intent(this, DATCPSocketService.class);
			bindService(intent, tcpFVHDconnect, Context.BIND_AUTO_CREATE);
		} else {
			binder.registerCallBack(DACameraListActivity.this, ACTIVITY_ID);
		}

		// update the text
		tvConnectedCamera.setText(getResources().getString(R.string.strNoConnectedCameraText));

		// Disable the refresh button
		refreshButton.setEnabled(false);
		isRefreshButtonEnabled = false;

		// show progress bar
		showNearMeProgressBar();

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// unregister the broadcast receiver.
		unregisterReceiver(mUDPSocketDataBroadcastReceiver);

		if (binder != null) {
			binder.deRegisterCallBack(ACTIVITY_ID);
		}

		// Leaving the screen cancels any pending connect timeout, so its alert cannot fire in the
		// background.
		stopTimer();

		if (cameraInfoBaseAdapter != null) {
			cameraInfoBaseAdapter.removeAllItems();
		}

		if (deleteCameraList != null) {
			// Removing the list from itself empties it, so deleted cameras may reappear after the
			// next resume.
			deleteCameraList.removeAll(deleteCameraList);
		}

	}

	@Override
	protected void onStop() {

		// stop UDP socket listener service
		stopUDPSocketListenerService();
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// stop UDP socket listener service
		stopUDPSocketListenerService();
		if (binder != null) {
			binder.deRegisterCallBack(ACTIVITY_ID);
			// The service is unbound only when a binder was received; with a null binder the
			// connection is not unbound here.
			unbindService(tcpFVHDconnect);
		}

		super.onDestroy();
	}

	private void startUDPSocketListenerService() {
		Intent myIntent = new Intent(getApplicationContext(), DAUDPSocketListenerService.class);
		// Failures to start or stop the service are only printed; discovery then simply produces
		// no broadcasts.
		try {
			getApplicationContext().startService(myIntent);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopUDPSocketListenerService() {
		// stop service
		Intent myIntent = new Intent(getApplicationContext(), DAUDPSocketListenerService.class);
		try {
			getApplicationContext().stopService(myIntent);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class UDPSocketDataBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();

			// A broadcast without extras adds nothing.
			if (extras != null) {
				String recvCameraIPAddress = extras.getString(DASharedPreference.KEY_CAMERA_IP);
				String recvCameraName = extras.getString(DASharedPreference.KEY_CAMERA_NAME);
				String recvCameraSerial = extras.getString(DASharedPreference.KEY_CAMERA_SERIAL);
				int recvCameraState = extras.getInt(DASharedPreference.KEY_CAMERA_STATE);

				// A broadcast from a camera the user deleted is dropped before it can reach the
				// adapter.
				if (deleteCameraList.size() != 0) {
					int size = deleteCameraList.size();
					for (int i = 0; i < size; i++) {
						DACameraDetails item = deleteCameraList.get(i);

						if (recvCameraIPAddress.equals(item.getCameraIp())) {
							return;
						}

					}

				}

				// The first camera to arrive hides the search progress bar and re-enables the list
				// and logout button.
				if (cameraInfoBaseAdapter.getCount() == 0 && progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
					enableAllViews();
				}

				// create a new camera info object.
				DACameraDetails cameraDetails = new DACameraDetails();
				cameraDetails.setCameraIp(recvCameraIPAddress);
				cameraDetails.setCameraName(recvCameraName);
				cameraDetails.setCameraSerialNo(recvCameraSerial);
				cameraDetails.setCameraState(recvCameraState);

				addCameraToCameraInfoAdapter(cameraDetails);
			}
		}

	}

	/**
	 * This method adds the camera detail to cameraInfo Adapter.
	 * 
	 * @param item
	 */
	void addCameraToCameraInfoAdapter(final DACameraDetails item) {

		// The adapter and views are only touched on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The button, the list refresh and the count text change only when setItem returns
				// true. For example, with 3 cameras listed the text becomes "3 " plus the plural
				// string, and with 1 camera it uses the singular string.
				if (cameraInfoBaseAdapter.setItem(item)) {

					if (!isRefreshButtonEnabled) {
						refreshButton.setEnabled(true);
					}
					isRefreshButtonEnabled = true;

					cameraInfoBaseAdapter.notifyDataSetChanged();

					// update the text
					int count = cameraInfoBaseAdapter.getCount();
					String connectedCameraText;
					if (count == 1) {
						connectedCameraText = getResources().getString(R.string.strSingleCameraConnected);
					} else {
						connectedCameraText = getResources().getString(R.string.strConnectedCamerasText);
					}

					String updatedCameraText = Integer.toString(count) + " " + connectedCameraText;
					tvConnectedCamera.setText(updatedCameraText);
				}
			}
		});

	}

	/**
	 * Holds the binder while the TCP service is bound and registers this activity for its
	 * responses. A disconnect nulls the binder, so row taps stop starting connections.
	 */
	private ServiceConnection tcpFVHDconnect = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			binder = (DATCPFvhdBinder) service;
			binder.registerCallBack(DACameraListActivity.this, ACTIVITY_ID);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}
	};

	@Override
	public void responseArrivedFromFVHD(DATCPMsgCoder respObj) {

		// Every response except a connect success ends the wait: the timer is stopped and the
		// progress bar hidden. After a connect success the progress bar stays up through
		// authentication.
		if (respObj.getCommand() != DACameraSocketInterface.SOCKET_CONNECT_SUCCESS) {
			stopTimer();
		}

		switch (respObj.getCommand()) {
		case DACameraSocketInterface.AUTH_SUCCESS: {

			// An AUTH_SUCCESS that does not follow an AUTHENTICATE request shows the auth-failure
			// alert. A matching one that is not of type RESPONSE does nothing.
			if (requestSent == DACameraSocketInterface.AUTHENTICATE) {
				if (respObj.getMsgType() == DACameraSocketInterface.RESPONSE) {
					Bundle cameraConfigInfo = (Bundle) respObj.getRecievedObj();
					totalVideosInFVHD = cameraConfigInfo.getInt(DASharedPreference.KEY_NUMBER_OF_VIDEOS);
					// The time format and DST flag arrive as bytes and are stored as ints,
					// alongside the time-zone offset, in the camera preferences.
					int timerFormat = cameraConfigInfo.getByte(DASharedPreference.KEY_FVHD_TIME_FORMAT);
					int dstEnabled = cameraConfigInfo.getByte(DASharedPreference.KEY_FVHD_DST_ENABLED);
					int timeZone = cameraConfigInfo.getInt(DASharedPreference.KEY_FVHD_TIME_ZONE_OFFSET);

					// save in shared pref
					SharedPreferences pref = getApplicationContext().getSharedPreferences(DASharedPreference.CAMERA_PREF_NAME, 0); // 0-
					// for
					// private
					// mode
					Editor editor = pref.edit();
					editor.putInt(DASharedPreference.KEY_FVHD_TIME_FORMAT, timerFormat);
					editor.putInt(DASharedPreference.KEY_FVHD_DST_ENABLED, dstEnabled);
					editor.putInt(DASharedPreference.KEY_FVHD_TIME_ZONE_OFFSET, timeZone);

					editor.commit();

					/* Successfully Authenticated */

					Intent intent = new Intent(DACameraListActivity.this, DAVideoListActivity.class);

					// set the details to inteface

					utility.setCameraDetails(cameraState, strCameraIPAddress, strCameraName, strCameraSerial, totalVideosInFVHD);

					startActivity(intent);
				}

			} else {
				// Authentication failed.
				showAlert(R.string.strTitleError, R.string.strErrorAuthFailure, null);

			}

		}
			break;

		case DACameraSocketInterface.AUTH_FAILURE: {

			final String strAccessDenied = getResources().getString(R.string.strAccessDenied1);
			// The message is built as the first access-denied string, a space, the camera name, a
			// space, then the second string. Because msg is non-null, the -1 message id is never
			// used.
			String messageInStr = strAccessDenied + " " + this.strCameraName + " " + getResources().getString(R.string.strAccessDenied2);
			showAlert(R.string.strErrorAuthFailure, -1, messageInStr);

		}
			break;

		case DACameraSocketInterface.SOCKET_CONNECT_SUCCESS: {

			// once the connection is succeeded get the access permission
			binder.authenticate();
			// Recording AUTHENTICATE here is what lets the following AUTH_SUCCESS be accepted.
			requestSent = DACameraSocketInterface.AUTHENTICATE;

		}
			break;
			
		case DACameraSocketInterface.SOCKET_CONNECT_FAILED:{
			
			final String strCameraNotConnect = getResources().getString(R.string.strCameraNotConnect);
			// A connect failure shows only a toast. The timer was already stopped above, so no
			// timeout alert follows.
			Toast.makeText(DACameraListActivity.this, strCameraNotConnect, Toast.LENGTH_SHORT).show();
			
		}
			break;

		}

	}

	private void enableAllViews() {
		listView.setEnabled(true);
		titleLogoutButton.setEnabled(true);
	}

	private void disableAllViews() {
		listView.setEnabled(false);
		titleLogoutButton.setEnabled(false);
	}

	/**
	 * Starts a fresh timer for each connect attempt and blocks the views. On expiry, if the
	 * progress bar is still shown, it hides it, drops the timer, re-enables the views and shows
	 * the cannot-connect alert.
	 */
	private void startTimer() {

		socketErrorTimer = new DASocketErrorTimer();
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setKeepScreenOn(true);
		progressBar.setClickable(false);
		disableAllViews();

		socketErrorTimer.registerCallBack(new DASocketErrorTimer.TimerExpiredCB() {
			@Override
			public void timerExpired() {

				if (progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
					socketErrorTimer = null;
					enableAllViews();

					// show alert that "unable connect camera". Try again."
					showAlert(R.string.strTitleAlert, R.string.strCameraNotConnect, null);

				}
			}
		});
		// The wait lasts SOCKET_CONNECT_TIME_OUT; any response other than a connect success stops
		// it first.
		socketErrorTimer.startTimer(DACameraSocketInterface.SOCKET_CONNECT_TIME_OUT, 0);
	}

	private void stopTimer() {

		// With no pending timer, this only hides the progress bar. The views are re-enabled in
		// every case.
		if (socketErrorTimer != null) {
			socketErrorTimer.stopTimer();
			socketErrorTimer = null;
		}

		if (progressBar.isShown()) {
			progressBar.setVisibility(View.GONE);
			socketErrorTimer = null;
		}

		enableAllViews();

	}

	/**
	 * Shows the progress bar while nearby cameras are searched and disables the views.
	 */
	private void showNearMeProgressBar() {

		// Visible
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setKeepScreenOn(true);
		progressBar.setClickable(false);

		disableAllViews();
	}

	/**
	 * This method shows a Alert Popup.
	 * 
	 * @param titleId
	 *            Should be id of title, ex-R.string.strTitleError.
	 * @param popupMsgId
	 *            Should be id of message.
	 * @param msg
	 *            If have message in string format,send that to make a popup
	 *            with that message.
	 */
	public void showAlert(int titleId, int popupMsgId, String msg) {

		// The callback ignores the button press, so the dialog serves only to inform.
		DACustomDialog customDialog = new DACustomDialog(DACameraListActivity.this, new DADialogInterface() {

			@Override
			public void onButtonClicked(boolean value, String text) {

				// No code

			}

		}, false, false, false, 0);

		// Set Title
		customDialog.setTitle(titleId);

		// Set Message
		if (msg == null) {
			customDialog.setMessage(popupMsgId);
		} else {
			// subSequence over the full length passes the whole string as a CharSequence.
			customDialog.setMessage(msg.subSequence(0, msg.length()));
		}
		customDialog.show();

	}

	/***************************************************** ACTION BAR *************************************************************/

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.layout_camera_context_menu, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.context_menu_delete: {
				DACameraDetails deleteCamera = cameraInfoBaseAdapter.getItem(selectedItem);
				// The camera is added to deleteCameraList before it is removed, so its later
				// broadcasts are dropped. For example, with 2 cameras listed, deleting one sets
				// the text to "1 " plus the singular string; deleting the last one restores the
				// no-camera text.
				deleteCameraList.add(deleteCamera);
				cameraInfoBaseAdapter.removeItemOnDisconnect(selectedItem);
				cameraInfoBaseAdapter.notifyDataSetChanged();

				// Update the camera count
				String connectedCameraText;
				int count = cameraInfoBaseAdapter.getCount();
				if (count == 0) {
					connectedCameraText = noConnectedCameraText;
				} else if (count == 1) {
					connectedCameraText = Integer.toString(count) + " " + getResources().getString(R.string.strSingleCameraConnected);
				} else {
					connectedCameraText = Integer.toString(count) + " " + getResources().getString(R.string.strConnectedCamerasText);
				}

				tvConnectedCamera.setText(connectedCameraText);
				// Action picked, so close the CAB
				mode.finish();
			}
				return true;
			default:
				return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing both fields lets the next long press open a new action mode.
			mActionMode = null;
			selectedItem = -1;
		}
	};

}
