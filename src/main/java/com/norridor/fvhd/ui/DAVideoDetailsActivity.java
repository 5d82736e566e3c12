/*
 * Shows the details of one recorded camera video and lets the user fill in, review and save its
 * metadata. Video attributes come from intent extras, and the list is seeded with seven
 * placeholder rows. Binding to DATCPSocketService starts the exchange: once connected, the screen
 * asks for the video's metadata and starts a response timer that shows a progress bar and locks
 * the views. Replies arrive in responseArrivedFromFVHD in a chain: metadata first, then large
 * thumbnails when the extras say they exist, then diagnostic info; stopping the timer attaches the
 * switch and list listeners. Turning the review switch on and confirming builds a DAMetaData from
 * the list rows and the location tracker and sends it through the binder, while a ping timer
 * closes the resumed screen if a ping gets no reply before its next tick.
 */
package com.norridor.fvhd.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DADiagnosticInfo;
import com.norridor.fvhd.businesslayer.DALargeThumbnail;
import com.norridor.fvhd.businesslayer.DALargeThumbnailList;
import com.norridor.fvhd.businesslayer.DALocationTracker;
import com.norridor.fvhd.businesslayer.DAMetaData;
import com.norridor.fvhd.businesslayer.DANotificationReceiver;
import com.norridor.fvhd.businesslayer.DASQLiteHelper;
import com.norridor.fvhd.businesslayer.DASharedPreference;
import com.norridor.fvhd.businesslayer.DASocketErrorTimer;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.businesslayer.socket.DATCPFvhdBinder;
import com.norridor.fvhd.businesslayer.socket.DATCPMsgCoder;
import com.norridor.fvhd.businesslayer.socket.DATCPSocketService;
import com.norridor.fvhd.utils.DAByteConversionUtil;
import com.norridor.fvhd.utils.DACameraUtility;
import com.norridor.fvhd.utils.DACustomButton;
import com.norridor.fvhd.utils.DACustomDialog;
import com.norridor.fvhd.utils.DADialogInterface;
import com.norridor.fvhd.utils.DATimeDateFormatter;
import com.norridor.fvhd.utils.DAWeakReferenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives socket replies through responseArrivedFromFVHD and broadcast notifications through
 * notificationReceivedFromFVHD. Both are registered under ACTIVITY_ID, the binder on connect and
 * on resume and the receiver on resume, and both are removed in onPause.
 */
public class DAVideoDetailsActivity extends Activity implements DATCPFvhdBinder.SocketDataListenerCallBack, DANotificationReceiver.FvhdNotificationCallBack{

	/**
	 * Sizes the bitmaps array and is the count asked for in getLargeThumbnailList;
	 * handleLargeThumbnails stores thumbnail i at bitmaps[i], so a reply must hold no more
	 * thumbnails than this.
	 */
	private static final int NUM_OF_THUMBNAILS = 1;
	/**
	 * Maximum text length handed to the edit dialog for the Incident ID row; REFERENCE_LENGTH does
	 * the same for the Reference ID row.
	 */
	private static final int INCIDENT_LENGTH = 20;
	private static final int REFERENCE_LENGTH = 20;
	/**
	 * Component name string used as the key when registering and removing callbacks with the
	 * binder and the notification receiver.
	 */
	private String ACTIVITY_ID;
	/**
	 * Read by the shared dialog callback in showAlert when a button is clicked, so the most
	 * recently shown alert decides whether the screen finishes, sends metadata or does nothing.
	 */
	private AlertTypes alertType = AlertTypes.APP_ALERT;
	/**
	 * Base response time-out in milliseconds for startTimer; in the recording and pre-event camera
	 * states 30000 is added to it.
	 */
	private static int SOCKET_RESPONSE_TIME_OUT = 40000;
	private String strVideoLengthSeconds = null;
	private String strVideoLengthDisplayFormat = null;
	private String strRecordedVideoFileName = null;
	private String strVideoCreationTime = null;
	private String strVideoIncidentType = null;
	private String strVideoSizeInMb = null;

	/**
	 * Set when the camera reports the video as reviewed or after this screen saves it; once set,
	 * list clicks only show an alert and SendMetaDataToCamera sends nothing.
	 */
	private boolean bVideoAlreadyReviewed = false;
	/**
	 * True once camera metadata arrives with a non-zero reviewed state; both switch handlers then
	 * return at once, and enableButtonClickListeners leaves the switches disabled without
	 * listeners.
	 */
	private boolean bReviewStateFromFvhd = false;

	/**
	 * True from onPause to the next onResume; onResume uses it to send a ping with a timed wait,
	 * stopTimer skips re-enabling clicks while it is set, and ping ticks do nothing.
	 */
	private boolean bPause = false;
	/**
	 * Taken from the thumbnail extra; decides whether a metadata reply is followed by a large
	 * thumbnail request or ends the wait.
	 */
	private boolean bTbAvailable = false;
	/**
	 * Set just before camera metadata changes the GPS switch on an unreviewed video, so the next
	 * GPS switch callback returns without starting or stopping tracking and clears the flag.
	 */
	private boolean bFvhdUpdate=false;
	/**
	 * True while a ping awaits a reply; every reply clears it at the end of
	 * responseArrivedFromFVHD, and a ping tick that still finds it set ends the screen.
	 */
	private boolean pingDiag=false;
	
	/**
	 * Adapter row of the last clicked list item; the edit dialog callback in launchEditBox reads
	 * it when a button is pressed.
	 */
	private int metaIdPos =-1;

	/**
	 * Last known position as integers: the degrees times
	 * DALocationTracker.LOCATION_FLOAT_TO_INT_CONVERT_FACTOR, truncated. A 0 in either is treated
	 * as no position when metadata is built.
	 */
	private int prevLatitude = 0;
	private int prevLongitude = 0;

	/**
	 * Holds the decoded large thumbnails, one slot per requested thumbnail.
	 */
	private Bitmap[] bitmaps = new Bitmap[NUM_OF_THUMBNAILS];
	private ViewFlipper viewFlipper = null ;
	private DAVideoDetailsBaseAdapter videoDetailsBaseAdapter = null;
	private ListView listView;
	private ProgressBar progressBar = null;
	private DACustomButton titleBackButton = null;
	private Button btVideoPlay = null;
	private Switch gpsSwitch;
	private Switch reviewSwitch;
	private View rlDiagnosticInfo;
	/**
	 * The one alert built by showAlert; an alert still showing is dismissed before a new one
	 * replaces it.
	 */
	private DACustomDialog customDialog = null;
	private LocationManager locManager = null;
	private DALocationTracker  gpsAsyncTask = null;
	private Location location = null;
	// added TimerCallback to support timer
	private DASocketErrorTimer socketErrorTimer = null;
	/**
	 * Ping timer from registerPingCallBack, created on each resume and cancelled and cleared in
	 * onPause.
	 */
	private DASocketErrorTimer socketPingTimer = null;

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; onResume, onPause, the ping
	 * tick and the notification path check it for null.
	 */
	private DATCPFvhdBinder binder;
	/**
	 * Delivers the delayed message that hides the diagnostic overlay; DiagnosticMsgHandler does
	 * nothing once its activity reference is gone.
	 */
	private final Handler mHandler = new DiagnosticMsgHandler(this);

	private DACameraUtility utility = null;

	private DANotificationReceiver fvhdNotificationReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called here, before updateWorkflow later opens a DASQLiteHelper.
		DASQLiteHelper.loadCiperLibs(this);
		ACTIVITY_ID = this.getComponentName().toString();
		// requests a windows feature
		boolean retValue = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// The window feature request above must come before setContentView, as Android requires;
		// its result decides below whether the custom title bar is applied.
		setContentView(R.layout.layout_video_details_screen);

		// The progress bar and back button are looked up only when the custom title feature was
		// granted.
		if (retValue) {

			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			// customize titlebar
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.layout_titlebar);
 
			titleBackButton = (DACustomButton) findViewById(R.id.ib_titlebar_left_button);
			titleBackButton.setOnClickListener(new Button.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});

			titleBackButton.setVisibility(View.VISIBLE);
		}

		// The intent keeps its extras when the activity is recreated from saved state.
		Bundle extras = getIntent().getExtras();
		// With no extras, the string fields stay null, and no thumbnail request is made later
		// because bTbAvailable stays false.
		if (extras == null) {
			strVideoLengthSeconds = null;
			strVideoLengthDisplayFormat = null;
			strRecordedVideoFileName = null;
		} else {
			strRecordedVideoFileName  = extras.getString(DASharedPreference.KEY_VIDEO_NAME);
			strVideoLengthSeconds = extras.getString(DASharedPreference.KEY_VIDEO_LENGTH_SECONDS);
			strVideoLengthDisplayFormat  = extras.getString(DASharedPreference.KEY_VIDEO_LENGTH_DISPLAY_FORMAT);
			strVideoCreationTime = extras.getString(DASharedPreference.KEY_VIDEO_CREATION_TIME);
			strVideoIncidentType = extras.getString(DASharedPreference.KEY_VIDEO_INCIDENT_TYPE);
			strVideoSizeInMb = extras.getString(DASharedPreference.KEY_VIDEO_SIZE_IN_MB);

			// Only the exact string "true" marks thumbnails as available; any other value leaves
			// them unrequested.
			if (extras.getString(DASharedPreference.KEY_THUMBNAIL_AVAILABLE).equals("true"))
				bTbAvailable = true;
			else
				bTbAvailable = false;

		}


		utility = new DACameraUtility(this);

		//Update the Video  Length On Title 
		TextView tvVideoLength = (TextView) findViewById(R.id.tvVideoLength);
		tvVideoLength.setText(strVideoLengthDisplayFormat);

		//Update the Video Creation Time on Additional screen 
		TextView tvVideoCreationTimeSize = (TextView) findViewById(R.id.tvVideoCreationTimeSize);


		// Builds the recorded line. A creation time that contains the strAgo text gets the
		// strRecorded prefix, and any other gets strRecordedOn; the size string is appended
		// straight after the time with no separator.
		String timeNstring =  "";
		int index = -1;

		if(strVideoCreationTime!= null) { 
			// A null creation time leaves index at -1, so the strRecordedOn branch is taken.
			index = strVideoCreationTime.indexOf(getResources().getString(R.string.strAgo));
		}

		if( -1 !=(index)){
			timeNstring = getResources().getString(R.string.strRecorded) + " " + strVideoCreationTime + strVideoSizeInMb ;

		}
		else
		{
			timeNstring = getResources().getString(R.string.strRecordedOn) + " " + strVideoCreationTime + strVideoSizeInMb ;
		}

		tvVideoCreationTimeSize.setText(timeNstring);

		//Update Video IncidentType On Additional Screen
		TextView tvVideoIncidentType = (TextView) findViewById(R.id.tvVideoIncidentType);
		tvVideoIncidentType.setText(strVideoIncidentType);

		//Initialize ListView
		initListView();

		// Swipe Animation
		viewFlipper = (ViewFlipper) this.findViewById(R.id.player_thumbnail);
		// The fades run when the flipper changes between thumbnail views.
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));

		// Video Play Button added 
		btVideoPlay = (Button) findViewById(R.id.btVideoPlay);
		// Opens the player activity for this video, passing its name, length in seconds and
		// creation time.
		btVideoPlay.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				handleRecordedVideoStream();
			}
		});		

		// binder is still null on a fresh instance; the connection callback, not this method,
		// requests metadata and starts the wait once the service connects.
		if(binder == null){

			// binding the service here
			Intent service = new Intent(this, DATCPSocketService.class);
			bindService(service, tcpFVHDconnect, Context.BIND_AUTO_CREATE);
		}
		// Needs the adapter made by initListView above; the rows it adds are addressed by index
		// everywhere else.
		populateVideoDetailsAdapter();

		gpsSwitch = (Switch)findViewById(R.id.swLocationTracking);
		// Both switches stay disabled until enableButtonClickListeners runs after the first
		// replies, and stay so if camera metadata marks the video reviewed.
		gpsSwitch.setEnabled(false);

		reviewSwitch = (Switch)findViewById(R.id.swReviewed);
		reviewSwitch.setEnabled(false);

		// Initilally we need to hide this view.
		rlDiagnosticInfo = findViewById(R.id.rlDiagnosticInfo);
		// Shown only by showOverlayDiagnosticMsg and hidden again by the handler's fade-out
		// message.
		rlDiagnosticInfo.setVisibility(View.GONE);

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Register the broadcast receiver object
		IntentFilter intentFilter = new IntentFilter(DACameraSocketInterface.NOTIFICATION_FROM_FVHD);
		// A new receiver is registered on every resume and unregistered in onPause, so
		// notifications reach this screen only while it is in the foreground.
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		fvhdNotificationReceiver = new DANotificationReceiver();
		registerReceiver(fvhdNotificationReceiver, intentFilter);
		fvhdNotificationReceiver.registerCallBack(ACTIVITY_ID, this);

		// binder stays null until onServiceConnected runs, and then this block is skipped; it
		// serves returns to this screen.
		if(binder !=null){
			if(binder.getSocketState() == DACameraSocketInterface.SOCKET_CLOSED){
				// A closed socket ends the screen through an APP_FINISH_ALERT, and the return
				// skips the ping timer and the GPS re-registration.
				showAlert(R.string.strTitleAlert, R.string.strNoResponse, AlertTypes.APP_FINISH_ALERT);
				return;
			}
			else{
				binder.registerCallBack(this,ACTIVITY_ID);
				// After a pause, the camera is pinged and startTimer locks the screen. The wait
				// ends when a DIAGNOSTIC_INFO reply arrives with pingDiag set; otherwise the timer
				// expires and the screen finishes.
				if(bPause){
					binder.ping();
					pingDiag = true;
					startTimer();	
				}
			}
		}

		// Cleared before registerPingCallBack, so that timer's ticks are not ignored.
		bPause = false;
		// Each resume starts a fresh ping timer, which onPause cancels.
		registerPingCallBack();

		// A tracker that survived the pause gets GPS updates again. If the GPS provider is off,
		// the switch is unchecked instead, which runs handleGPSSwitchChange(false) when the
		// listener is attached and stops the tracker.
		if(gpsAsyncTask != null ){
			//check the status of gps is it enabled or not
			if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsSwitch.setChecked(false);
			}
			else{
				locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, DALocationTracker.MIN_TIME_ELAPSE_BW_UPDATES, DALocationTracker.MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsAsyncTask);
			}
		}
	}

	@Override
	protected void onPause() {
		
		// Set before the timers are stopped, so stopTimer below leaves views unclickable and any
		// late ping tick is ignored.
		bPause = true;
		// A ping left unanswered across the pause is forgotten rather than counted against the
		// camera on return.
		pingDiag = false;

		super.onPause();
		if(binder != null ){
			binder.deRegisterCallBack(ACTIVITY_ID);
		}

		if(fvhdNotificationReceiver !=null ){
			fvhdNotificationReceiver.unregisterCallBack(ACTIVITY_ID);
			unregisterReceiver(fvhdNotificationReceiver);
		}

		// Ends any pending response wait; with bPause set, the views are not re-enabled.
		stopTimer();

		if(socketPingTimer != null){
			socketPingTimer.cancel();
			socketPingTimer = null;
		}
	}

	@Override
	protected void onDestroy() {

		// unbinding the service, bound in onCreate whether it connected or not
		unbindService(tcpFVHDconnect);

		// A tracker left on when the screen closes unsaved stops, and its updates go.
		if(gpsAsyncTask != null){
			gpsAsyncTask.stopRunning();
			locManager.removeUpdates(gpsAsyncTask);
		}

		super.onDestroy();
	}
	
	private void initListView() {
		listView = (ListView) findViewById(R.id.lvVideo_description);
		// The adapter starts empty; populateVideoDetailsAdapter adds the seven rows.
		videoDetailsBaseAdapter = new DAVideoDetailsBaseAdapter(new ArrayList<HashMap<String,String>>(), this);
		listView.setDivider(getResources().getDrawable(R.drawable.list_item_divider_color));
		listView.setDividerHeight(1);
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup headerView = (ViewGroup)li.inflate(R.layout.layout_video_details_header, listView, false);
		// Header and footer are added before setAdapter; the item click handler subtracts the
		// header count to get the adapter row.
		listView.addHeaderView(headerView);
		ViewGroup footerView = (ViewGroup)li.inflate(R.layout.layout_video_details_footer, listView, false);
		listView.addFooterView(footerView);
		listView.setAdapter(videoDetailsBaseAdapter);

	}

	/**
	 * position is an adapter row index with the header offset already removed.
	 */
	private void handleListViewClick(int position) {

		// Kept for the edit dialog callback, which runs later and has no position of its own.
		metaIdPos = position;
		List<HashMap<String, String>> videoDetailsDataList = videoDetailsBaseAdapter.getItemList();
		HashMap<String, String> videoDetailsData = videoDetailsDataList.get(position);
		String strVideoDetailsType = videoDetailsData.get(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_TYPE);

		// A reviewed video cannot be edited; the click only shows VIDEO_REVIWED_ALERT.
		if (bVideoAlreadyReviewed) {
			showAlert(R.id.swReviewed, R.string.strVideoReviewedAlert, AlertTypes.VIDEO_REVIWED_ALERT);
		}
		else {
			Intent intent = new Intent(this, DAProfileDataPickerListActivity.class);
			// The row's VIDEO_DETAILS_TYPE string is parsed back to the picker type int, and the
			// position goes along so onActivityResult can update the same row.
			intent.putExtra(DAProfileDataPickerListActivity.KEY_PROFILE_PICKER_TYPE, Integer.valueOf(strVideoDetailsType).intValue());
			intent.putExtra(DAProfileDataPickerListActivity.KEY_LIST_ITEM_POSITION, position);

			// Rows 1 and 2, Incident ID and Reference ID, are typed in a dialog; every other row
			// opens the picker activity.
			if (position == 1 || position == 2) {
				launchEditBox(position, videoDetailsData.get(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL));
			}
			else {
				//Launches another Activity for Selection
				startActivityForResult(intent, DAProfileDataPickerListActivity.PROFILE_PICKER_REQUEST_CODE);
			}
		}
	}
	
	/**
	 * Opens a text dialog prefilled with the row's value, passing INCIDENT_LENGTH or
	 * REFERENCE_LENGTH to DACustomDialog; position 1 gets the Incident ID title and any other
	 * position the Reference ID title.
	 */
	private void launchEditBox(int position, String detailsValue) {
		int titleId;
		int textLength;

		//For Incident ID
		if (position == 1) {
			titleId = R.string.strIncidentID;
			textLength = INCIDENT_LENGTH; 
		}
		//For Reference ID
		else {
			titleId = R.string.strReferenceID;
			textLength = REFERENCE_LENGTH;
		}

		DACustomDialog customDialog = new DACustomDialog(this,
				new DADialogInterface() {
					public void onButtonClicked(boolean value, String text) {

						// The row comes from metaIdPos at click time, which is the last row
						// clicked.
						int listItemPosition = metaIdPos;

						// value false is the cancel button; the row is left unchanged.
						if (value == false)
							return;

						else {
							String strReturnValue = text;

							HashMap<String, String> item = videoDetailsBaseAdapter.getItemList().get(listItemPosition);
							// VAL and ID both get the typed text, so the text shown is also what
							// SendMetaDataToCamera sends.
							item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, strReturnValue);
							item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, strReturnValue);
							videoDetailsBaseAdapter.set(listItemPosition, item);
							videoDetailsBaseAdapter.notifyDataSetInvalidated();
						}

					}
				}, true, false, true, textLength );

		customDialog.setTitle(titleId);
		customDialog.setPositiveButtonTitle(R.string.strSave);
		customDialog.setNegativeButtonTitle(R.string.strButtonCancel);
		// Do not Display Empty String
		if (detailsValue.equals(getResources().getString(R.string.strVideoDetailsValNotAdded))) {
			// The placeholder shown for an unset row is not put into the edit box, so the user
			// starts from an empty box.
			customDialog.setMessage(""); // show empty string
		} //Displays Incident Id and Reference Id
		else {
			customDialog.setMessage(detailsValue);
		}
		customDialog.show();
	}
	
	/**
	 * Adds seven rows in a fixed order: 0 event ID, 1 incident ID, 2 reference ID, 3 ethnicity, 4
	 * gender, 5 age, 6 workflow. handleListViewClick, the update methods, onActivityResult and
	 * SendMetaDataToCamera all address rows by these indexes, so the order must not change. Each
	 * row holds the picker type, the label, the shown value and the ID sent to the camera.
	 */
	private void populateVideoDetailsAdapter() {

		HashMap<String, String> item = new HashMap<String, String>();
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_TYPE, String.valueOf(DAProfileDataPickerListActivity.PROFILE_PICKER_TYPE_EVENT_ID));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_KEY, getResources().getString(R.string.strEventID));
		// Unset rows show the strVideoDetailsValNotAdded placeholder with a null ID, so until
		// edited they send null.
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, getResources().getString(R.string.strVideoDetailsValNotAdded));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, null);
		// The adapter is notified only when setItem reports success.
		if(videoDetailsBaseAdapter.setItem(item)) {
			videoDetailsBaseAdapter.notifyDataSetChanged();
		}

		item = new HashMap<String, String>();
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_TYPE, String.valueOf(DAProfileDataPickerListActivity.PROFILE_PICKER_TYPE_INCIDENT_ID));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_KEY, getResources().getString(R.string.strIncidentID));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, getResources().getString(R.string.strVideoDetailsValNotAdded));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, null);
		if(videoDetailsBaseAdapter.setItem(item)) {
			videoDetailsBaseAdapter.notifyDataSetChanged();
		}

		item = new HashMap<String, String>();
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_TYPE, String.valueOf(DAProfileDataPickerListActivity.PROFILE_PICKER_TYPE_REFERENCE_ID));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_KEY, getResources().getString(R.string.strReferenceID));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, getResources().getString(R.string.strVideoDetailsValNotAdded));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, null);
		if(videoDetailsBaseAdapter.setItem(item)) {
			videoDetailsBaseAdapter.notifyDataSetChanged();
		}

		item = new HashMap<String, String>();
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_TYPE, String.valueOf(DAProfileDataPickerListActivity.PROFILE_PICKER_TYPE_ETHNICITY_ID));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_KEY, getResources().getString(R.string.strEthnicity));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, getResources().getString(R.string.strVideoDetailsValNotAdded));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, null);
		if(videoDetailsBaseAdapter.setItem(item)) {
			videoDetailsBaseAdapter.notifyDataSetChanged();
		}		

		item = new HashMap<String, String>();
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_TYPE, String.valueOf(DAProfileDataPickerListActivity.PROFILE_PICKER_TYPE_GENDER));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_KEY, getResources().getString(R.string.strGender));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, getResources().getString(R.string.strVideoDetailsValNotAdded));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, null);
		if(videoDetailsBaseAdapter.setItem(item)) {
			videoDetailsBaseAdapter.notifyDataSetChanged();
		}		

		item = new HashMap<String, String>();
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_TYPE, String.valueOf(DAProfileDataPickerListActivity.PROFILE_PICKER_TYPE_AGE));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_KEY, getResources().getString(R.string.strAge));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, getResources().getString(R.string.strVideoDetailsValNotAdded));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, null);
		if(videoDetailsBaseAdapter.setItem(item)) {
			videoDetailsBaseAdapter.notifyDataSetChanged();
		}		

		item = new HashMap<String, String>();
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_TYPE, String.valueOf(DAProfileDataPickerListActivity.PROFILE_PICKER_TYPE_WORKFLOW));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_KEY, getResources().getString(R.string.strWorkflowStatus));
		// The workflow row starts with the default workflow text and a fixed ID instead of null,
		// so it holds hex text for SendMetaDataToCamera to convert.
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, getResources().getString(R.string.strWorkflowDefault));
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, "0000000000000000000000000000000000000000");
		if(videoDetailsBaseAdapter.setItem(item)) {
			videoDetailsBaseAdapter.notifyDataSetChanged();
		}		

	}

	/**
	 * Turning the switch on creates and starts one DALocationTracker, registers it for location
	 * updates and seeds prevLatitude and prevLongitude from the last known fix. Turning it off
	 * stops the tracker, removes its updates and drops it, so the next on creates a new one.
	 */
	private void handleGPSSwitchChange(boolean isChecked){

		// gps switch should be dis-abled if video reviewed , either due to metadata, or by user once it is set to true
		if(bReviewStateFromFvhd){
			// Switch changes are ignored for a video the camera reports reviewed.
			return;
		}
		else if(bFvhdUpdate){
			// Swallows the one switch change caused by applying camera metadata, then clears the
			// flag.
			bFvhdUpdate  =  false;
			return;
		}

		if(isChecked){
			// A second on while a tracker exists does nothing.
			if(gpsAsyncTask == null){
				gpsAsyncTask = new DALocationTracker();
				gpsAsyncTask.execute(getBaseContext());
				locManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
				if(locManager !=null){
					boolean network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);		            
					boolean gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					Intent gpsOptionsIntent = null;

					// Network updates use the tracker's own time and distance constants.
					if(network_enabled){
						locManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER,
								DALocationTracker.MIN_TIME_ELAPSE_BW_UPDATES,
								DALocationTracker.MIN_DISTANCE_CHANGE_FOR_UPDATES,
								gpsAsyncTask);

						location = locManager. getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if(location!=null){
							// A last known network fix seeds the integers by multiplying by the
							// factor and truncating toward zero; a GPS fix found below overwrites
							// them.
							prevLatitude = (int)(location.getLatitude() * DALocationTracker.LOCATION_FLOAT_TO_INT_CONVERT_FACTOR) ;
							prevLongitude = (int)(location.getLongitude() * DALocationTracker.LOCATION_FLOAT_TO_INT_CONVERT_FACTOR) ;
						}
					}

					// With GPS off, the location settings screen opens and only network updates,
					// if any, feed the tracker; onResume checks the provider again when the user
					// returns.
					if(!gps_enabled){
						gpsOptionsIntent =  new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(gpsOptionsIntent);
					}
					else {
						// GPS updates are requested with a 0 ms minimum interval and a 1000 m
						// minimum distance, unlike the network request above.
						locManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								0L,
								1000.0F,
								gpsAsyncTask);

						location = locManager. getLastKnownLocation(LocationManager.GPS_PROVIDER);

						if(location!=null){
							prevLatitude = (int)(location.getLatitude() * DALocationTracker.LOCATION_FLOAT_TO_INT_CONVERT_FACTOR) ;
							prevLongitude = (int)(location.getLongitude() * DALocationTracker.LOCATION_FLOAT_TO_INT_CONVERT_FACTOR) ;
						}			
					}
				}
			}
		}
		else // OFF
		{
			// Nothing happens if no tracker exists.
			if(gpsAsyncTask !=  null){
				gpsAsyncTask.stopRunning();
				locManager.removeUpdates(gpsAsyncTask);
				gpsAsyncTask = null;
			}
		}
	}

	/**
	 * Only the change to on does work; turning the switch off sends nothing, and a camera-reviewed
	 * video is ignored.
	 */
	private void handleReviewSwitchChange(boolean isChecked){
		if(bReviewStateFromFvhd){
			return;
		}
		
		if(!isChecked){
			return;
		}
		else /*if switch is on */
		{
			// Asks for confirmation before the reviewed state is sent.
			int textId = R.string.strTitleAlert;
			DACustomDialog customDialog = new DACustomDialog(this,
					new DADialogInterface() {
						public void onButtonClicked(boolean value, String text) {
							// Cancel unchecks the switch again, which re-enters this method with
							// false and returns.
							if (value == false)
								((Switch) findViewById(R.id.swReviewed)).setChecked(false);
							else {
								// The camera's own GPS state can check the switch with no tracker.
								if(gpsSwitch.isChecked() && gpsAsyncTask != null){
									// A latitude of 0 from the tracker means no new fix; the
									// tracker is stopped before metadata is built.
									int recentLat = gpsAsyncTask.getLatitude();
									gpsAsyncTask.stopRunning();
									// With no new fix and prevLatitude 0, the
									// LOCATION_NOT_AVAILABLE alert appears: Save sends without a
									// position, and Wait unchecks the review switch. Any known
									// latitude sends at once.
									if(recentLat == 0){ // no new gps Info;
										if(prevLatitude == 0){ //no GPS Info
											showAlert(R.id.swLocationTracking, R.string.strGpsNotAvailable, AlertTypes.LOCATION_NOT_AVAILABLE);
										}
										else{
											SendMetaDataToCamera();
										}
									}
									else{
										SendMetaDataToCamera();
									}	
								}
								else{
									// With tracking off, or the switch checked with no tracker,
									// metadata is sent without waiting for a fix.
									SendMetaDataToCamera();
								}
							} //else block		

						}
					}, true, false, false, 0);

			customDialog.setTitle(textId);
			customDialog.setPositiveButtonTitle(R.string.strButtonOk);
			customDialog.setNegativeButtonTitle(R.string.strButtonCancel);
			customDialog.setMessage(R.string.strVideoReviewed);
			customDialog.show();
		}	
	}

	/**
	 * Run by DiagnosticMsgHandler when the delayed fade-out message arrives.
	 */
	private void fadeOutDiagnosticMsg(){
		if(rlDiagnosticInfo != null){
			if(rlDiagnosticInfo.getVisibility() == View.VISIBLE) {
				rlDiagnosticInfo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Replies come in a chain: metadata, then large thumbnails if available, then diagnostic info.
	 * The response timer started on connect spans the first two steps.
	 */
	public void responseArrivedFromFVHD(DATCPMsgCoder respObj) {

		switch (respObj.getCommand()) {

		// The thumbnail reply ends the wait started for metadata, then asks for diagnostic info,
		// whose reply is not timed.
		case DACameraSocketInterface.LIST_LARGE_THUMBNAIL :
			handleLargeThumbnails(respObj);
			stopTimer();
			binder.getDiagnosticInfo();
			break;

		case DACameraSocketInterface.META_DATA_REQ :
			handleMetaDataResponse(respObj);

			//Request Large Thumbnail
			if(bTbAvailable){
				// The timer keeps running, so the progress bar stays up until the thumbnails
				// arrive.
				binder.getLargeThumbnailList(NUM_OF_THUMBNAILS, strRecordedVideoFileName);
			}	
			else
			{
				// Without thumbnails, the metadata reply ends the wait.
				stopTimer();	
			}
			
			break;

		case DACameraSocketInterface.DIAGNOSTIC_INFO:
			// Only a reply to a pending ping ends a wait here; other diagnostic replies just
			// update the overlay.
			if(pingDiag){
				stopTimer();			
			}
			handleDiagnosticInfo(respObj);
			break;
		}
		
		// A reply for any command counts as the answer to an outstanding ping.
		pingDiag = false;
	}

	/**
	 * Shows an overlay warning for an empty battery or for 30 or fewer minutes of memory left. A
	 * -1 in either field means the value is absent and skips that check.
	 */
	public void handleDiagnosticInfo(DATCPMsgCoder respObj){

		//default time-out value
		int TIME_OUT = 3000;
		String strDiagnosticMsg = null;

		DADiagnosticInfo diagInfo = (DADiagnosticInfo)respObj.getRecievedObj();
		int reaminingSec = diagInfo.getMemLeftInSeconds();
		int batteryState = diagInfo.getBatteryState();

		// The memory check runs whatever the battery state.
		if(batteryState != -1){

			if(batteryState == DACameraSocketInterface.BATTERY_STATE_EMPTY){
				TIME_OUT = DAVideoActivity.OVERLAY_DIAGNOSTIC_MSG_TIMEOUT;
				strDiagnosticMsg = getResources().getString(R.string.strBatteryVeryLow);
				showOverlayDiagnosticMsg(TIME_OUT, strDiagnosticMsg);
			}	
		}
		// If both warnings apply, the battery message wins, because showOverlayDiagnosticMsg does
		// nothing while the overlay is visible.
		if(reaminingSec != -1){
			
			//converting seconds to minutes
			int remaingingMin = DATimeDateFormatter.convertSecondsToMinutes(reaminingSec);
			// For example, a remaining minute count of 30 shows the memory warning and 31 does
			// not.
			if(remaingingMin <= 30){
				TIME_OUT = DAVideoActivity.OVERLAY_DIAGNOSTIC_MSG_TIMEOUT;
				strDiagnosticMsg = getResources().getString(R.string.strMemoryLow);
				showOverlayDiagnosticMsg(TIME_OUT, strDiagnosticMsg);
			}
		}
	}

	private void showOverlayDiagnosticMsg(int timeout, final String strDiagnosticMsg){

		//if isShown is True It indicates that warning msg is already being displayed
		if(rlDiagnosticInfo.getVisibility() == View.GONE){
			
			// Runs only while no message is on screen, so a later warning is dropped rather than
			// queued.
			TextView tvDiagnosticMsg = (TextView)rlDiagnosticInfo.findViewById(R.id.tvDiagnosticInfo);
			tvDiagnosticMsg.setText(strDiagnosticMsg);

			rlDiagnosticInfo.setVisibility(View.VISIBLE);

			Message msg = mHandler.obtainMessage(DAVideoActivity.FADE_OUT_OVERLAY_DIAGNOSTIC_MSG);

			if(timeout != 0){
				// Pending fade messages are removed first, so only one fade is scheduled; a
				// timeout of 0 leaves the overlay up with no fade.
				mHandler.removeMessages(DAVideoActivity.FADE_OUT_OVERLAY_DIAGNOSTIC_MSG);
				mHandler.sendMessageDelayed(msg, timeout);	
			}
		}
	}

	private void handleRecordedVideoStream() {
		Intent intent = new Intent(this, DAVideoActivity.class);
		intent.putExtra(DASharedPreference.KEY_VIDEO_NAME, strRecordedVideoFileName);
		intent.putExtra(DASharedPreference.KEY_VIDEO_LENGTH_SECONDS, strVideoLengthSeconds);
		intent.putExtra(DASharedPreference.KEY_VIDEO_CREATION_TIME, strVideoCreationTime);

		this.startActivity(intent);
	}

	/**
	 * Each thumbnail in the reply is stored in bitmaps and shown as the background of a new
	 * full-size ImageView added to the flipper; views are appended, not replaced.
	 */
	private void handleLargeThumbnails(DATCPMsgCoder respObj) {
		
		ImageView ivLargeThumbnail = null;
		int numberOfThumbnails;
		
		DALargeThumbnailList largeThumbnailListObj = (DALargeThumbnailList)respObj.getRecievedObj();
		numberOfThumbnails = largeThumbnailListObj.getThumbnailList().size();

		for(int i = 0 ; i < numberOfThumbnails ; i++){
			
			DALargeThumbnail largeThumbnailObj = largeThumbnailListObj.getThumbnailList().get(i);
			// i indexes bitmaps, so it must stay below NUM_OF_THUMBNAILS.
			setBitMap(largeThumbnailObj.getThumbNail().getBitmap(), i);

			ivLargeThumbnail = new ImageView(DAVideoDetailsActivity.this);
			ivLargeThumbnail.setBackground(new BitmapDrawable(getResources(), bitmaps[i]));
			viewFlipper.addView(ivLargeThumbnail, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Maps the camera's GPS field to the switch: 0 unchecks it, GPS_ATTACHED checks it, and any
	 * other value hides the switch behind the geotag status text.
	 */
	private void updateGPSinfo(DAMetaData metaData){
		
		// A reviewed video keeps the switch disabled whichever branch runs.
		if(bVideoAlreadyReviewed ){
			gpsSwitch.setEnabled(false);
		}

		if(metaData.getGpsInfoAvailable() == 0){
			gpsSwitch.setChecked(false);
		}
		else if(metaData.getGpsInfoAvailable() == DACameraSocketInterface.GPS_ATTACHED){
			gpsSwitch.setChecked(true);
		}
		else
		{
			TextView geoTag = (TextView)findViewById(R.id.gpsStatus);
			geoTag.setText(R.string.strGeoTagStatus);
			geoTag.setVisibility(View.VISIBLE);
			geoTag.setClickable(false);
			gpsSwitch.setVisibility(View.INVISIBLE);
			gpsSwitch.setEnabled(false);

		}
	} 

	/**
	 * Only VIDEO_REVIEWED checks and locks the switch and sets bVideoAlreadyReviewed; any other
	 * state unchecks it.
	 */
	private void updatedReviewedState(DAMetaData metaData){

		if(metaData.getReviewdState() ==  DACameraSocketInterface.VIDEO_REVIEWED){
			reviewSwitch.setChecked(true);
			reviewSwitch.setEnabled(false);

			//Update The Metat Data State
			bVideoAlreadyReviewed = true;
		}
		else{
			reviewSwitch.setChecked(false);
		}
	}

	/**
	 * Fills row 0 from the camera's event description and ID, showing the placeholder when the
	 * description is empty.
	 */
	private void updateEventId(DAMetaData metaData){
		
		String listItemString = null;
		int listItemPosition = 0;
		
		listItemString = metaData.getEventDesc();
		
		if(listItemString.isEmpty()){
			listItemString = getResources().getString(R.string.strVideoDetailsValNotAdded);
		}
		
		HashMap<String, String> item = videoDetailsBaseAdapter.getItemList().get(listItemPosition);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, listItemString);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, metaData.getEventId());
		videoDetailsBaseAdapter.set(listItemPosition, item);
		videoDetailsBaseAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Row 1 gets the camera's incident string as both shown value and ID.
	 */
	private void updateIncidentId(DAMetaData daMetaData){
		
		String strIncidentId = null;
		int listItemPosition = 1;
		
		strIncidentId = daMetaData.getIncident();
		
		HashMap<String, String> item = videoDetailsBaseAdapter.getItemList().get(listItemPosition);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, strIncidentId);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, strIncidentId);
		videoDetailsBaseAdapter.set(listItemPosition, item);
		videoDetailsBaseAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Row 2 gets the camera's reference number as both shown value and ID.
	 */
	private void updateReferenceNo(DAMetaData daMetaData){
	
		String strReferenceNo = null;
		int listItemPosition = 2;
		
		strReferenceNo = daMetaData.getReferenceNo();
		
		HashMap<String, String> item = videoDetailsBaseAdapter.getItemList().get(listItemPosition);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, strReferenceNo);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, strReferenceNo);
		videoDetailsBaseAdapter.set(listItemPosition, item);
		videoDetailsBaseAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Maps the camera's ethnicity code to a localized label for row 3; a code matching no case
	 * leaves the label null. VAL and ID both get the label.
	 */
	private void updateEthnicity(DAMetaData daMetaData) {
		String strEthnicity = null;
		int listItemPosition = 3;
		String ethnicity = daMetaData.getEthnicity();
		switch (ethnicity) {
			case DACameraSocketInterface.ETH_WHITE:
				strEthnicity = getResources().getString(R.string.strEthnicityWhite);
				break;
			case DACameraSocketInterface.ETH_BLACK:
				strEthnicity = getResources().getString(R.string.strEthnicityBlack);
				break;
			case DACameraSocketInterface.ETH_LATINO:
				strEthnicity = getResources().getString(R.string.strEthnicityLatino);
				break;
			case DACameraSocketInterface.ETH_AMERICAN_INDIAN:
				strEthnicity = getResources().getString(R.string.strEthnicityAmericanIndian);
				break;
			case DACameraSocketInterface.ETH_ASIAN:
				strEthnicity = getResources().getString(R.string.strEthnicityAsian);
				break;
			case DACameraSocketInterface.ETH_OTHER:
				strEthnicity = getResources().getString(R.string.strEthnicityOther);
				break;
		}

		HashMap<String, String> item = videoDetailsBaseAdapter.getItemList().get(listItemPosition);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, strEthnicity);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, strEthnicity);
		videoDetailsBaseAdapter.set(listItemPosition, item);
		videoDetailsBaseAdapter.notifyDataSetInvalidated();

	}

	/**
	 * Row 4 gets a localized gender label the same way; only the male and female codes are mapped.
	 */
	private void updateGender(DAMetaData daMetaData) {
		String strGender = null;
		int listItemPosition = 4;
		String gender = daMetaData.getGender();
		switch (gender) {
			case DACameraSocketInterface.GENDER_MALE:
				strGender = getResources().getString(R.string.strGenderMale);
				break;
			case DACameraSocketInterface.GENDER_FEMALE:
				strGender = getResources().getString(R.string.strGenderFemale);
				break;
		}

		HashMap<String, String> item = videoDetailsBaseAdapter.getItemList().get(listItemPosition);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, strGender);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, strGender);
		videoDetailsBaseAdapter.set(listItemPosition, item);
		videoDetailsBaseAdapter.notifyDataSetInvalidated();

	}

	/**
	 * Row 5 gets the localized age range for one of the five age codes.
	 */
	private void updateAge(DAMetaData daMetaData) {
		String ageRange = null;
		int listItemPosition = 5;
		String age = daMetaData.getAge();

		switch (age) {
			case DACameraSocketInterface.AGE_ZERO_TO_NINTEEN:
				ageRange = getResources().getString(R.string.strAge0to19);
				break;
			case DACameraSocketInterface.AGE_TWENTY_TO_TWENTY_NINE:
				ageRange = getResources().getString(R.string.strAge20To29);
				break;
			case DACameraSocketInterface.AGE_THIRTY_TO_THIRTY_NINE:
				ageRange = getResources().getString(R.string.strAge30To39);
				break;
			case DACameraSocketInterface.AGE_FORTY_TO_FORTY_NINE:
				ageRange = getResources().getString(R.string.strAge40To49);
				break;
			case DACameraSocketInterface.AGE_FIFTY_AND_ABOVE:
				ageRange = getResources().getString(R.string.strAge50AndAbove);
				break;

		}

		HashMap<String, String> item = videoDetailsBaseAdapter.getItemList().get(listItemPosition);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, ageRange);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, ageRange);
		videoDetailsBaseAdapter.set(listItemPosition, item);
		videoDetailsBaseAdapter.notifyDataSetInvalidated();

	}

	/**
	 * Looks up the workflow's description in the local database by its byte ID and falls back to
	 * strWorkflowDefault when no record is found.
	 */
	private void updateWorkflow(DAMetaData metaData) {
		String listItemString = null;
		int listItemPosition = 6;
		byte[] workflowID = metaData.getWorkflowState();

		DASQLiteHelper sqliteHelper = new DASQLiteHelper(this, null, null, 1);
		if(sqliteHelper != null) {
			sqliteHelper.openDB();
			//If a record is not found workflow 
			listItemString = sqliteHelper.getWorkflowDescription(workflowID);
			sqliteHelper.close();
		}

		if(listItemString == null) {
			listItemString = getResources().getString(R.string.strWorkflowDefault);
		}

		HashMap<String, String> item = videoDetailsBaseAdapter.getItemList().get(listItemPosition);
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, listItemString);
		// The ID is stored as hex text; SendMetaDataToCamera turns it back into bytes with
		// hexStringToBytes.
		item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, DAByteConversionUtil.bytesToHexString(workflowID));
		videoDetailsBaseAdapter.set(listItemPosition, item);
		videoDetailsBaseAdapter.notifyDataSetInvalidated();

	}

	/**
	 * For a video the camera reports reviewed, every row and both switches are filled from the
	 * camera and locked; otherwise only a non-zero GPS field is applied and the placeholder rows
	 * stay.
	 */
	private void handleMetaDataResponse(DATCPMsgCoder respObj) {

		DAMetaData daMetaData = (DAMetaData)respObj.getRecievedObj();
		
		//Check the Review State for Video 
		if((daMetaData.getReviewdState()) != 0){
			// Set before the update calls, so switch changes they cause are ignored by the
			// handlers.
			bReviewStateFromFvhd = true; 
			updateEventId(daMetaData);
			updateIncidentId(daMetaData);
			updateReferenceNo(daMetaData);
			updateEthnicity(daMetaData);
			updateGender(daMetaData);
			updateGPSinfo(daMetaData);
			updateAge(daMetaData);
			updatedReviewedState(daMetaData);
			updateWorkflow(daMetaData);
		} else if(daMetaData.getGpsInfoAvailable() != 0) {
			// Marks the GPS switch change that updateGPSinfo may cause as coming from the camera.
			bFvhdUpdate  =  true;
			updateGPSinfo(daMetaData);
		}

		// While the progress bar is still shown, stopTimer attaches the listeners later instead.
		if(!progressBar.isShown()){
			enableButtonClickListeners();
		}
	}

	/**
	 * May run more than once, and each call replaces the listeners. The list click listener is
	 * attached in every case; the switch listeners only for a video not reviewed by the camera.
	 */
	private void enableButtonClickListeners() {

		if(!bReviewStateFromFvhd) {
			gpsSwitch.setEnabled(true);
			gpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					handleGPSSwitchChange(isChecked);
				}
			});
		}


		if(!bReviewStateFromFvhd) {
			reviewSwitch.setEnabled(true);
			reviewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					handleReviewSwitchChange(isChecked);
				}
			});
		}


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The list has a header view, so adapter positions are offset by the header count.
				// A click on the header gives a negative position, one on the footer the item
				// count; both are ignored.
				position = position - listView.getHeaderViewsCount();

				if (position >= 0 && position < videoDetailsBaseAdapter.getCount()) {
					handleListViewClick(position);
				}
			}
		});

	}

	/**
	 * Decodes the whole array as one image into the given slot.
	 */
	public void setBitMapArray(byte[] byteArray, int position) {
		bitmaps[position] = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}

	/**
	 * position must be below NUM_OF_THUMBNAILS.
	 */
	public void setBitMap(Bitmap bitmapObj, int position){
		
		bitmaps[position] = bitmapObj;
	}
	
	/**
	 * The picker returns the value, its ID and the row position it was given, and that row is
	 * updated; other request codes and results that are not RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DAProfileDataPickerListActivity.PROFILE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
			data.getIntExtra(DAProfileDataPickerListActivity.KEY_PROFILE_PICKER_TYPE, -1);
			String strReturnValue = data.getStringExtra(DAProfileDataPickerListActivity.KEY_PROFILE_PICKER_VALUE);
			int listItemPosition = data.getIntExtra(DAProfileDataPickerListActivity.KEY_LIST_ITEM_POSITION, -1);

			HashMap<String, String> item = videoDetailsBaseAdapter.getItemList().get(listItemPosition);
			item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL, strReturnValue);
			item.put(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID, data.getStringExtra(DAProfileDataPickerListActivity.KEY_PROFILE_PICKER_ID));
			videoDetailsBaseAdapter.set(listItemPosition, item);
			videoDetailsBaseAdapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Builds and sends the metadata only for a video not yet reviewed, then locks the review
	 * switch and marks the video reviewed.
	 */
	private void SendMetaDataToCamera() {

		int listItemPosition = 0;

		DAMetaData metaData = new DAMetaData();
		if (!bVideoAlreadyReviewed) {

			Switch swSwitch = (Switch)findViewById(R.id.swReviewed);

			metaData.setVideoName(strRecordedVideoFileName);
			// GPS is sent only when a tracker exists and the switch is on.
			if(gpsAsyncTask == null){
				metaData.setGpsInfoAvailable((byte)0);
			}
			else if(gpsSwitch.isChecked()){
				int tempLatitude = gpsAsyncTask.getLatitude();
				int tempLongitude = gpsAsyncTask.getLongitude();
				// A 0 from the tracker keeps the earlier value, so a fix seeded when tracking
				// started still counts.
				if(tempLatitude != 0){
					prevLatitude = tempLatitude;
				}
				if(tempLongitude !=0){
					prevLongitude = tempLongitude;
				}
				gpsAsyncTask.stopRunning();   
				locManager.removeUpdates(gpsAsyncTask);
				// For example, a known latitude with longitude 0 sends GPS flag 0 and no
				// coordinates, while both non-zero sends flag 1 with both.
				if(prevLatitude == 0 || prevLongitude == 0){
					metaData.setGpsInfoAvailable((byte)0);
				}
				else{
					metaData.setGpsInfoAvailable((byte)1);
					metaData.setLatitude(prevLatitude);
					metaData.setLongitude(prevLongitude);
				}
			}
			else{
				metaData.setGpsInfoAvailable((byte)0);
			}



			if(swSwitch.isChecked())
			{
				metaData.setReviewdState( (byte)1 );
			}
			else
			{
				metaData.setReviewdState( (byte)0 );
			}

			//get Event id from Meta Data
			HashMap<String, String> item = videoDetailsBaseAdapter.getItemList().get(listItemPosition);
			// Rows are read by index in the populateVideoDetailsAdapter order, and each sends its
			// ID, not its shown text.
			String eventId = item.get(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID);
			metaData.setEventId(eventId);
			// The event description is sent only with an event ID, since an unset row's text is
			// the placeholder.
			if(eventId != null) {
				metaData.setEventDesc(item.get(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_VAL));
			}
			//get Incident id from Meta Data
			listItemPosition++;
			String incidentId = videoDetailsBaseAdapter.getItemList().get(listItemPosition).get(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID);
			metaData.setIncident(incidentId);

			//get Reference No. from Meta Data
			listItemPosition++;
			String referenceId = videoDetailsBaseAdapter.getItemList().get(listItemPosition).get(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID);
			metaData.setReferenceNo(referenceId);

			//get Ethnicity from Meta Data
			listItemPosition++;
			String ethnicity = videoDetailsBaseAdapter.getItemList().get(listItemPosition).get(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID);
			metaData.setEthnicity(ethnicity);

			//get Gender from Meta Data
			listItemPosition++;
			String gender = videoDetailsBaseAdapter.getItemList().get(listItemPosition).get(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID);
			metaData.setGender(gender);

			//get Age from Meta Data
			listItemPosition++;
			String age = videoDetailsBaseAdapter.getItemList().get(listItemPosition).get(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID);
			metaData.setAge(age);

			//get Workflow State from Meta Data
			listItemPosition++;
			String workflowId = videoDetailsBaseAdapter.getItemList().get(listItemPosition).get(DAVideoDetailsBaseAdapter.VIDEO_DETAILS_ID);
			// The workflow row's hex ID goes back to bytes, the reverse of updateWorkflow.
			metaData.setWorkflowState(DAByteConversionUtil.hexStringToBytes(workflowId));

			listItemPosition++;

			binder.saveMetaData(metaData); 

			// Disable Review Switch Here
			reviewSwitch.setEnabled(false);

			// Update State of Meta Data
			bVideoAlreadyReviewed = true;
			// Shows the GPS state just sent on the switch and keeps the switch disabled.
			updateGPSinfo(metaData);
		}
	}
	/**
	 * Called by the notification receiver; it takes the latest notifier object from the binder and
	 * acts only on diagnostic info.
	 */
	public void notificationReceivedFromFVHD() {

		DATCPMsgCoder msgCoder =  null;

		if(binder != null){
			msgCoder = binder.getNotifierObject();

			switch(msgCoder.getCommand()){

			case DACameraSocketInterface.DIAGNOSTIC_INFO:
				handleDiagnosticInfo(msgCoder);
				break;
			}
		}
	}	

	/**
	 * Only the play button, list and GPS switch are toggled; the review switch is not.
	 */
	private void disableAllViews(){
		btVideoPlay.setClickable(false);
		listView.setClickable(false);
		gpsSwitch.setClickable(false);
	}

	private void enableAllViews(){
		btVideoPlay.setClickable(true);
		listView.setClickable(true);
		gpsSwitch.setClickable(true);
	}

	// added code to support Timer
	private void startTimer(){
		// if metadata response arrives before time out ; we are cancelling this timer
		socketErrorTimer = new DASocketErrorTimer();
		// The progress bar is brought to the front and the views stop taking clicks until
		// stopTimer runs or the time-out finishes the screen.
		progressBar.setVisibility(View.VISIBLE);
		
		progressBar.setKeepScreenOn(true);
		progressBar.setClickable(false);
		progressBar.bringToFront();

		disableAllViews();
		socketErrorTimer.registerCallBack(
				new DASocketErrorTimer.TimerExpiredCB() {
					public void timerExpired() {
						// Expiry acts only if the wait has not already ended and hidden the bar.
						if(progressBar.isShown()){

							progressBar.setVisibility(View.GONE);
							socketErrorTimer = null;
							showAlert(R.string.strTitleAlert, R.string.strNoResponse, AlertTypes.APP_FINISH_ALERT);
						}
					}// end of timerExpired()
				} // end of new TimerCB()
				); //end of callBack registration
		
		int timeout;

		// camera states 1 and 2 get a longer response time-out
		if(utility.getCameraState() == DACameraSocketInterface.CAMERA_STATE_RECRODING
				|| utility.getCameraState() == DACameraSocketInterface.CAMERA_STATE_PRE_EVENT){
			// Recording or pre-event state gives 40000 + 30000 = 70000 ms; any other state gives
			// 40000 ms.
			timeout = SOCKET_RESPONSE_TIME_OUT + 30000;
		}
		else{
			timeout = SOCKET_RESPONSE_TIME_OUT;
		}

		socketErrorTimer.startTimer(timeout, 0);
	}

	/**
	 * Cancels the response timer. If the bar is showing, it also hides the bar, attaches the
	 * listeners and re-enables clicks unless paused.
	 */
	private void stopTimer(){
		if(socketErrorTimer != null){
			socketErrorTimer.stopTimer();
			socketErrorTimer = null;
		}

		if(progressBar.isShown()){
			progressBar.setVisibility(View.GONE);
			socketErrorTimer = null;
			if(!bPause){
				enableAllViews();
			}

			enableButtonClickListeners();
		}
	}

	/**
	 * Only the id R.id.swLocationTracking changes the dialog, adding a cancel button and the Save
	 * and Wait titles; any other id gives a single OK button.
	 */
	private void showAlert(int id, int alertMessageId, final AlertTypes alert){

		int textId = R.string.strTitleAlert;
		boolean bCancelButton = false;
		
		if(id == R.id.swLocationTracking) {
			bCancelButton = true;
		}
		alertType = alert;
		
		if(customDialog != null) {
			if(customDialog.isShowing()) {
				customDialog.dismiss();
			}
		}
		
		customDialog = new DACustomDialog(this, new DADialogInterface() {

			public void onButtonClicked(boolean value, String text) {
				// Any button of an APP_FINISH_ALERT finishes the screen; for
				// LOCATION_NOT_AVAILABLE, the button title tells Save from Wait.
				switch(alertType) {
				case APP_FINISH_ALERT :
				{
					finish();
				}break;
				case LOCATION_NOT_AVAILABLE :
				{
					if(text.equals(getResources().getString(R.string.strSave))) {
						SendMetaDataToCamera();
					}
					else {
						reviewSwitch.setChecked(false);
					}
				}break;
				default :
				{

				}
				}
			}
		}, bCancelButton, false, false, 0);

		customDialog.setTitle(textId);
		if(id == R.id.swLocationTracking) {
			// Save is the negative button and Wait the positive one, so the callback compares text
			// rather than value.
			customDialog.setNegativeButtonTitle(R.string.strSave);
			customDialog.setPositiveButtonTitle(R.string.strWait);
		}
		else {
			customDialog.setPositiveButtonTitle(R.string.strButtonOk);
		}

		customDialog.setMessage(getResources().getString(alertMessageId ));
		customDialog.show();

	}

	/**
	 * Each tick sends a ping unless one is still unanswered, in which case the screen ends with a
	 * camera-not-connected alert. For example, tick 1 pings and sets pingDiag, a reply clears it,
	 * and tick 2 pings again; with no reply by tick 2, the alert shows.
	 */
	private void registerPingCallBack(){
		socketPingTimer = new DASocketErrorTimer();
		socketPingTimer.registerCallBack( new  DASocketErrorTimer.TimerExpiredCB(){

			public void timerExpired() {
				
				if(!bPause){
					if(pingDiag == true){
						socketPingTimer.cancel();
						showAlert(R.string.strTitleAlert, R.string.strCameraNotConnect, AlertTypes.APP_FINISH_ALERT);
						socketPingTimer=null;
					}
					else if (binder != null) {
						binder.ping();
						pingDiag = true;
					}	
				}
			}
		} );

		int timeout;

		// Recording and pre-event states use 50000 ms; others use PING_TIME_OUT.
		if(utility.getCameraState() == DACameraSocketInterface.CAMERA_STATE_RECRODING
				|| utility.getCameraState() == DACameraSocketInterface.CAMERA_STATE_PRE_EVENT){
			timeout = 50000;
		}
		else{
			timeout = DACameraSocketInterface.PING_TIME_OUT;
		}
		
		socketPingTimer.startTimer(timeout, timeout);
	}

	// Service connection used to connect with the service
	private ServiceConnection tcpFVHDconnect = new ServiceConnection() {

		// The data exchange starts here rather than in onCreate: the callback is registered,
		// metadata requested and the response wait started.
		public void onServiceConnected(ComponentName name, IBinder service) {

			binder = (DATCPFvhdBinder) service;
			binder.registerCallBack(DAVideoDetailsActivity.this, ACTIVITY_ID); 
			binder.getVideoMetaData(strRecordedVideoFileName);  
			startTimer();	
		}

		public void onServiceDisconnected(ComponentName name) {

			binder.deRegisterCallBack(ACTIVITY_ID);
			binder = null;
		}

	};

	//Handler class
	private static class DiagnosticMsgHandler extends DAWeakReferenceHandler<DAVideoDetailsActivity>{

		public DiagnosticMsgHandler(DAVideoDetailsActivity parent) {
			super(parent);
		}

		/**
		 * Only FADE_OUT_OVERLAY_DIAGNOSTIC_MSG is handled, and only while the activity is still
		 * reachable.
		 */
		@Override
		public void handleMessage(Message msg) {
			DAVideoDetailsActivity activity = getActivity();

			if(activity != null){

				switch(msg.what) {

				/*This message object is sent from showOverlayDiagnosticMsg()*/
				case DAVideoActivity.FADE_OUT_OVERLAY_DIAGNOSTIC_MSG:
	
					activity.fadeOutDiagnosticMsg();
					break;
				}
			}
		}
	}//end of class DiagnosticMsgHanlder

}
