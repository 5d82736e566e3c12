package com.norridor.fvhd.ui;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DADiagnosticInfo;
import com.norridor.fvhd.businesslayer.DANotificationReceiver;
import com.norridor.fvhd.businesslayer.DASharedPreference;
import com.norridor.fvhd.businesslayer.DASocketErrorReceiver;
import com.norridor.fvhd.businesslayer.DASocketErrorTimer;
import com.norridor.fvhd.businesslayer.DAThumbnail;
import com.norridor.fvhd.businesslayer.DAVideoDetails;
import com.norridor.fvhd.businesslayer.DAVideoList;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.businesslayer.socket.DATCPFvhdBinder;
import com.norridor.fvhd.businesslayer.socket.DATCPMsgCoder;
import com.norridor.fvhd.businesslayer.socket.DATCPSocketService;
import com.norridor.fvhd.utils.DACameraUtility;
import com.norridor.fvhd.utils.DACustomButton;
import com.norridor.fvhd.utils.DACustomDialog;
import com.norridor.fvhd.utils.DADialogInterface;
import com.norridor.fvhd.utils.DAFileCache;
import com.norridor.fvhd.utils.DATimeDateFormatter;
import com.norridor.fvhd.utils.DAWeakReferenceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class shows a list of videos available in the camera
 */
public class DAVideoListActivity extends ListActivity implements
		DATCPFvhdBinder.SocketDataListenerCallBack,
		DANotificationReceiver.FvhdNotificationCallBack,
		DASocketErrorReceiver.SocketErrorCallBack {

	/**
	 * list view which displays list of videos in camera.
	 */
	private ListView listView;
	
	/**
	 * progress bar shown till the response from camera is come. 
	 * Shown on top of the list view
	 */
	private ProgressBar progressBar = null;
	
	/**
	 * alert dialog for showing alert message to user
	 */
	private DACustomDialog customDialog = null;
	
	/**
	 * total number of videos in camera. This number can vary as 
	 * and when videos are added or deleted in the camera
	 */
	private int totalVideosInFVHD = 0;
	
	/**
	 * this number increases as number of videos in camera increases.
	 * This is used as the file name identifier in the local FVHD
	 * video list cache 
	 */
	private int cacheIndex = 0;
	/**
	 * this number shows the starting index of the video in camera to be 
	 * fetched. Camera sends video details information from num_of_videos
	 * mentioned in the starting index. the recommended num_of_videos is 6
	 */
	private int nextVideoIndex = 0;
	
	/**
	 * Holds the duration of the last video parsed, in seconds.
	 */
	private long durationInSec = 0;
	/**
	 * flag which shows whether user has moved out of video list screen, when set to true means
	 * user has moved out of video list screen
	 */
	private boolean bPause = false;
	/** 
	 * flag to check whether request for video details has sent from 
	 * pre-fetched video list or not
	 */
	private boolean bOnCreate = false;
	
	/**
	 * flag which shows whether ping is waiting to return or not
	 */
	private boolean pingDiag = false;
	
	/** 
	 * component name of the activity, used to identify its callbacks
	 */
	private String ACTIVITY_ID = null;

	/** 
	 * file name of the selected video, passed to the video detail activity
	 */
	private String mRecordedVideoFileName = null;

	private String hrShortForm = null;
	private String minShortForm = null;
	private String secShortForm = null;

	/** only six video details will sent from the camera, max screen limit. 
	 */
	private static int MAX_SUPPORTED_VIDEOS_PER_SCREEN = 6;

	private static int SOCKET_RESPONSE_TIME_OUT = 50000;

	private int cameraState;

	/**
	 * tcp interface binder object which gives the methods to send command to the camera
	 */
	private DATCPFvhdBinder binder = null;
	/**
	 * base adapter for showing valid videos in list view 
	 */
	private DAVideoInfoBaseAdapter videoInfoBaseAdapter = null;
	
	/**
	 * cache for video thumbnails
	 */
	private DAFileCache fileCache = null;
	/**
	 * common camera utility methods and state variables
	 */
	private DACameraUtility utility = null;

	/** 
	 * view that shows the overlay diagnostic status message
	 */
	private View rlDiagnosticInfo;
	
	/**
	 * fvhd notification broadcast receiver which get notification
	 *  about diagnostic info and camera status info
	 */
	private DANotificationReceiver fvhdNotificationReceiver = null;
	
	/**
	 * socket error broadcast receiver object
	 */
	private DASocketErrorReceiver socketErrorReceiver = null;

	/**
	 * Socket error timer
	 */
	private DASocketErrorTimer socketErrorTimer = null;

	/**
	 * Socket ping timer
	 */
	private DASocketErrorTimer socketPingTimer = null;
	
	private DACustomButton titleBackButton;
	
	private DACustomButton titleInfoButton;

	/**
	 *  connection to the tcp socket service which hands over the binder object
	 */
	private ServiceConnection tcpFVHDconnect = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			binder = (DATCPFvhdBinder) service;
			// Registered before asking for diagnostics so the reply reaches this activity.
			binder.registerCallBack(DAVideoListActivity.this, ACTIVITY_ID);
			// get diagnostic info
			binder.getDiagnosticInfo();
			// The camera row goes in before any video, so it sits at position 0, which the click
			// listener treats as live stream.
			addCameraToAdapter();
			// The progress bar and response timer start only when videos are expected. With zero
			// videos no reply is awaited.
			if(totalVideosInFVHD != 0)
				startTimer();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			binder.deRegisterCallBack(ACTIVITY_ID);
			binder = null;
		}
	};

	private final Handler mHandler = new DiagnosticMsgHandler(this);
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView. The title bar buttons and
		// the progress bar are looked up only when it is granted.
		boolean featureSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.layout_video_list);

		cacheIndex = 0;
		bOnCreate = true;
		// utility class object
		utility = new DACameraUtility(this);
		fileCache = new DAFileCache(this);
		cameraState = utility.getCameraState();
		// The starting video count comes from the stored utility state, not from the camera.
		totalVideosInFVHD = utility.getTotalNoOfVideos();
		// component name of the activity, which uniquely identifies each activity
		ACTIVITY_ID = getComponentName().toString();

		if (featureSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.layout_titlebar);

			TextView tvTitlebar = (TextView) findViewById(R.id.WindowTitle)
					.findViewById(R.id.tv_titlebar_title);

			String cameraName = utility.getCameraName();
			if (cameraName != null)
				tvTitlebar.setText(cameraName);
			else
				tvTitlebar.setText(R.string.strVideoListTitle);
			
			titleInfoButton = (DACustomButton) findViewById(R.id.ib_titlebar_right_button);
			titleBackButton = (DACustomButton) findViewById(R.id.ib_titlebar_left_button);
			titleInfoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent cameraDetailsIntent = new Intent(
							getApplicationContext(),
							DACameraDetailsActivity.class);
					startActivity(cameraDetailsIntent);

				}
			});

			titleBackButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finishActivity();
				}
			});

			titleBackButton.setVisibility(View.VISIBLE);
			titleInfoButton.setVisibility(View.VISIBLE);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
		}

		// diagnostic information view
		rlDiagnosticInfo = findViewById(R.id.rlDiagnosticInfo);
		rlDiagnosticInfo.setVisibility(View.GONE);
		videoInfoBaseAdapter = new DAVideoInfoBaseAdapter(
				new ArrayList<HashMap<String, String>>(), this);
		setListAdapter(videoInfoBaseAdapter);
		videoInfoBaseAdapter.setCameraStatus(cameraState);
		listView = getListView();
		listView.setDivider(getResources()
				.getDrawable(R.drawable.list_item_divider_color));

		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the camera row. Every other position indexes the adapter's item
				// list directly, so rows must be added in display order.
				if (position == 0) {
					startLiveStream();
				} else {
					HashMap<String, String> videoInfoData = videoInfoBaseAdapter
							.getItemList().get(position);
					
					// Keys read here must match the keys written in handleVideoDetails. A missing
					// key yields a null extra.
					mRecordedVideoFileName = videoInfoData
							.get(DASharedPreference.KEY_VIDEO_NAME);
	
					Intent intent = new Intent(DAVideoListActivity.this,
							DAVideoDetailsActivity.class);

					intent.putExtra(DASharedPreference.KEY_VIDEO_NAME, mRecordedVideoFileName);
					
					String strVideoLengthDisplayFormat = videoInfoData
							.get(DASharedPreference.KEY_VIDEO_LENGTH_DISPLAY_FORMAT);
					String strVideoLengthSeconds = videoInfoData
							.get(DASharedPreference.KEY_VIDEO_LENGTH_SECONDS);
					
					intent.putExtra(DASharedPreference.KEY_VIDEO_LENGTH_SECONDS, strVideoLengthSeconds);
					intent.putExtra(DASharedPreference.KEY_VIDEO_LENGTH_DISPLAY_FORMAT, strVideoLengthDisplayFormat);
					intent.putExtra(DASharedPreference.KEY_VIDEO_INCIDENT_TYPE, videoInfoData.get(DASharedPreference.KEY_VIDEO_INCIDENT_TYPE));
					intent.putExtra(DASharedPreference.KEY_VIDEO_CREATION_TIME, videoInfoData.get(DASharedPreference.KEY_VIDEO_CREATION_TIME));
					intent.putExtra(DASharedPreference.KEY_THUMBNAIL_AVAILABLE, videoInfoData.get(DASharedPreference.KEY_THUMBNAIL_AVAILABLE));
					intent.putExtra(DASharedPreference.KEY_VIDEO_SIZE_IN_MB, videoInfoData.get(DASharedPreference.KEY_VIDEO_SIZE_IN_MB));

					startActivity(intent);
				}
			}
		});

		// Binding is asynchronous. binder stays null until onServiceConnected runs.
		if (binder == null) {
			// start the tcp socket service
			Intent intent = new Intent(this, DATCPSocketService.class);
			bindService(intent, tcpFVHDconnect, Context.BIND_AUTO_CREATE);
		}

		// register fvhd receiver to get notification about diagnostic info and camera status
		registerFVHDNotificationListener();
		
		hrShortForm = getResources().getString(R.string.strHrShortForm);
		minShortForm = getResources().getString(R.string.strMinShortForm);
		secShortForm = getResources().getString(R.string.strSecShortForm);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// reset the pause flag
		bPause = false;

		if (binder != null) {
			//register callback
			binder.registerCallBack(this, ACTIVITY_ID);
			// Returning here skips registerListeners, so no ping timer or socket error receiver
			// runs after this alert.
			if (binder.getSocketState() == DACameraSocketInterface.SOCKET_CLOSED) {
				showAlert(R.string.strTitleAlert, R.string.strDisconnectedText);
				return;
			}
			// re-get diagnostic information and camera state information
			binder.getDiagnosticInfo();

			setCameraState(utility.getCameraState());

			// Start the error check timer for response from camera 
			startTimer();
		}

		// register listeners
		registerListeners();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// bPause gates the socket error alert, the ping timer and the delayed refresh after a new
		// recording.
		bPause = true;
		// A ping sent before the pause must not count as unanswered after resume.
		pingDiag = false;
		// de-register the socket and notification call backs
		if (binder != null) {
			binder.deRegisterCallBack(ACTIVITY_ID);
		}

		unregisterListeners();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The socket is shut and the listeners removed before the thumbnail cache is cleared and
		// the notification receiver goes.
		finishActivity();
		if (fileCache != null) {
			// clear all the thumbnails in the video list download path
			fileCache.clear();
		}

		unRegisterFVHDNotificationListener();
		super.onDestroy();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norridor.fvhd.businesslayer.DASocketErrorReceiver.SocketErrorCallBack
	 * #socketError()
	 */
	@Override
	public void socketError() {
		// if activity is running then alert the user that camera is down
		if (!bPause)
			showAlert(R.string.strTitleAlert, R.string.strCameraNotConnect);

	}
	
	/**
	 * Show alert.
	 * 
	 * @param titleId title id
	 * @param popupMsgId the popup msg id
	 */
	public void showAlert(int titleId, int popupMsgId) {
		// Only one alert is kept on screen. Any button on it closes the activity.
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}

		customDialog = new DACustomDialog(this, new DADialogInterface() {
			@Override
			public void onButtonClicked(boolean value, String text) {
				finishActivity();
			}
		}, false, false, false, 0);
		customDialog.setTitle(titleId);
		customDialog.setMessage(popupMsgId);
		customDialog.show();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norridor.fvhd.businesslayer.DATCPFvhdBinder.
	 * SocketDataListenerCallBack
	 * #responseArrivedFromFVHD(com.norridor.fvhd.businesslayer
	 * .socket.DATCPMsgCoder)
	 */
	@Override
	public void responseArrivedFromFVHD(DATCPMsgCoder respObj) {
		// if socket is closed then return
		if (binder == null)
			return;

		// Responses chain the paging: each video list reply adds its rows and immediately asks for
		// the next chunk, until nextVideoIndex reaches totalVideosInFVHD.
		switch (respObj.getCommand()) {
		case DACameraSocketInterface.LIST_VIDEO: // video list
			stopTimer();
			handleVideoDetails(respObj);
			// fetch the videoList
			handlePartialVideoList();
			break;
		case DACameraSocketInterface.DIAGNOSTIC_INFO: // diagnostic status
			handleDiagnosticInfo(respObj);
			// A diagnostic reply that answers a ping must not start another video request, so
			// paging runs only when no ping is outstanding.
			if (!pingDiag) {
				handlePartialVideoList();
				// stop the timer and hide waiting dialog
				if (nextVideoIndex >= totalVideosInFVHD)
					stopTimer();
			}
			break;
		default:
			break;
		}
		// Any response clears pingDiag, so the ping timer treats any traffic from the camera as a
		// live connection, not only the ping reply.
		pingDiag = false;
	}

	@Override
	public void notificationReceivedFromFVHD() {
		// if socket is closed then return
		if (binder == null)
			return;

		final DATCPMsgCoder respObj = binder.getNotifierObject();
		if (respObj.getCommand() == DACameraSocketInterface.DIAGNOSTIC_INFO) {
			handleDiagnosticInfo(respObj);
		} else if (respObj.getCommand() == DACameraSocketInterface.START_RECORD) {
			// recording started
			setCameraState(DACameraSocketInterface.CAMERA_STATE_RECRODING);
		} else if (respObj.getCommand() == DACameraSocketInterface.STOP_RECORD) {
			// recording stopped, a new video is available
			Integer state = (Integer) respObj.getRecievedObj();

			setCameraState(state.intValue());
			// The count is raised locally instead of being re-read from the camera. Once the delay
			// runs out, paging fetches just the new entry at the old end index, e.g. 1 video from
			// index 14.
			totalVideosInFVHD++;
			if (!bPause) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// bPause is checked again because the user may have left during the 4000
						// ms wait.
						if (!bPause) {
							handlePartialVideoList();
						}
					}
				}, 4000);
			}
		}
	}

	/**
	 * Requests the next set of video details from the camera, or shows only
	 * the camera item when there are no videos.
	 */

	private void handlePartialVideoList() {
		// check for empty list
		if (totalVideosInFVHD != 0) {
			int videosToReceive = 0;
			if (nextVideoIndex == 0) {
				// Chunks are at most six. With 14 videos the requests are 6 from index 0, then 6
				// from 6, then 2 from 12, and at 14 nothing more is sent.
				videosToReceive = totalVideosInFVHD > MAX_SUPPORTED_VIDEOS_PER_SCREEN ? MAX_SUPPORTED_VIDEOS_PER_SCREEN
						: totalVideosInFVHD;
			} else if (nextVideoIndex >= totalVideosInFVHD) {
				return;
			} else {
				int diff = totalVideosInFVHD - nextVideoIndex;
				videosToReceive = diff > MAX_SUPPORTED_VIDEOS_PER_SCREEN ? MAX_SUPPORTED_VIDEOS_PER_SCREEN
						: diff;
			}

			// bOnCreate is cleared by the first paging request made after creation.
			if (bOnCreate == true)
				bOnCreate = false;

			if (videosToReceive != 0)
				binder.getVideoList(videosToReceive, nextVideoIndex, -1);

		} else {
			// With no videos the list holds only the camera row.
			addCameraToAdapter();
		}
	}

	/**
	 * Handle diagnostic info.
	 * 
	 * @param respObj
	 *            the resp obj
	 */
	public void handleDiagnosticInfo(DATCPMsgCoder respObj) {
		DADiagnosticInfo diagInfo = (DADiagnosticInfo) respObj.getRecievedObj();
		int reaminSec = diagInfo.getMemLeftInSeconds();
		int batteryState = diagInfo.getBatteryState();

		// check battery status
		if (batteryState != -1) {
			// check outer battery status has reached 3 (very low)
			if (batteryState == DACameraSocketInterface.BATTERY_STATE_EMPTY) {
				showOverlayDiagnosticMsg(getResources().getString(
						R.string.strBatteryVeryLow));
			}
		}
		// check whether remaining memory is less than 30min
		if (reaminSec != -1) {
			reaminSec = DATimeDateFormatter
					.convertSecondsToMinutes(reaminSec);
			// The remaining value has been converted to minutes at this point, so the
			// threshold is 30 minutes.
			if (reaminSec <= 30) {
				showOverlayDiagnosticMsg(DAVideoActivity.OVERLAY_DIAGNOSTIC_MSG_TIMEOUT,
						getResources().getString(R.string.strMemoryLow));
			}
		}
		setCameraState(diagInfo.getCameraState());
	}

	/**
	 * Handle video details of all videos. Fetches video details and update the
	 * UI accordingly
	 * 
	 * @param respObj
	 *            the resp obj
	 */
	private void handleVideoDetails(DATCPMsgCoder respObj) {

		// parse the video list
		DAVideoList videoListObj = (DAVideoList) respObj.getRecievedObj();

		if (videoListObj != null) {
			// Advances by the count the camera reports, not by the rows added, so entries skipped
			// for a missing name still move the index forward.
			nextVideoIndex += videoListObj.getNumOfVideos();

			int numberOfVideos = videoListObj.getVideoList().size();

			addCameraToAdapter();

			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences(
							DASharedPreference.CAMERA_PREF_NAME,
							Context.MODE_PRIVATE);
			
			String currentDateString;
			SimpleDateFormat sdf;
			int timeFormat = pref.getInt(DASharedPreference.KEY_FVHD_TIME_FORMAT, 0);
			// A value of 1 enables daylight saving. Any other value disables it.
			int bDST = pref.getInt(DASharedPreference.KEY_FVHD_DST_ENABLED, 0);
			int tzOffset = pref.getInt(DASharedPreference.KEY_FVHD_TIME_ZONE_OFFSET, 0);
			// 0 means 24 hour clock
			if (timeFormat == DACameraSocketInterface.TWENTY_FOUR_HOUR_FOMRAT) {
				sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
				DATimeDateFormatter.setUTCTimeZoneFromOffset(sdf, tzOffset,
						bDST == DACameraSocketInterface.DST_ENABLE ? true : false);
			} else {
				sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
				DATimeDateFormatter.setUTCTimeZoneFromOffset(sdf, tzOffset,
						bDST == DACameraSocketInterface.DST_ENABLE ? true : false);
			}
			// Both current-time strings use the camera's time zone and clock format.
			// compareAndFormatDateTime compares them with each video's date and time.
			currentDateString = sdf.format(new Date());

			Calendar now = Calendar.getInstance();
			String currentTimeString = sdf.format(now.getTime());

			for (int i = 0; i < numberOfVideos; i++) {
				DAVideoDetails videoDetails = videoListObj.getVideoList().get(i);
				HashMap<String, String> videoDetailsMap = new HashMap<String, String>();
				String videoDateString = videoDetails.getDate();
				String videoTimeString = videoDetails.getTime();
				String videoDurationString = videoDetails.getDuration();

				// Videos without a name are dropped entirely: no row and no cache index.
				if (videoDetails.getVideoName() == null)
					continue;
				
				// get video creation time
				if (videoTimeString != null && videoDateString != null)
					videoDetailsMap
							.put(DASharedPreference.KEY_VIDEO_CREATION_TIME,
									DATimeDateFormatter
											.compareAndFormatDateTime(this,
													videoDateString,
													videoTimeString,
													currentDateString,
													currentTimeString));
				else
					videoDetailsMap.put(DASharedPreference.KEY_VIDEO_CREATION_TIME, "00:00");

				// get video length in seconds
				if (videoDurationString != null) {
					durationInSec = DATimeDateFormatter
							.formatVideoDurationToSeconds(videoDurationString);
					videoDetailsMap.put(DASharedPreference.KEY_VIDEO_LENGTH_SECONDS,
							String.valueOf(durationInSec));
					videoDetailsMap
							.put(DASharedPreference.KEY_VIDEO_LENGTH_DISPLAY_FORMAT,
									DATimeDateFormatter
											.formatVideoDurationTime(
													videoDurationString,
													hrShortForm,
													minShortForm,
													secShortForm));
				} else {
					// With no duration, both fields get the placeholder "00:00", including the
					// seconds field.
					videoDetailsMap.put(DASharedPreference.KEY_VIDEO_LENGTH_SECONDS, "00:00");
					videoDetailsMap.put(DASharedPreference.KEY_VIDEO_LENGTH_DISPLAY_FORMAT, "00:00");
				}

				// incident type
				videoDetailsMap.put(DASharedPreference.KEY_VIDEO_INCIDENT_TYPE,
						videoDetails.getEventName());

				//video name
				videoDetailsMap.put(DASharedPreference.KEY_VIDEO_NAME, videoDetails.getVideoName());

				// get video size
				String videoSize = getStringForSize(videoDetails.getSize());
				videoDetailsMap.put(DASharedPreference.KEY_VIDEO_SIZE_IN_MB, videoSize);
				boolean bNoThumbnail = false;
				// get the video thumbnail
				DAThumbnail thumbNail = videoDetails.getThumbNail();
				if (thumbNail != null) {
					Bitmap bitmap = thumbNail.getBitmap();
					if (bitmap != null) {
						// save the thumbnail to the cache
						fileCache.saveBitmapToCache(bitmap, cacheIndex++);
					} else {
						bNoThumbnail = true;
					}
				} else {
					bNoThumbnail = true;
				}

				if (bNoThumbnail) {
					Bitmap defaultTb = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.ic_thumbnail);
					fileCache.saveBitmapToCache(defaultTb, cacheIndex++);
					videoDetailsMap.put(DASharedPreference.KEY_THUMBNAIL_AVAILABLE, Boolean.toString(false));
				} else {
					videoDetailsMap.put(DASharedPreference.KEY_THUMBNAIL_AVAILABLE, Boolean.toString(true));
				}
				addVideoToVideoInfoAdapter(videoDetailsMap);

			}
		}
	}

	private String getStringForSize(float size) {
		String strSize;

		// For size 12.5 this yields " | 12.5 " followed by the localized MB text.
		strSize = " | " + size + " "
				+ getResources().getString(R.string.strMBInSize);

		return strSize;
	}

	private void addCameraToAdapter() {
		HashMap<String, String> videoDetailsDummyItem = new HashMap<String, String>();

		videoDetailsDummyItem.put(DASharedPreference.KEY_VIDEO_NAME,
				getResources().getString(R.string.strVideoItemName));
		videoDetailsDummyItem.put(DASharedPreference.KEY_VIDEO_LENGTH_SECONDS, getResources()
				.getString(R.string.strVideoItemLengthTime));
		videoDetailsDummyItem.put(DASharedPreference.KEY_VIDEO_INCIDENT_TYPE, getResources()
				.getString(R.string.strVideoIncidentText));
		addVideoToVideoInfoAdapter(videoDetailsDummyItem);
	}

	/**
	 * sets livestreaming to true for video player to use
	 */
	private void startLiveStream() {
		Intent intent = new Intent(this, DAVideoActivity.class);
		intent.putExtra(DASharedPreference.KEY_LIVE_STREAMING_MODE, true);
		startActivity(intent);
	}

	/**
	 * Adds video item to listview on the UI thread
	 * 
	 * @param item
	 *            the item
	 */
	void addVideoToVideoInfoAdapter(final HashMap<String, String> item) {

		runOnUiThread(new Runnable() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				// The adapter decides whether the item is taken, and the list is redrawn only when
				// it reports a change.
				if (videoInfoBaseAdapter.setItem(item)) {
					videoInfoBaseAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Sets the camera state in the adapter and the utility
	 * 
	 * @param cameraState
	 *            the new camera state
	 */
	private void setCameraState(int cameraState) {

		videoInfoBaseAdapter.setCameraStatus(cameraState);

		videoInfoBaseAdapter.notifyDataSetChanged();
		utility.setCameraState(cameraState);
	}

	int getCameraStatus() {
		return videoInfoBaseAdapter.getCameraStatus();
	}
	
	/** 
	 * processes and display diagnostic message overlay to the user
	 * 
	 * @param strDiagnosticMsg the str diagnostic msg
	 */
	private void showOverlayDiagnosticMsg(String strDiagnosticMsg) {
		showOverlayDiagnosticMsg(DAVideoActivity.OVERLAY_DIAGNOSTIC_MSG_TIMEOUT, strDiagnosticMsg);
	}

	/**
	 * Show overlay diagnostic msg.
	 * 
	 * @param timeout the timeout
	 * @param strDiagnosticMsg the str diagnostic msg
	 */
	private void showOverlayDiagnosticMsg(int timeout, String strDiagnosticMsg) {
		// While an overlay is visible, new messages are ignored rather than replacing the text.
		if (rlDiagnosticInfo.getVisibility() == View.GONE) {
			TextView tvDiagnosticMsg = (TextView) rlDiagnosticInfo
					.findViewById(R.id.tvDiagnosticInfo);
			tvDiagnosticMsg.setText(strDiagnosticMsg);
			rlDiagnosticInfo.setVisibility(View.VISIBLE);
			// message 5 fades out the diagnostic message
			Message msg = mHandler.obtainMessage(DAVideoActivity.FADE_OUT_OVERLAY_DIAGNOSTIC_MSG);
			if (timeout != 0) {
				mHandler.removeMessages(DAVideoActivity.FADE_OUT_OVERLAY_DIAGNOSTIC_MSG);
				mHandler.sendMessageDelayed(msg, timeout);
			}
		}
	}
	
	/**
	 * fades out the diagnostic messages
	 */
	private void fadeOutDiagnosticMsg() {
		if (rlDiagnosticInfo != null) {
			int visibility = rlDiagnosticInfo.getVisibility();
			if (visibility == View.VISIBLE) {
				rlDiagnosticInfo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Register fvhd notification listener to get notification about diagnostic
	 * information and camera status
	 */
	private void registerFVHDNotificationListener() {
		IntentFilter filter = new IntentFilter(
				DACameraSocketInterface.NOTIFICATION_FROM_FVHD);
		// Only broadcasts with exactly this action and the default category reach the receiver.
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		// register receiver for notification about diagnostic information and
		// camera status
		fvhdNotificationReceiver = new DANotificationReceiver();
		this.registerReceiver(fvhdNotificationReceiver, filter);
		fvhdNotificationReceiver.registerCallBack(ACTIVITY_ID, this);
	}

	/**
	 * Register listeners to get socket error and start the ping timer
	 */
	private void registerListeners() {
		IntentFilter filter;
		// register socket receiver
		filter = new IntentFilter(
				DACameraSocketInterface.SOCKET_WRITE_FAILED);
		// Only broadcasts with exactly this action and the default category reach the receiver.
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		socketErrorReceiver = new DASocketErrorReceiver();
		this.registerReceiver(socketErrorReceiver, filter);
		socketErrorReceiver.registerCallBack(ACTIVITY_ID, this);

		// start ping timer to check the camera connection periodically
		socketPingTimer = new DASocketErrorTimer();
		socketPingTimer.registerCallBack(new DASocketErrorTimer.TimerExpiredCB() {

			@Override
			public void timerExpired() {
				// Two-strike check: one expiry sends a ping and sets pingDiag. If the next expiry
				// still finds pingDiag set, no response arrived in between and the camera is
				// reported lost.
				if (!bPause) {
					if (pingDiag) {
						// cancel the timer, ping is not responding
						socketPingTimer.cancel();
						socketPingTimer = null;
						showAlert(R.string.strTitleAlert,
								R.string.strCameraNotConnect);
					} else if (binder != null) {
						binder.ping();
						pingDiag = true;
					}
				}
			}
		});

		// longer interval while recording (state 1) or auto recording (state 2)
		int timeout = (utility.getCameraState() == DACameraSocketInterface.CAMERA_STATE_RECRODING
				|| utility.getCameraState() == DACameraSocketInterface.CAMERA_STATE_PRE_EVENT) ? 50000
				: DACameraSocketInterface.PING_TIME_OUT;
		socketPingTimer.startTimer(timeout, timeout);
	}

	/**
	 * Unregister listeners.
	 */
	private void unregisterListeners() {
		// socket receiver
		if (socketErrorReceiver != null) {
			socketErrorReceiver.unregisterCallBack(ACTIVITY_ID);
			// The callback is removed before the receiver is unregistered, so no callback reaches
			// a detached receiver.
			this.unregisterReceiver(socketErrorReceiver);
			socketErrorReceiver = null;
		}

		// timer
		if (socketPingTimer != null) {
			socketPingTimer.cancel();
			socketPingTimer = null;
		}
	}

	/**
	 * Unregister fvhd notification listener.
	 */
	private void unRegisterFVHDNotificationListener() {
		// unregister fvhd notification receiver
		if (fvhdNotificationReceiver != null) {
			fvhdNotificationReceiver.unregisterCallBack(ACTIVITY_ID);
			this.unregisterReceiver(fvhdNotificationReceiver);
			fvhdNotificationReceiver = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back closes the socket first. Unbinding happens later through onDestroy.
		if(binder!=null){
			binder.disconnectFromSocket();
		}
		super.onBackPressed();		
	}
	
	/**
	 * Finish activity.
	 */
	private void finishActivity() {
		// binder is nulled here, so later calls from onDestroy or a dialog skip disconnect and
		// unbind.
		if (binder != null) {
			binder.disconnectFromSocket();
			unbindService(tcpFVHDconnect);
			binder = null;
		}
		// unregister listeners
		unregisterListeners();

		// finish the activity if it is not finished already
		if (!isFinishing()) {
			finish();
		}
	}

	private void disableAllViews() {
		listView.setEnabled(false);
		titleInfoButton.setEnabled(false);
	}

	private void enableAllViews() {
		listView.setEnabled(true);
		titleInfoButton.setEnabled(true);
	}

	/**
	 * Start timer.
	 */

	private void startTimer() {

		socketErrorTimer = new DASocketErrorTimer();

		progressBar.setVisibility(View.VISIBLE);
		progressBar.setKeepScreenOn(true);
		progressBar.setClickable(false);

		socketErrorTimer.registerCallBack(new DASocketErrorTimer.TimerExpiredCB() {
			@Override
			public void timerExpired() {
				// timer has expired, show a no response dialog to user and
				// finish the activity
				if (progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
					socketErrorTimer = null;
					showAlert(R.string.strTitleAlert, R.string.strNoResponse);
				}
			}
		});
		// extra time while recording (state 1) or auto recording (state 2)
		int timeout = (utility.getCameraState() == DACameraSocketInterface.CAMERA_STATE_RECRODING
				|| utility.getCameraState() == DACameraSocketInterface.CAMERA_STATE_PRE_EVENT) ? SOCKET_RESPONSE_TIME_OUT
				+ 20000
				: SOCKET_RESPONSE_TIME_OUT;
		socketErrorTimer.startTimer(timeout, 0L);
	}

	/**
	 * Stop timer.
	 */
	private void stopTimer() {
		if (socketErrorTimer != null) {
			socketErrorTimer.stopTimer();
			socketErrorTimer = null;
		}
		if (progressBar.isShown()) {
			progressBar.setVisibility(View.GONE);
		}
		// Views are re-enabled only while the activity is in the foreground.
		if (!bPause)
			enableAllViews();

	}
	/**
	 * This class receives broadcasts for the overlay of diagnostic messages
	 * 
	 */
	public class DiagnosticMsgBroadcastReceiver extends BroadcastReceiver {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context ctx, Intent intent) {
			Bundle extras = intent.getExtras();
			// Broadcasts without extras are ignored.
			if (extras != null) {
				String strDiagnosticMsg = extras
						.getString(DAVideoActivity.KEY_DIAGNOSTIC_MSG);
				showOverlayDiagnosticMsg(strDiagnosticMsg);
			}
		}
	}

	/**
	 * Static and held through a weak reference, so a pending delayed fade message does not keep
	 * the activity alive. Messages that arrive after it is gone are dropped.
	 */
	private static class DiagnosticMsgHandler extends
			DAWeakReferenceHandler<DAVideoListActivity> {
		public DiagnosticMsgHandler(DAVideoListActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DAVideoListActivity activity = getActivity();
			if (activity != null) {
				switch (msg.what) {
				case DAVideoActivity.FADE_OUT_OVERLAY_DIAGNOSTIC_MSG: // fade out diagnostic message
					activity.fadeOutDiagnosticMsg();
					break;
				default:
					break;
				}
			}
		}
	}
}
