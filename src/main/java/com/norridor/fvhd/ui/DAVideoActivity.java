/*
 * Plays a camera's RTSP stream with libvlc, either the live feed or one recorded file, and
 * overlays playback controls, marks and notes, recording controls, a battery icon and a low-memory
 * warning. onCreate builds the stream URL from the stored camera IP and binds the TCP socket
 * service. Once the service connects, the activity registers as its callback and asks for
 * diagnostic info. The DIAGNOSTIC_INFO response triggers a live or recorded stream request, that
 * stream response creates the player, and for recorded video the mark list is requested next and
 * fed to the adapter and seek bar. A timeout timer behind a progress bar covers the wait until
 * libvlc reports Playing; one weak-reference handler receives libvlc events and another runs
 * overlay fades, progress ticks and surface resizing. onPause and onResume pair every
 * registration, and the pause position saved to shared preferences lets a recorded stream resume
 * where it stopped.
 */
package com.norridor.fvhd.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DADiagnosticInfo;
import com.norridor.fvhd.businesslayer.DALocationTracker;
import com.norridor.fvhd.businesslayer.DAMarkInfo;
import com.norridor.fvhd.businesslayer.DAMarkInfoList;
import com.norridor.fvhd.businesslayer.DANotificationReceiver;
import com.norridor.fvhd.businesslayer.DASharedPreference;
import com.norridor.fvhd.businesslayer.DASocketErrorTimer;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.businesslayer.socket.DATCPFvhdBinder;
import com.norridor.fvhd.businesslayer.socket.DATCPMsgCoder;
import com.norridor.fvhd.businesslayer.socket.DATCPSocketService;
import com.norridor.fvhd.utils.DACameraUtility;
import com.norridor.fvhd.utils.DACustomButton;
import com.norridor.fvhd.utils.DACustomDialog;
import com.norridor.fvhd.utils.DACustomSeekBar;
import com.norridor.fvhd.utils.DADialogInterface;
import com.norridor.fvhd.utils.DANoteCustomDialog;
import com.norridor.fvhd.utils.DANoteDialogInterface;
import com.norridor.fvhd.utils.DANotesListCustomDialog;
import com.norridor.fvhd.utils.DATimeDateFormatter;
import com.norridor.fvhd.utils.DAWeakReferenceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.vlc.Util;

/**
 * This activity is used for both Live Streaming as well for Recorded Video playback.
 * This activity also handles all operation related to live streaming and recorded video files.
 * 
 *         DAVideoActivity This activity is used to play a video. It should also be used to start streaming.
 */


public class DAVideoActivity extends Activity implements
DATCPFvhdBinder.SocketDataListenerCallBack, DANotificationReceiver.FvhdNotificationCallBack,IVideoPlayer, SurfaceHolder.Callback
{
	public static final String TAG = "FVHDStreamPlayer/VideoActivity";
	/**
	 * Component name string used as the key when registering and unregistering with both the
	 * notification receiver and the binder, so every register and deregister call must pass this
	 * same value.
	 */
	private String ACTIVITY_ID;

	/**
	 * RTSP port and path of the live stream, and RTSP port of the recorded video streams.
	 */
	public static final String FIRST_VU_HD_RTSP_LIVE_STREAM_URL = "8554/FirstVuHD";
	/**
	 * Port for recorded files; the file name follows a "/" after it in the URL built by onCreate.
	 */
	public static final int RTSP_RECORDED_VIDEO_STREAM_PORT = 7664;

	private static final int OVERLAY_TIMEOUT = 10000;
	private static final int OVERLAY_NOTE_TIMEOUT = 10000;
	/**
	 * 3,600,000 ms is one hour, used while the seek bar is being dragged so the overlay does not
	 * fade mid-drag.
	 */
	private static final int OVERLAY_INFINITE = 3600000;
	/**
	 * Message codes (msg.what) handled by VideoHandler: FADE_OUT 1, SHOW_PROGRESS 2,
	 * FADE_OUT_OVERLAY_NOTE 4, FADE_OUT_OVERLAY_DIAGNOSTIC_MSG 5, plus VIDEO_SIZE_CHANGED -1
	 * below.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int FADE_OUT_OVERLAY_NOTE = 4;

	//diagnostics related messages
	//TIMER_ALERT Alert No : 1
	public static final int FADE_OUT_OVERLAY_DIAGNOSTIC_MSG = 5;
	public static final int OVERLAY_DIAGNOSTIC_MSG_TIMEOUT = 6000;
	public static final String KEY_DIAGNOSTIC_MSG="diagnostic_msg";
	
	
	/**
	 * Alert type values for showAlert, a separate set from the message codes even where numbers
	 * coincide; any nonzero alertType makes onBackPressed call finish directly.
	 */
	private static final int PLAY_ERROR_ALERT = 2;
	private static final int PLAY_END_ALERT = 3;
	

	/**
	 * Base wait in ms for the stream to start playing; startTimer adds 10,000 ms, giving 50,000
	 * ms, when the camera is recording or in pre-event state.
	 */
	private static final int SOCKET_RESPONSE_TIME_OUT = 40000;
	private DASocketErrorTimer socketErrorTimer;
	private static final int TOUCH_NONE = 0;

	/**
	 * Posted by setSurfaceSize with width in arg1 and height in arg2; VideoHandler passes them to
	 * setSize.
	 */
	private static final int VIDEO_SIZE_CHANGED = -1;
	/**
	 * Latest holder from the surface callbacks, null after surfaceDestroyed; createPlayer finishes
	 * the activity if it is still null when the player is built.
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * The SurfaceView's own holder, fixed in onCreate; setSize compares its surface with
	 * surfaceHolder's before fixing the buffer size.
	 */
	private SurfaceHolder surfaceViewHolder;
	private SurfaceView surfaceView;
	private LibVLC mLibVLC;

	private String mFilePath;
	/**
	 * mShowing tracks overlay visibility; mDragging is true while the seek bar is touched and
	 * stops progress ticks; mCanSeek stays false until the first PositionChanged event and again
	 * while mark mode is open.
	 */
	private boolean mShowing;
	private boolean mDragging;
	private boolean mCanSeek;

	private View mContentView;

	private boolean isLiveStreamingMode;
	/**
	 * Zero until showAlert stores the type of the alert it raised.
	 */
	private int alertType = 0;

	private DANotificationReceiver fvhdNotificationReceiver;

	/**
	 * Geotagging toggle flipped by geoTagClicked; onPause removes location updates only while it
	 * is true.
	 */
	private boolean bGpsUpdate = false;

	private boolean mIsMarksNotePollingRequired = false; // Represents whether
															// vlc auto polling
															// is required for
															// populating Marks
															// and Notes
	private boolean mIsNoteBlank = false;
	/**
	 * While true, the back key only leaves mark mode instead of leaving the activity.
	 */
	private boolean mIsMarkMode = false;

	/** Seekbar **/
	private DACustomSeekBar mSeekbar;
	private TextView mTime;
	private TextView mLength;

	/** Buttons **/
	private DACustomButton mPlayPause, mBackward, mForward;

	private Button mButtonMarkModeNext;

	private Button mButtonShrink;
	private Button mButtonCloseMarkMode;
	private ImageView mImageBattery;
	private Button mButtonMarksNotesList;
	private Button mButtonMarkMode;

	/** Overlays **/
	private View mOverlayProgress;
	private View mOverlayHeader;
	private View mOverlayPlayerButtons;

	private int mTouchAction;
	private TextView mTextViewHeaderOverlayTitleTime;
	private TextView mWatermarkTextView;

	/** Marks and Notes functionality **/
	private DAMarksNotesBaseAdapter marksNotesBaseAdapter = null;
	private String strCameraIPAddress;

	/**
	 * bPause is set by onPause and by vlcPause; bActivityPause only while the activity itself is
	 * paused, which suppresses alerts and the pause overlay; bMediaEnd makes taps ignored after
	 * the end; bSeek marks the Playing event that follows a seek.
	 */
	private boolean bRecording = false;
	private boolean bPause  = false;
	private boolean bActivityPause = false;
	private boolean bMediaEnd = false;
	private boolean bSeek = false;

	private ProgressBar progressBar = null;

	private String strRecordedVideoStreamFileName;
	/**
	 * Last position shown on the seek bar, in ms; mark mode's next button stamps a new mark with
	 * it, divided down to seconds.
	 */
	private long progressTimeInMillis = 0;

	private LocationManager locManager = null;

	private Button mButtonVideoRecord;
	private Button mButtonVideoStop;
	private Button mButtonLocation;

	/** Dialog for Note and Description **/
	private Button mButtonMoreNote;
	private TextView mNoteTitle;
	private TextView mNoteDescription;
	private TextView mNoteOverlayTime;
	private View mOverlayNote;

	/**
	 * Starts from the intent extra and is overwritten with libvlc's reported length once that is
	 * positive.
	 */
	private int mVideoLengthSeconds = 0;
	private int mVideoHeight;
	private int mVideoWidth;
	/**
	 * Adapter index of the note currently shown in the note overlay; the more-note button opens
	 * that mark.
	 */
	private int mVisibleNoteIndex = 0;
	private DATCPFvhdBinder binder = null;
	private String strVideoLengthSeconds;
	private DALocationTracker gpsAsyncTask = null;
	/**
	 * Built with this activity at field initialisation; supplies the stored camera IP and keeps
	 * the shared camera state that several handlers update.
	 */
	private DACameraUtility utility = new DACameraUtility(this);
	private int cameraState;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        ACTIVITY_ID=this.getComponentName().toString();
        
        // A saved bundle wins over the intent; with no bundle and no extras at all the activity
        // defaults to live streaming with no file name.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
            	isLiveStreamingMode = true; 
            	strVideoLengthSeconds = null; 
            	strRecordedVideoStreamFileName = null; 
            } else {
            	strRecordedVideoStreamFileName = extras.getString(DASharedPreference.KEY_VIDEO_NAME); 
            	isLiveStreamingMode = extras.getBoolean(DASharedPreference.KEY_LIVE_STREAMING_MODE);
            	strVideoLengthSeconds = extras.getString(DASharedPreference.KEY_VIDEO_LENGTH_SECONDS);
            	// The extra must hold a decimal integer, as Integer.valueOf requires.
            	if (strVideoLengthSeconds !=null)
            		mVideoLengthSeconds = Integer.valueOf(strVideoLengthSeconds);
            }
        } else {
        	strRecordedVideoStreamFileName = savedInstanceState.getString(DASharedPreference.KEY_VIDEO_NAME);
        	isLiveStreamingMode = savedInstanceState.getBoolean(DASharedPreference.KEY_LIVE_STREAMING_MODE);
        	strVideoLengthSeconds = savedInstanceState.getString(DASharedPreference.KEY_VIDEO_LENGTH_SECONDS);
        	if (strVideoLengthSeconds !=null)
        		mVideoLengthSeconds = Integer.valueOf(strVideoLengthSeconds);
        }


		setContentView(R.layout.layout_video_screen);
		cameraState = utility.getCameraState();
		strCameraIPAddress = utility.getCameraIp();
		
		if(isLiveStreamingMode){
			mFilePath = "rtsp://"+strCameraIPAddress +":"+FIRST_VU_HD_RTSP_LIVE_STREAM_URL;
		}
		else{
			mFilePath = "rtsp://"+strCameraIPAddress +":"+ RTSP_RECORDED_VIDEO_STREAM_PORT+"/"+strRecordedVideoStreamFileName;
		}

		// Initialize all the views
		initViews();
		// initViews must run first because these calls attach listeners to the views it looks up;
		// initViewsForStreaming also relies on cameraState read above.
		initViewsForStreaming();
		moreNoteHandler();
		shrinkButtonHandler();
		closeMarkModeHandler();
		markModeHandler();
		listMarkModeHandler();
		markModeNextHandler();
		startRecordHandler();
		stopRecordHandler();

		mForward.setOnClickListener(mForwardListener);

		surfaceViewHolder = surfaceView.getHolder();
		// surfaceHolder stays null until surfaceCreated fires, and createPlayer depends on it
		// being set by the time the stream response arrives.
		surfaceViewHolder.addCallback(this);
		rlDiagnosticInfo=findViewById(R.id.rlDiagnosticInfo);
		rlDiagnosticInfo.setVisibility(View.GONE);
		// Binding is asynchronous; onServiceConnected stores the binder and asks for diagnostic
		// info, which starts the stream request chain in responseArrivedFromFVHD.
		if(binder == null)
		{
			Intent serviceIntent = new Intent(this, DATCPSocketService.class);
			bindService(serviceIntent, tcpFVHDconnect,Context.BIND_AUTO_CREATE);			
		}
		
		// Shows the progress bar, disables the controls and arms the no-response timeout, which
		// the first libvlc Playing event cancels through stopTimer.
		startTimer();
	}

	
	@Override
	protected void onResume() {
		bActivityPause=false;
		// A new receiver is registered on every resume and unregistered in onPause, so
		// registrations never pile up across pause and resume cycles.
		IntentFilter filter=new IntentFilter(DACameraSocketInterface.NOTIFICATION_FROM_FVHD);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		fvhdNotificationReceiver=new DANotificationReceiver();
		registerReceiver(fvhdNotificationReceiver, filter);
		fvhdNotificationReceiver.registerCallBack(ACTIVITY_ID,this);
		
		// Taken after onPause or a user pause; after 500 ms a fresh wait timer starts unless
		// another pause came in between, covering the stream that is re-requested below.
		if(bPause){
			bPause=false;
			// A timeout of 0 shows the recorded-video overlay without queuing a fade-out.
			if(!isLiveStreamingMode)
				showOverlay(0);
			
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {					
				@Override
				public void run() {					
					if(!bPause)
						startTimer();	
				}
			}, 500); 
		}
		
		// onPause deregistered the callback, so it is registered again; the diagnostic request
		// also re-requests the stream. On the first resume the binder is usually still null and
		// onServiceConnected does both instead.
		if(binder != null)
		{
			binder.registerCallBack(this, ACTIVITY_ID);	
			binder.getDiagnosticInfo();
		}
		
		// Restores the location updates that onPause removed; the tracker exists only while
		// geotagging is on.
		if(gpsAsyncTask != null && locManager != null){
				if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
				{
	                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, DALocationTracker.MIN_TIME_ELAPSE_BW_UPDATES, DALocationTracker.MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsAsyncTask);
				}
				
				if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) 
				{
	                locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, DALocationTracker.MIN_TIME_ELAPSE_BW_UPDATES, DALocationTracker.MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsAsyncTask);
				}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		bPause = true;
		bActivityPause = true;
		// The camera is told to stop streaming only when the activity is really closing, not on a
		// plain pause.
		if(this.isFinishing() && binder != null){
			if(isLiveStreamingMode){
				binder.stopStream();
			}
			else{
				binder.stopRecordedStream();
			}
		}
		// Non-null after the first onResume; the callback is removed before the receiver itself.
		if(fvhdNotificationReceiver !=null){
			fvhdNotificationReceiver.unregisterCallBack(ACTIVITY_ID);
			unregisterReceiver(fvhdNotificationReceiver);
		}
		
		// With geotagging on, the updates stop while paused; onResume asks for them again through
		// the same tracker, whose task onDestroy stops.
		if(gpsAsyncTask != null && locManager != null && bGpsUpdate){
			locManager.removeUpdates(gpsAsyncTask);
		}
		
		// Saves the position in whole seconds: getTime 83,600 ms becomes 83.6 and rounds to 84.
		// The player is stopped, so resuming goes through RECORDED_VIDEO_STREAM, which reads this
		// value back.
		if (mLibVLC != null && mLibVLC.isPlaying())
        {
			float tempTime =  Math.round(mLibVLC.getTime()/1000.0);
            mLibVLC.stop();
            
            SharedPreferences pref = getApplicationContext().getSharedPreferences(DASharedPreference.VIDEO_PLAY_PAUSE_TIME_PREF, 0); // 0 - for private mode
        	SharedPreferences.Editor editor = pref.edit();
        	editor.putFloat(DASharedPreference.KEY_VIDEO_PAUSE_TIME, tempTime);
        	editor.commit();
        }
		
		surfaceView.setKeepScreenOn(false);
		// Mark drawing is turned back on by addMarksNotesToMarksNotesAdapter when the mark list
		// arrives again.
		mSeekbar.enableMarkDraw(false);
		if (binder != null)
			binder.deRegisterCallBack(ACTIVITY_ID);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bound in onCreate, connected or not
		unbindService(tcpFVHDconnect);
		if(gpsAsyncTask != null)
			gpsAsyncTask.stopRunning();
		
		// releasePlayer does nothing when the player is already gone, so this is harmless after an
		// error or end of media.
		releasePlayer();
	}


	@Override
	public void onBackPressed() {
		// In mark mode the back key only restores the normal controls and resumes playback.
		if (mIsMarkMode) {
			closeMarkMode();
		} else {
			if (bRecording) {
				bRecording = false;
			}
			if(binder != null){
				if(isLiveStreamingMode){
					binder.stopStream();
				}
				else{
					binder.stopRecordedStream();
				}
			}

			// A nonzero alertType means an alert was raised, and the activity finishes directly
			// rather than through the default back handling.
			if (alertType == 0)
				super.onBackPressed();
			else
				finish();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the surface layout from the stored video size for the new orientation.
		setSize(mVideoWidth, mVideoHeight);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		surfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// Attaches the new surface when a player already exists; createPlayer attaches it when the
		// player is built after this.
		surfaceHolder = holder;
		if (mLibVLC != null)
			mLibVLC.attachSurface(surfaceHolder.getSurface(), this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// createPlayer checks this field and finishes with a toast when no surface is present.
		surfaceHolder = null;
	}

	private void setSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		// A product of 1 or less covers an unknown or zero size; without both holders there is no
		// surface to size yet.
		if (mVideoWidth * mVideoHeight <= 1 || surfaceHolder == null
				|| surfaceViewHolder == null)
			return;
		int w = getWindow().getDecorView().getWidth();
		int h = getWindow().getDecorView().getHeight();

		final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Swaps the decor dimensions when they do not yet match the current orientation, so w is
		// always the width for that orientation.
		if ((w > h && isPortrait) || (w < h && !isPortrait)) {
			int i = w;
			w = h;
			h = i;
		}
		// Fits the video inside the screen keeping its aspect ratio: a 1280x720 video (1.78) on a
		// 1920x1200 screen (1.6) gives h = 1920 / 1.78 = 1080, so the surface becomes 1920x1080.
		float videoAR = (float) mVideoWidth / (float) mVideoHeight;
		float screenAR = (float) w / (float) h;
		if (screenAR < videoAR)
			h = (int) (w / videoAR);
		else
			w = (int) (h * videoAR);
		// When both holders share one surface, the buffer is fixed at the video size in 32-bit
		// RGBA, alongside the RV32 chroma requested in createPlayer.
		if (surfaceHolder.getSurface() == surfaceViewHolder.getSurface()) {
			surfaceHolder.setFormat(PixelFormat.RGBA_8888);
			surfaceViewHolder.setFixedSize(mVideoWidth, mVideoHeight);
		}
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = w;
		lp.height = h;
		surfaceView.setLayoutParams(lp);
		surfaceView.invalidate();
	}

	/**
	 * Handle libvlc asynchronous events
	 */
	private final Handler mEventHandler = new VideoEventHandler(this);

	/**
	 * Added to libvlc's EventHandler in createPlayer and removed in releasePlayer; it reads the
	 * event code from the message bundle key "event", not msg.what.
	 */
	private static class VideoEventHandler extends DAWeakReferenceHandler<DAVideoActivity> {
		public VideoEventHandler(DAVideoActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			DAVideoActivity activity = getActivity();
			if (activity == null) // WeakReference could be GC'ed early
				return;
			
			switch (msg.getData().getInt("event")) {
			// The first Playing event after a stream request stops the wait timer and enables the
			// controls; the Playing event after a seek only clears bSeek.
			case EventHandler.MediaPlayerPlaying:
				if(!activity.bSeek){
					activity.stopTimer();
				}
				
				activity.bSeek=false;								

				break;
			case EventHandler.MediaPlayerPaused:
				break;
			case EventHandler.MediaPlayerStopped:
				Log.i(TAG, "MediaPlayerStopped");
				break;
			// Releases the player and raises alert type 1; the alert's button stops the stream and
			// finishes the activity.
			case EventHandler.MediaPlayerEncounteredError:
				Log.i(TAG, "MediaPlayerEncounteredError");
				activity.releasePlayer();
				if (!activity.isFinishing())
					activity.showAlert(R.string.strTitleAlert, R.string.strConnectFailed, 1);
				break;
			case EventHandler.MediaPlayerVout:
				Log.i(TAG, "MediaPlayerVout");
				break;
			// Each time change refreshes the seek bar, time labels and end-of-media check.
			case EventHandler.MediaPlayerTimeChanged:
				activity.setOverlayProgress();
				break;
			// Reaching the end releases the player and raises a PLAY_END_ALERT, whose text depends
			// on whether the stream was live or recorded.
			case EventHandler.MediaPlayerEndReached:
				activity.releasePlayer();				
				if (! activity.isFinishing()) {
					if (activity.isLiveStreamingMode==false)
						activity.showAlert(R.string.strTitleAlert, R.string.strPlayEnd, PLAY_END_ALERT);
					else
						activity.showAlert(R.string.strTitleAlert, R.string.strStreamingInterrupted, PLAY_END_ALERT);
					
				}				
				break;

			case EventHandler.MediaPlayerPositionChanged:
				/* re-enable seeking */
				if (!activity.mCanSeek) {
					activity.mCanSeek = true;
				}
				/* Polling for Current Played Time to validate with Mark Time for populating Notes Overlay. */
				if (activity.mIsMarksNotePollingRequired)
						activity.validateCurrentTimeForMarks();
				break;
			default:

				Log.i(TAG,
						String.format("Event not handled (0x%x)",
								msg.getData().getInt("event")));
				break;
			}
			
		}
	}

	/**
	 * Called by libvlc with the new video size; it hands width and height to mHandler so setSize
	 * runs on that handler's thread. The visible size and aspect arguments are not used.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {

		Message msg = Message.obtain(mHandler, VIDEO_SIZE_CHANGED, width,
				height);
		msg.sendToTarget();
	}

	private void createPlayer(final String media) {
		// Any earlier player is torn down first, so only one instance is registered for events at
		// a time.
		releasePlayer();
		try {
			mLibVLC = LibVLC.getInstance();
			mLibVLC.init(this);
			mLibVLC.setHardwareAcceleration(0);
			mLibVLC.setAout(2);
			mLibVLC.setTimeStretching(true);
			mLibVLC.setChroma("RV32");

			// The event handler is added before playback starts, so the first Playing event
			// reaches the wait-timer logic.
			EventHandler.getInstance().addHandler(mEventHandler);
			// Attaches only a valid surface; if the surface becomes valid later, surfaceChanged
			// attaches it.
			if (surfaceHolder != null) {
				if (surfaceHolder.getSurface().isValid())
					mLibVLC.attachSurface(surfaceHolder.getSurface(), this);
			}
			else {
				// Without a surface holder the player cannot render, so a toast is shown and the
				// activity finishes.
				String strPlayerFailed=getResources().getString(R.string.strPlayerFailed);
				Toast.makeText(this, strPlayerFailed, Toast.LENGTH_SHORT).show();
				finish();
			}

			Handler mHandler = new Handler();
			// Playback starts 100 ms later: live streams play the MRL directly, recorded files go
			// through a one-item media list played at index 0.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mLibVLC != null) {
						MediaList list = mLibVLC.getMediaList();
						list.clear();
						if(isLiveStreamingMode){
							mLibVLC.playMRL(mFilePath);
						}
						else{
							list.add(new Media(mLibVLC, LibVLC.PathToURI(mFilePath)),
									false);
							mLibVLC.playIndex(0);
						}

						surfaceView.setKeepScreenOn(true);
						// The length is often still unknown right after the start; only a positive
						// value replaces mVideoLengthSeconds, e.g. 125,000 ms gives 125 s.
						long length = mLibVLC.getLength();

						if (length > 0) {
							mVideoLengthSeconds = (int) length / 1000;
						}
					}
				}
			}, 100);

		} catch (Exception e) {
			String strPlayerFailed=getResources().getString(R.string.strPlayerFailed);
			Toast.makeText(this, strPlayerFailed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Removes the event handler before tearing down so no events arrive for the destroyed
	 * instance, and resets the video size so setSize sees it as unknown.
	 */
	private void releasePlayer() {
		if (mLibVLC != null) {
			EventHandler.getInstance().removeHandler(mEventHandler);
			mLibVLC.stop();
			mLibVLC.detachSurface();
			mLibVLC.stopDebugBuffer();
			mLibVLC.closeAout();
			mLibVLC.destroy();
			mLibVLC = null;

			mVideoWidth = 0;
			mVideoHeight = 0;
			mLibVLC = null;
		}
	}

	/**
	 * The SHOW_PROGRESS loop keeps rescheduling itself only while all four conditions hold.
	 */
	private boolean canShowProgress() {
		return ((mLibVLC != null) && !mDragging && mShowing && mLibVLC
				.isPlaying());
	}

	private static final int TIMER_ALERT = 1;

	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}

	private void showOverlay(int timeout) {

		// While the buffering progress bar is visible the overlay is not shown at all.
		if (!progressBar.isShown()) {
			if (mLibVLC != null) {
				// Starts the once-a-second progress loop in VideoHandler.
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
			}
			if (!mShowing) {
				mShowing = true;
				mOverlayHeader.setVisibility(View.VISIBLE);
				updateFullscreenStatus(false);
				mOverlayProgress.setVisibility(View.VISIBLE);
			}

			// With timeout 0 no new fade is queued and any fade already queued stays in place;
			// otherwise the pending fade is replaced, so each call restarts the countdown.
			Message msg = mHandler.obtainMessage(FADE_OUT);
			if (timeout != 0) {
				mHandler.removeMessages(FADE_OUT);
				mHandler.sendMessageDelayed(msg, timeout);
			}
			updateOverlayPausePlay();
		}
	}
	
	private void showOverlayNote() {
		showOverlayNote(OVERLAY_NOTE_TIMEOUT);
	}

	private void showOverlayNote(int timeout) {
		// Acts only when the note overlay is INVISIBLE, the state fadeOutNote leaves it in, so a
		// note already showing keeps its original fade time.
		if (mOverlayNote.getVisibility() == View.INVISIBLE) {
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);
			mOverlayNote.startAnimation(myFadeInAnimation);
			mOverlayNote.setVisibility(View.VISIBLE);
			Message msg = mHandler.obtainMessage(FADE_OUT_OVERLAY_NOTE);
			if (timeout != 0) {
				mHandler.removeMessages(FADE_OUT_OVERLAY_NOTE);
				mHandler.sendMessageDelayed(msg, timeout);
			}
		}
	}
	/**
	 * Update the overlay with fetched details for rendering
	 * @param markInfo - mark whose note is shown.
	 */
	private void updateOverlayNote(MarkNoteInfo markInfo){
		String noteTitle = markInfo.getMarkNote();
		String noteDescription = markInfo.getMarkDetails();

		// Blank means both fields are null or both are empty; one empty and the other null counts
		// as not blank and is shown as text.
		if ( noteTitle == null && noteDescription == null )
			mIsNoteBlank = true;
		else if ( (noteTitle != null && noteTitle.length() == 0) && (noteDescription != null && noteDescription.length() == 0) )
			mIsNoteBlank = true;
		else
			mIsNoteBlank = false;
		
		// A blank note shows a placeholder title and an add icon, so the more-note button opens
		// the dialog for a new note.
		if ( mIsNoteBlank ) {
				mNoteTitle.setText(R.string.strBlankNoteDetails);
				mNoteDescription.setText("");
				moreButtonSetBackground(R.drawable.ic_add_blank_note);
		} else { 
			mNoteTitle.setText(noteTitle);
			mNoteDescription.setText(noteDescription);
			moreButtonSetBackground(R.drawable.ic_more);
		}
		
		// Mark times are seconds and the formatter takes milliseconds, so 75 becomes 75,000.
		mNoteOverlayTime.setText(DATimeDateFormatter.formatTimeFromMillis(markInfo.getMarkTime()*1000));

		}

	/**
	 * fromUser skips the fade animations for an immediate hide, and pending progress ticks are
	 * removed either way.
	 */
	private void hideOverlay(boolean fromUser) {
		if (mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			if (!fromUser) {
				Animation myFadeOutAnimationHeader = AnimationUtils
						.loadAnimation(this, android.R.anim.fade_out);
				mOverlayHeader.startAnimation(myFadeOutAnimationHeader);
				Animation myFadeOutAnimationProgress = AnimationUtils
						.loadAnimation(this, android.R.anim.fade_out);
				mOverlayProgress.startAnimation(myFadeOutAnimationProgress);

			}
			mOverlayHeader.setVisibility(View.INVISIBLE);
			mOverlayProgress.setVisibility(View.GONE);
			// The window goes fullscreen while the overlay is hidden and leaves it while the
			// overlay shows.
			updateFullscreenStatus(true);
			mShowing = false;
		}
	}
	
	private void updateOverlayPausePlay() {
		if (mLibVLC == null)
			return;
		mPlayPause.setEnabled(true);
		// The icon offers play while paused and pause while playing.
		mPlayPause.setBackgroundResource(bPause ? R.drawable.ic_play : R.drawable.ic_pause);
		mBackward.setEnabled(true);

	}

	/**
	 * seconds -1 resumes from the current position; any other value seeks there 500 ms after play
	 * starts, e.g. 84 becomes setTime(84,000).
	 */
	private void vlcPlay(long seconds) {
		bPause  = false;

		if (mLibVLC != null) {
			// Play and the seek act only when the player is stopped or paused, but the screen is
			// kept on in either case.
			if (!mLibVLC.isPlaying()) {
				mLibVLC.play();
				if (seconds != -1) {
					final long sec = seconds;

					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mLibVLC != null)
								mLibVLC.setTime(sec * 1000);
						}

					}, 500);
				}

				if (!isLiveStreamingMode)
					showOverlay();
			}
			surfaceView.setKeepScreenOn(true);
		}
	}

	private void vlcPause() {
		bPause = true;
		if (mLibVLC != null) {
			if (mLibVLC.isPlaying()) {
				mLibVLC.pause();
				// The overlay is shown for a user pause of a recorded stream, not when the pause
				// comes from the activity pausing.
				if (!isLiveStreamingMode && !bActivityPause)
					showOverlay();
			}
			surfaceView.setKeepScreenOn(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { 

		/* Ignore all touch events during buffering */
		if (!progressBar.isShown()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchAction = TOUCH_NONE;
				break;
			case MotionEvent.ACTION_UP:
				// Only a tap toggles the overlay; live streams and ended media consume the tap
				// without showing it.
				if (mTouchAction == TOUCH_NONE) {
					if (bMediaEnd)
						return true;
					if (isLiveStreamingMode)
						return true;
					if (!mShowing)
						showOverlay();
					else
						hideOverlay(true);

				}

				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
			return true;
		}
		// While buffering, touches are not consumed and pass on to other handlers.
		return false;
	}

	/**
	 * Updates the progress overlay from the player.
	 * 
	 * @return current playback position in milliseconds
	 */

	private long setOverlayProgress() {
		if (mLibVLC == null) {
			return 0;
		}

		long time = mLibVLC.getTime();

		// libvlc reports -1 when the time is unknown, treated here as the start.
		if (time == -1)
			time = 0;

		// The length is refreshed on each call; an unknown or zero length returns 0, which
		// VideoHandler turns into a full 1000 ms wait.
		mVideoLengthSeconds = (int) (mLibVLC.getLength() / 1000.0);
		if (mVideoLengthSeconds <= 0) {
			return 0;
		}
		else
		{
		// Rounds to whole seconds for the seek bar: 83,600 ms gives 84.
		double roundOff =  Math.round(mLibVLC.getTime()/1000.0);
		// Once the bar sits at the full length, the length in seconds is returned and nothing more
		// is updated.
		if (mSeekbar.getProgress() == mVideoLengthSeconds)
			return mVideoLengthSeconds;
		
		mSeekbar.setProgress((int)roundOff);
		
		mSeekbar.setVideoLength(mVideoLengthSeconds);
		mSeekbar.setMax(mVideoLengthSeconds);

		if (time >= 0) {
			String strTime = Util.millisToString((int)(roundOff*1000));
			mTime.setText(strTime);
			mSeekbar.setProgressValue(strTime);
			progressTimeInMillis = time;
		}

		if (mVideoLengthSeconds >= 0)
			mLength.setText(Util.millisToString(mVideoLengthSeconds * 1000));
		// At or past the end, every control is disabled and bMediaEnd makes further taps ignored.
		if(roundOff >= mVideoLengthSeconds)
		{
			disableAllViews();
			bMediaEnd = true;
			
		}
    }
		return time;
	}

	private void fadeOutNote() {

		// Fades out only a visible note and leaves it INVISIBLE, ready for showOverlayNote.
		if (mOverlayNote.getVisibility() == View.VISIBLE) {
			Animation myFadeOutAnimationHeader = AnimationUtils.loadAnimation(
					this, android.R.anim.fade_out);
			mOverlayNote.startAnimation(myFadeOutAnimationHeader);
			mOverlayNote.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Seeks relative to the current position.
	 * 
	 * @param delta offset in milliseconds
	 */
	public void seek(int delta) {
		// unseekable stream
		if (mVideoLengthSeconds <= 0 || !mCanSeek)
			return;

		// delta is added to the current time in ms and clamped at 0 below.
		long position = mLibVLC.getTime() + delta;

		if (position < 0)
			position = 0;
		mLibVLC.setTime(position);

		// Also start playing, otherwise the content does not play
		showOverlay();
		// Marks the Playing event caused by this seek so the event handler does not run stopTimer
		// again.
		bSeek = true;
		// The player is paused at 500 ms and played again at 1000 ms after the seek.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mLibVLC != null) {					
					mLibVLC.pause();					
				}
			}
		}, 500);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mLibVLC != null) {					
					mLibVLC.play();					
				}
			}
		}, 1000);

	}

	/**
	 * Compare the current progress value to the time list of marks and notes
	 * and show the note of the next mark when it is one second away.
	 */
	private void validateCurrentTimeForMarks(){
		if (mLibVLC == null) {
			return;
		}

		// The cast applies to the time before the division, giving whole seconds: 83,600 ms
		// becomes 83.
		int position = (int) mLibVLC.getTime() / 1000;
		Iterator<MarkNoteInfo> iterator;
		
		// Polling is switched on only after a mark has been added, so the list has at least one
		// item when this runs.
		iterator  = marksNotesBaseAdapter.getItemList().iterator();

		int i=0;
		MarkNoteInfo objMarkNoteInfo=null;
		
		// Finds the first mark later than the current second, or the last mark if none is later.
		// Marks at 10, 20 and 30 with position 19 give i = 1; position 35 gives i = 2.
		while(iterator.hasNext()){
			objMarkNoteInfo=iterator.next();
			if(objMarkNoteInfo.getMarkTime() > position)
				break;
			if(iterator.hasNext())
				i++;
		}
		   	
	       MarkNoteInfo mark = (MarkNoteInfo)marksNotesBaseAdapter.getItem(i);
	       
	       int difference = mark.getMarkTime() - position;
	       if(difference < 0)
	       	difference = -(difference);
	       
	       // A note shows when its mark is exactly one second away either side; repeated polls
	       // within that second do not restart it, because showOverlayNote ignores a visible note.
	       if(difference == 1){
	    	   mVisibleNoteIndex = i;
	    	   updateOverlayNote(mark);
	    	   showOverlayNote();
	       }
		
        }
		
	

	/**
	 * View.setBackground needs API level 16 (Jelly Bean), hence the target annotation.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void moreButtonSetBackground(int drawableId) {
		mButtonMoreNote.setBackground(getResources().getDrawable(
				drawableId));
	}

	/**
	 * Swaps the fullscreen and force-not-fullscreen window flags, then requests a layout so the
	 * content adapts to the changed window.
	 */
	private void updateFullscreenStatus(boolean bUseFullscreen) {
		if (bUseFullscreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		mContentView.requestLayout();
	}

	private void showOverlayDiagnosticMsg(int timeout, String strDiagnosticMsg) {
		// Shows a message only when none is showing; it is hidden again after the timeout through
		// FADE_OUT_OVERLAY_DIAGNOSTIC_MSG.
		if (rlDiagnosticInfo.getVisibility() == View.GONE) {
			TextView tvDiagnosticMsg = (TextView) rlDiagnosticInfo.findViewById(R.id.tvDiagnosticInfo);
			tvDiagnosticMsg.setText(strDiagnosticMsg);
			rlDiagnosticInfo.setVisibility(View.VISIBLE);
			Message msg = mHandler.obtainMessage(FADE_OUT_OVERLAY_DIAGNOSTIC_MSG);
			if (timeout != 0) {
				mHandler.removeMessages(FADE_OUT_OVERLAY_DIAGNOSTIC_MSG);
				mHandler.sendMessageDelayed(msg, timeout);
			}
		}
	}

	private void fadeOutDiagnosticMsg() {
		if (rlDiagnosticInfo != null && rlDiagnosticInfo.getVisibility() == View.VISIBLE) {
			rlDiagnosticInfo.setVisibility(View.GONE);
		}
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mDragging = true;
			// The overlay stays up for an hour while dragging; releasing the bar restores the
			// normal 10 s fade for recorded video.
			showOverlay(OVERLAY_INFINITE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mDragging = false;
			if(!isLiveStreamingMode)
				showOverlay();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// unseekable stream
			if (fromUser && mCanSeek && mLibVLC != null) {
				// No seek is made when the current position already rounds to the full length.
				double curLen = Math.round(mLibVLC.getTime()/1000.0);
				if(curLen != mVideoLengthSeconds){
				// Progress is in seconds, so 42 seeks to 42,000 ms; the pause at 500 ms and play
				// at 1000 ms follow as in seek.
				mLibVLC.setTime(progress * 1000);
				setOverlayProgress();
				
				bSeek = true;
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mLibVLC != null) {							
							mLibVLC.pause();							
						}
					}
				}, 500);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mLibVLC != null) {							
							mLibVLC.play();	
						}
					}
				}, 1000);
				// Labels show the target position at once, before libvlc reports the new time.
				progressTimeInMillis = progress * 1000;
				String strTime = Util.millisToString (progressTimeInMillis);
				mTime.setText(strTime);	
				mSeekbar.setProgressValue(strTime);
				
				}

			}
		}
	};

	@SuppressLint("HandlerLeak")
	private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// A playing stream pauses at once; a paused one resumes from its current position
			// after 100 ms.
			if (mLibVLC != null) {
				if (mLibVLC.isPlaying())
					vlcPause();
				else {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mLibVLC != null) 
								vlcPlay(-1);
						}
					}, 100);
				}

			}
		}
	};
	
	private final View.OnClickListener mBackwardListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mLibVLC != null) {
				// Walks the marks from the end to find the last one earlier than the current
				// second, then seeks by the difference. Marks at 10, 20 and 30 with position 25
				// pick 20 and seek by -5,000 ms.
				int position = (int) mLibVLC.getTime() / 1000;
				ListIterator<MarkNoteInfo> iterator;
				
				iterator  = marksNotesBaseAdapter.getItemList().listIterator(marksNotesBaseAdapter.getCount());
				
				
			
				// The empty check comes after the iterator is made but before it is used; with no
				// marks the button does nothing.
				if(marksNotesBaseAdapter.getItemList().size() == 0 ) return;

				int i=0;
				i=marksNotesBaseAdapter.getCount()-1;
				MarkNoteInfo objMarkNoteInfo=null;
				
				// If no mark is earlier, i stops at 0: at position 5 the first mark, 10, is chosen
				// and the seek goes forward by 5,000 ms.
				while(iterator.hasPrevious()){
					objMarkNoteInfo=iterator.previous();
					if(objMarkNoteInfo.getMarkTime() < position)
						break;
					if(iterator.hasPrevious())
						i--;
				}
				
				MarkNoteInfo markNoteInfo = (MarkNoteInfo) marksNotesBaseAdapter.getItem(i);
				 int markTime= markNoteInfo.getMarkTime();
				
				 final int diff = (markTime - position) * 1000;
				
				seek(diff);
			}
		}
	};
	
	private final View.OnClickListener mForwardListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mLibVLC != null) {
				
				// Picks the first mark later than the current second. Marks at 10, 20 and 30 with
				// position 15 seek by +5,000 ms; at position 35 the last mark is chosen and the
				// seek is -5,000 ms.
				int position = (int) mLibVLC.getTime() / 1000;
				Iterator<MarkNoteInfo> iterator;
				
				iterator  = marksNotesBaseAdapter.getItemList().iterator();

				int i=0;
				i=0;
				MarkNoteInfo objMarkNoteInfo=null;
				
				while(iterator.hasNext()){
					objMarkNoteInfo=iterator.next();
					if(objMarkNoteInfo.getMarkTime() > position)//Call the change to Next Mark
						break;
					if(iterator.hasNext())
						i++;
				}
				   	
				MarkNoteInfo markNoteInfo = (MarkNoteInfo) marksNotesBaseAdapter.getItem(i);
				
				if(markNoteInfo != null){
					 int markTime= markNoteInfo.getMarkTime();
					 final int diff = (markTime - position) * 1000;
					seek(diff);
				}
			}
		}
	};

	/**
	 * Diagnostic message panel, found in onCreate and hidden there until a low-memory warning
	 * shows it.
	 */
	private View rlDiagnosticInfo;

	@SuppressLint("HandlerLeak")
	private final Handler	mHandler	= new VideoHandler(this);

	/**
	 * Runs overlay fades, progress ticks and resizing on the thread it was created on, through a
	 * weak reference so queued messages do not keep a finished activity alive.
	 */
	private static class VideoHandler extends DAWeakReferenceHandler<DAVideoActivity> {
		public VideoHandler(DAVideoActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			DAVideoActivity activity = getActivity();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
			case DAVideoActivity.FADE_OUT: activity.hideOverlay(false);	break;
			case DAVideoActivity.FADE_OUT_OVERLAY_NOTE:	activity.fadeOutNote();	break;
			case DAVideoActivity.FADE_OUT_OVERLAY_DIAGNOSTIC_MSG: activity.fadeOutDiagnosticMsg(); break;
			// The next tick lands on the next whole second: at 83,600 ms the delay is 1000 - 600 =
			// 400 ms. The loop ends when canShowProgress fails or hideOverlay removes the pending
			// tick.
			case SHOW_PROGRESS:
				if (activity.canShowProgress()) {
					long pos = activity.setOverlayProgress();
					sendMessageDelayed(obtainMessage(SHOW_PROGRESS),
							1000 - (pos % 1000));
				}
				break;
			case VIDEO_SIZE_CHANGED: activity.setSize(msg.arg1, msg.arg2); 	break;

			}
		}
	}

	private void initViews() {

		mContentView = findViewById(R.id.video_play_layout);
		mOverlayHeader = findViewById(R.id.player_overlay_header);
		mOverlayProgress = findViewById(R.id.progress_overlay);
		mOverlayPlayerButtons = findViewById(R.id.player_buttons_overlay);
		mOverlayNote = this.findViewById(R.id.note_overlay);
		mNoteTitle = (TextView) mOverlayNote.findViewById(R.id.note_title);
		mNoteDescription = (TextView) mOverlayNote.findViewById(R.id.note_description);
		mNoteOverlayTime = (TextView) mOverlayNote.findViewById(R.id.tvNoteOverlayTime);

		mButtonMoreNote = (Button) mOverlayNote.findViewById(R.id.ibMoreNote);

		surfaceView = (SurfaceView) findViewById(R.id.surface);
		mSeekbar = (DACustomSeekBar) findViewById(R.id.player_overlay_seekbar);
		mSeekbar.setOnSeekBarChangeListener(mSeekListener);
		mTime = (TextView) findViewById(R.id.player_overlay_time);
		mLength = (TextView) findViewById(R.id.player_overlay_length);
		mPlayPause = (DACustomButton) findViewById(R.id.player_overlay_play_pause);
		mPlayPause.setOnClickListener(mPlayPauseListener);
		mBackward = (DACustomButton) findViewById(R.id.player_overlay_backward);
		mBackward.setOnClickListener(mBackwardListener);
		mForward= (DACustomButton) findViewById(R.id.player_overlay_forward);

		mButtonMarksNotesList = (Button) findViewById(R.id.ibMarksNotesList);
		mButtonLocation = (Button) findViewById(R.id.ibLocation);

		mButtonMarkModeNext = (Button) findViewById(R.id.ibMarkModeNext);
		mButtonShrink = (Button) findViewById(R.id.ibShrink);
		mButtonCloseMarkMode = (Button) findViewById(R.id.ibCloseMarkMode);
		mImageBattery = (ImageView) findViewById(R.id.ibBattery);
		mButtonMarkMode = (Button) findViewById(R.id.ibMarkMode);
		mButtonVideoRecord = (Button) findViewById(R.id.btVideoRecord);
		mButtonVideoStop = (Button) findViewById(R.id.btVideoStop);
		mTextViewHeaderOverlayTitleTime = (TextView) findViewById(R.id.tvHeaderOverlayTitleTime);
		mWatermarkTextView = (TextView) findViewById(R.id.watermarkTextView);

		// The adapter starts empty; marks arrive through addMarksNotesToMarksNotesAdapter from the
		// camera's list and from the note dialogs.
		marksNotesBaseAdapter = new DAMarksNotesBaseAdapter(
				new ArrayList<MarkNoteInfo>(), this);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// The watermark repeats the stored login user name 100 times, each followed by a space.
		SharedPreferences pref=this.getSharedPreferences(DALoginActivity.LOGIN_PREF_NAME, Context.MODE_PRIVATE); 
		final String username=pref.getString(DALoginActivity.KEY_USERNAME, null);        	        	
		String watermark="";
		for(int i=0;i<100;i++){
			watermark=watermark+username +" ";
		}
		mWatermarkTextView.setText(watermark);
	}
	
	private void setLiveStreamingCameraState()
	{
		// Standby shows record, recording shows stop and the location button, and pre-event shows
		// record; any other state leaves the buttons as laid out.
		switch(cameraState){
			case DACameraSocketInterface.CAMERA_STATE_STANDBY:
				mButtonVideoRecord.setVisibility(View.VISIBLE);
				mButtonVideoStop.setVisibility(View.INVISIBLE);
				mTextViewHeaderOverlayTitleTime.setText(R.string.strLiveStreamingTitle);				
				break;
			case DACameraSocketInterface.CAMERA_STATE_RECRODING:
				mButtonVideoStop.setVisibility(View.VISIBLE);
				mTextViewHeaderOverlayTitleTime.setText(R.string.strVideoRecording);
				mButtonLocation.setVisibility(View.VISIBLE);				
				break;
			case DACameraSocketInterface.CAMERA_STATE_PRE_EVENT:
				mButtonVideoRecord.setVisibility(View.VISIBLE);
				mTextViewHeaderOverlayTitleTime.setText(R.string.strLiveStreamingTitle);				
				break;
				
		}
		utility.setCameraState(cameraState);
	}

	private void initViewsForStreaming() {

		// Live mode hides the mark controls and progress overlay; recorded mode hides the record,
		// stop and location buttons.
		if (isLiveStreamingMode) {
			mButtonMarksNotesList.setVisibility(View.INVISIBLE);
			mButtonMarkMode.setVisibility(View.INVISIBLE);
			mOverlayProgress.setVisibility(View.INVISIBLE);
			mTextViewHeaderOverlayTitleTime.setVisibility(View.VISIBLE);
			setLiveStreamingCameraState();
			
			mButtonLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						geoTagClicked();
				}
			});


		} else {
			mButtonVideoRecord.setVisibility(View.INVISIBLE);
			mButtonVideoStop.setVisibility(View.INVISIBLE);
			mButtonLocation.setVisibility(View.INVISIBLE);
			mTextViewHeaderOverlayTitleTime.setVisibility(View.INVISIBLE);
			mButtonMarkMode.setVisibility(View.VISIBLE);
			
		}

	}

	private void moreNoteHandler() {
			mButtonMoreNote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DANoteCustomDialog notesCustomDialog = null;
					// Both branches build the same save action, which adds the note locally and
					// sends it to the camera tagged as coming from the mobile app; only the
					// dialog's last flag differs between blank and filled notes.
					if (mIsNoteBlank) {
						notesCustomDialog = new DANoteCustomDialog(DAVideoActivity.this,
								new DANoteDialogInterface() {
							@Override
							public void onSaveButtonClicked(MarkNoteInfo markInfo) {
								addMarksNotesToMarksNotesAdapter(markInfo);
								
								DAMarkInfo unSyncedMarkInfo = new DAMarkInfo();
								unSyncedMarkInfo.setVideoName(strRecordedVideoStreamFileName);
								unSyncedMarkInfo.setMarkSource((byte) DACameraSocketInterface.MARKS_MOBILE_APP);
								unSyncedMarkInfo.setTimeInSeconds(markInfo.getMarkTime());
								unSyncedMarkInfo.setTitle(markInfo.getMarkNote());
								unSyncedMarkInfo.setNotes(markInfo.getMarkDetails());
								
								binder.saveMark(unSyncedMarkInfo);
							}							
						}, false, true);
					} else {
						notesCustomDialog = new DANoteCustomDialog(DAVideoActivity.this,
								new DANoteDialogInterface() {
							@Override
							public void onSaveButtonClicked(MarkNoteInfo markInfo) {
								addMarksNotesToMarksNotesAdapter(markInfo);
								
								DAMarkInfo unSyncedMarkInfo = new DAMarkInfo();
								unSyncedMarkInfo.setVideoName(strRecordedVideoStreamFileName);
								unSyncedMarkInfo.setMarkSource((byte) DACameraSocketInterface.MARKS_MOBILE_APP);
								unSyncedMarkInfo.setTimeInSeconds(markInfo.getMarkTime());
								unSyncedMarkInfo.setTitle(markInfo.getMarkNote());
								unSyncedMarkInfo.setNotes(markInfo.getMarkDetails());
								
								binder.saveMark(unSyncedMarkInfo);
							}							
						}, false, false);
					}
					// The dialog opens on the mark whose note was last shown in the overlay.
					MarkNoteInfo markInfo = (MarkNoteInfo) marksNotesBaseAdapter.getItem(mVisibleNoteIndex);
					notesCustomDialog.addMarkNoteToMarkNoteDialog(markInfo);
					notesCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mLibVLC != null) {
			                    if (!mLibVLC.isPlaying()) {               
			                        vlcPlay(-1);
			                    }
			                }						
						}
					});
					// Playback pauses while the dialog is open and resumes on dismiss if the
					// player is not playing.
					notesCustomDialog.show();
					vlcPause();
				}
			});
		}
	
	
	private void markModeHandler() {
		mButtonMarkMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mark mode opens only when not buffering; normal controls hide and the mark-mode
				// buttons show.
				if (!progressBar.isShown()) {
					mIsMarkMode = true;
					mButtonShrink.setVisibility(View.INVISIBLE);
					mImageBattery.setVisibility(View.INVISIBLE);
					mButtonMarksNotesList.setVisibility(View.INVISIBLE);
					mButtonMarkMode.setVisibility(View.INVISIBLE);
					mOverlayPlayerButtons.setVisibility(View.INVISIBLE);
					mButtonMarkModeNext.setVisibility(View.VISIBLE);
					mButtonCloseMarkMode.setVisibility(View.VISIBLE);
					mSeekbar.setProgressValue(mTime.getText().toString());
					//Pausing the Video and flag to check if the progress change is from command or user intervention					
					vlcPause();
					// Seeking is blocked, so seek bar changes no longer move the player while the
					// bar is used to pick a position.
					mCanSeek = false;
					mSeekbar.enableMarkModeDrawBalloon(true);				
				}
			}
		});
	}

	private void markModeNextHandler() {
		mButtonMarkModeNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DANoteCustomDialog notesCustomDialog = new DANoteCustomDialog(DAVideoActivity.this,
						new DANoteDialogInterface()  {
							@Override
							public void onSaveButtonClicked(MarkNoteInfo markInfo) {
								addMarksNotesToMarksNotesAdapter(markInfo);								
								DAMarkInfo unSyncedMarkInfo = new DAMarkInfo();
								unSyncedMarkInfo.setVideoName(strRecordedVideoStreamFileName);
								unSyncedMarkInfo.setMarkSource((byte) DACameraSocketInterface.MARKS_MOBILE_APP);
								unSyncedMarkInfo.setTimeInSeconds(markInfo.getMarkTime());
								unSyncedMarkInfo.setTitle(markInfo.getMarkNote());
								unSyncedMarkInfo.setNotes(markInfo.getMarkDetails());								
								binder.saveMark(unSyncedMarkInfo);
								// Saving leaves mark mode, which also resumes playback.
								closeMarkMode();
								
							}							
						}, false, true);
				MarkNoteInfo markInfo = new MarkNoteInfo();
				// The new mark takes the last shown position in seconds, e.g. 84,000 ms gives 84.
				markInfo.setMarkTime((int)progressTimeInMillis/1000);
				markInfo.setMarkType(DACameraSocketInterface.MARKS_MOBILE_APP);
				notesCustomDialog.addMarkNoteToMarkNoteDialog(markInfo);
				notesCustomDialog.show();
				
			}
		});
	}

	private void startRecordHandler() {
		mButtonVideoRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record button stays disabled until the START_RECORD response swaps in the
				// stop button; local state and camera state change without waiting for it.
				mButtonVideoRecord.setEnabled(false);
				binder.startRecordReq();
				bRecording  = true;
				updateCameraState(bRecording);
			}
		});
	}

	private void stopRecordHandler() {
		mButtonVideoStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bRecording  = false;
				// The stop button stays disabled until the STOP_RECORD response or notification
				// brings back the record button.
				binder.stopRecordReq();
				mButtonVideoStop.setEnabled(false);
				updateCameraState(false);
			}
		});
	}

	private void shrinkButtonHandler() {
		mButtonShrink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bRecording) {
					bRecording = false;
				}
				// The camera is told to stop the current stream before the activity finishes.
				if(binder !=null){
					if (isLiveStreamingMode) 
					{
						binder.stopStream();
					} else {
						binder.stopRecordedStream();
					}
				}
				finish();
			}
		});
	}

	private void closeMarkModeHandler() {
		mButtonCloseMarkMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMarkMode();
			}
		});
	}

	private void listMarkModeHandler() {
		mButtonMarksNotesList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DANotesListCustomDialog notesListCustomDialog = new DANotesListCustomDialog(
						DAVideoActivity.this, marksNotesBaseAdapter);
				// Playback pauses while the list is open and resumes on dismiss if it is not
				// playing.
				vlcPause();
				notesListCustomDialog.show();

				notesListCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {					
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mLibVLC != null) {
		                    if (!mLibVLC.isPlaying()) {
		                        vlcPlay(-1);
		                    }
		                }					
					}
				});
			}
		});
	}

	/**
	 * Restores the normal controls, re-enables seeking and resumes playback from the current
	 * position.
	 */
	private void closeMarkMode() {
		mButtonShrink.setVisibility(View.VISIBLE);
		mImageBattery.setVisibility(View.VISIBLE);
		mButtonMarksNotesList.setVisibility(View.VISIBLE);
		mButtonMarkMode.setVisibility(View.VISIBLE);
		mOverlayPlayerButtons.setVisibility(View.VISIBLE);
		mButtonMarkModeNext.setVisibility(View.INVISIBLE);
		mButtonCloseMarkMode.setVisibility(View.INVISIBLE);
		mIsMarkMode = false;
		mSeekbar.enableMarkModeDrawBalloon(false);
		mCanSeek  = true;
		vlcPlay(-1);
	}

	/**
	 * Shows the progress bar and starts waiting for the camera response.
	 */
	private void startTimer(){
		
		// Each call makes a new timer and leaves the controls disabled until stopTimer runs on the
		// next Playing event.
		socketErrorTimer = new DASocketErrorTimer();			
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setKeepScreenOn(true);
		progressBar.setClickable(false);
		progressBar.bringToFront();
		disableAllViews();		

		socketErrorTimer.registerCallBack(new DASocketErrorTimer.TimerExpiredCB() {
			@Override
			public void timerExpired() {
				// Expiry acts only if the progress bar is still shown; stopTimer hides it, so a
				// stream that started in time raises no alert.
				if (progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
					socketErrorTimer = null;
					showAlert(R.string.strTitleAlert,R.string.strNoResponse, PLAY_ERROR_ALERT);
					releasePlayer();
				}
				
			}
		});
		int serverTimeOut;
			// Recording and pre-event states get 10,000 ms more, 50,000 ms in all.
			if(utility.getCameraState() == DACameraSocketInterface.CAMERA_STATE_RECRODING || utility.getCameraState() == DACameraSocketInterface.CAMERA_STATE_PRE_EVENT)
			{
				serverTimeOut = SOCKET_RESPONSE_TIME_OUT + 10000;
			}
			else
				serverTimeOut = SOCKET_RESPONSE_TIME_OUT;
		socketErrorTimer.startTimer(serverTimeOut,0);		
	}

		/**
		 * Cancels the wait, hides the progress bar and, unless paused, enables the controls again.
		 */
		private void stopTimer(){
				if(socketErrorTimer != null){
					socketErrorTimer.stopTimer();
					socketErrorTimer = null;
				}
			if(progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
					socketErrorTimer = null;
			}
					
			
			if(!bPause)
				enableAllViews();
		}

		/**
		 * Only visible views are touched, so a view shown later keeps whatever enabled state it
		 * had before.
		 */
		private void disableAllViews(){
			if(mPlayPause.getVisibility() == View.VISIBLE){
				mPlayPause.setClickable(false);
				mPlayPause.setEnabled(false);
			}
			if(mBackward.getVisibility() == View.VISIBLE){
				mBackward.setClickable(false);
				mBackward.setEnabled(false);
			}

			if(mForward.getVisibility() == View.VISIBLE){
				mForward.setClickable(false);
				mForward.setEnabled(false);
			}

			if(mSeekbar.getVisibility() == View.VISIBLE){
				mSeekbar.setClickable(false);
				mSeekbar.setEnabled(false);
			}

			if(mButtonLocation.getVisibility() == View.VISIBLE){
				mButtonLocation.setClickable(false);
				mButtonLocation.setEnabled(false);
			}
			
			if(mButtonMoreNote.getVisibility() == View.VISIBLE){
				mButtonMoreNote.setClickable(false);
				mButtonMoreNote.setEnabled(false);
			}
			
			if(mButtonMarkModeNext.getVisibility() == View.VISIBLE){
				mButtonMarkModeNext.setClickable(false);
				mButtonMarkModeNext.setEnabled(false);
			}
			
			if(mButtonVideoRecord.getVisibility() == View.VISIBLE){
				mButtonVideoRecord.setClickable(false);
				mButtonVideoRecord.setEnabled(false);
			}
			
			if(mButtonVideoStop.getVisibility() == View.VISIBLE){
				mButtonVideoStop.setClickable(false);
				mButtonVideoStop.setEnabled(false);
			}
			
			if(mButtonCloseMarkMode.getVisibility() == View.VISIBLE){
				mButtonCloseMarkMode.setClickable(false);
				mButtonCloseMarkMode.setEnabled(false);
			}
			
			if(mButtonMarksNotesList.getVisibility() == View.VISIBLE){
				mButtonMarksNotesList.setClickable(false);
				mButtonMarksNotesList.setEnabled(false);
			}
			
			if(mButtonMarkMode.getVisibility() == View.VISIBLE){
				mButtonMarkMode.setClickable(false);
				mButtonMarkMode.setEnabled(false);
			}
			
		}

		/**
		 * Mirrors disableAllViews and likewise skips views that are not visible.
		 */
		private void enableAllViews(){
			if(mPlayPause.getVisibility() == View.VISIBLE){
				mPlayPause.setClickable(true);
				mPlayPause.setEnabled(true);
			}

			if(mBackward.getVisibility() == View.VISIBLE){
				mBackward.setClickable(true);
				mBackward.setEnabled(true);
			}
			
			if(mForward.getVisibility() == View.VISIBLE){
				mForward.setClickable(true);
				mForward.setEnabled(true);
			}

			if(mSeekbar.getVisibility() == View.VISIBLE){
				mSeekbar.setClickable(true);
				mSeekbar.setEnabled(true);
			}

			if(mButtonLocation.getVisibility() == View.VISIBLE){
				mButtonLocation.setClickable(true);
				mButtonLocation.setEnabled(true);
			}
			
			if(mButtonMoreNote.getVisibility() == View.VISIBLE){
				mButtonMoreNote.setClickable(true);
				mButtonMoreNote.setEnabled(true);
			}
			if(mButtonMarkModeNext.getVisibility() == View.VISIBLE){
				mButtonMarkModeNext.setClickable(true);
				mButtonMarkModeNext.setEnabled(true);
			}
			
			if(mButtonVideoRecord.getVisibility() == View.VISIBLE){
				mButtonVideoRecord.setClickable(true);
				mButtonVideoRecord.setEnabled(true);
			}
			
			if(mButtonVideoStop.getVisibility() == View.VISIBLE){
				mButtonVideoStop.setClickable(true);
				mButtonVideoStop.setEnabled(true);
			}
			if(mButtonCloseMarkMode.getVisibility() == View.VISIBLE){
				mButtonCloseMarkMode.setClickable(true);
				mButtonCloseMarkMode.setEnabled(true);
			}
			
			if(mButtonMarksNotesList.getVisibility() == View.VISIBLE){
				mButtonMarksNotesList.setClickable(true);
				mButtonMarksNotesList.setEnabled(true);
			}
			
			if(mButtonMarkMode.getVisibility() == View.VISIBLE){
				mButtonMarkMode.setClickable(true);
				mButtonMarkMode.setEnabled(true);
			}
			
		}

		private void showAlert(int titleId, int popupMsgId, int alertType) {
			// The stored type decides how onBackPressed leaves; the dialog's button stops the
			// stream and finishes.
			this.alertType = alertType;
			DACustomDialog customDialog = new DACustomDialog(this, new DADialogInterface() {
				@Override
				public void onButtonClicked(boolean value, String text) {
					if (binder != null) {
						if (isLiveStreamingMode) {
							binder.stopStream();
						} else {
							binder.stopRecordedStream();
						}
					}
					finish();
				}
			}, false, false, false, 0);
			customDialog.setTitle(titleId);
			customDialog.setMessage(popupMsgId);
			// While the activity is paused the dialog is built but not shown.
			if (!bActivityPause) {
				customDialog.show();
			}
		}

		private ServiceConnection tcpFVHDconnect = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {

				// The connection starts the chain: callback registration, then a diagnostic
				// request whose response requests the stream.
				binder = ((DATCPFvhdBinder) service);
				binder.registerCallBack(DAVideoActivity.this,ACTIVITY_ID);
				binder.getDiagnosticInfo();
				
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// Clears the binder, so handlers that check for null stop sending to the service.
				binder.deRegisterCallBack(ACTIVITY_ID);
				binder = null;
			}

	    };
	    
		@Override
		public void responseArrivedFromFVHD(DATCPMsgCoder respObj) {
			switch(respObj.getCommand())
			{
			case DACameraSocketInterface.START_RECORD: 
				
				 handleStartRecording(respObj);
				
				break;
			
			case DACameraSocketInterface.STOP_RECORD: 
				
				 handleStopRecording(respObj);
				 
				break;
			
			// Every diagnostic response re-requests the stream, and onResume also asks for
			// diagnostics, so each resume requests the stream again.
			case DACameraSocketInterface.DIAGNOSTIC_INFO:					 
					
					handleDiagnosticInfo(respObj);
					if(strRecordedVideoStreamFileName != null){
						binder.getRecordedVideoStream(strRecordedVideoStreamFileName);							
					}
					else{
						binder.getLiveStream();
					}
					
				break;
				
			case DACameraSocketInterface.MARK_LIST:
					handleMarksInfo(respObj);
					break;
					
			/*PLAY STREAM STARTS*/
			case DACameraSocketInterface.LIVE_STREAM:
					// A live stream always gets a new player; createPlayer releases any old one
					// first.
					createPlayer(mFilePath);
				break;

			case DACameraSocketInterface.RECORDED_VIDEO_STREAM:
				// After a pause the existing recorded player resumes at the saved second; the
				// default -1 resumes from the current position.
				if(mLibVLC == null)
					createPlayer(mFilePath);
				else{
					float time = getApplicationContext().getSharedPreferences(DASharedPreference.VIDEO_PLAY_PAUSE_TIME_PREF, 0).getFloat(DASharedPreference.KEY_VIDEO_PAUSE_TIME, -1);
					vlcPlay((long)time);
				}
				// The marks are requested each time a recorded stream response arrives.
				binder.getMarkInfo(strRecordedVideoStreamFileName);
				break;
			/*PLAY STREAM ENDS*/
			}
		}

		private void handleMarksInfo(DATCPMsgCoder respObj) {
			// A null list is ignored; each camera mark is copied into a MarkNoteInfo with its
			// time, title, notes and source.
			DAMarkInfoList markList = (DAMarkInfoList)respObj.getRecievedObj();
			if(markList != null){
				int numOfMarks = markList.getMarkList().size();
				for(int i = 0; i < numOfMarks; i++){
					DAMarkInfo mark = markList.getMarkList().get(i);
					MarkNoteInfo markInfo = new MarkNoteInfo();
					markInfo.setMarkTime(mark.getTimeInSeconds());
					markInfo.setMarkNote(mark.getTitle());
					markInfo.setMarkDetails(mark.getNotes());
					markInfo.setMarkType(mark.getMarkSource());
					
					addMarksNotesToMarksNotesAdapter(markInfo);
				}
			}
		}		

		private void handleStartRecording(DATCPMsgCoder respObj) {
			mButtonVideoRecord.setVisibility(View.INVISIBLE);
			mButtonVideoStop.setVisibility(View.VISIBLE);
			mButtonVideoStop.setEnabled(true);
			bRecording = true;
            mTextViewHeaderOverlayTitleTime.setText(R.string.strVideoRecording);
            utility.setCameraState(DACameraSocketInterface.CAMERA_STATE_RECRODING);
			
		}

		private void handleStopRecording(DATCPMsgCoder respObj) {
			// Stop responses change the buttons only in live mode, but the camera state becomes
			// standby in either mode.
			if(isLiveStreamingMode == true){
				
				mButtonVideoStop.setVisibility(View.INVISIBLE);
				mButtonVideoRecord.setVisibility(View.VISIBLE);
				mButtonVideoRecord.setEnabled(true);
				bRecording  = false;
                mTextViewHeaderOverlayTitleTime.setText(R.string.strLiveStreamingTitle);
			}
			utility.setCameraState(DACameraSocketInterface.CAMERA_STATE_STANDBY);
		}
		
		void addMarksNotesToMarksNotesAdapter(final MarkNoteInfo item) {
			
			// runOnUiThread runs the update at once on the UI thread and queues it from any other
			// thread. Note polling is turned on only for recorded video.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					marksNotesBaseAdapter.setItem(item);
					mSeekbar.setMarksList(marksNotesBaseAdapter.getMarkInfoList());	
					mOverlayProgress.invalidate();
					mSeekbar.enableMarkDraw(true);
								
					if(!isLiveStreamingMode)
					mIsMarksNotePollingRequired = true;		
				}
			});
			
		}
		
		/**
		 * Mark time in seconds and mark type, which holds the source of the mark.
		 */
		public class MarkInfo {

			private int mMarkTime=0;
			private int mMarkType=0;

			public MarkInfo() {
			}

			public MarkInfo(int aMarkTime, int aMarkType) {
				mMarkTime = aMarkTime;
				mMarkType = aMarkType;
			}

			public int getMarkTime() {
				return mMarkTime;
			}
			/*
			 * Return Integer Object type for compare function in Collections
			 */
			public Integer getMarkTimeForCompare()
			{
				return mMarkTime;
			}
			
			public void setMarkTime(int mMarkTime) {
				this.mMarkTime = mMarkTime;
			}
			public void setMarkType(int aMarkType) {
				mMarkType = aMarkType;
			}

			public int getMarkType() {
				return mMarkType;
			}
		}
		public class MarkNoteInfo extends MarkInfo {
			/**
			 * Fields start empty, but the setters can store null from camera data;
			 * updateOverlayNote handles both.
			 */
			private String mMarkNote="";
			private String mMarkDetails="";

			public MarkNoteInfo() {

			}

			public MarkNoteInfo(int aMarkTime, int aMarkType, String aMarkNote,
					String aMarkDetails) {
				super(aMarkTime, aMarkType);
				this.mMarkNote = aMarkNote;
				this.mMarkDetails = aMarkDetails;
			}

			public String getMarkNote() {
				return mMarkNote;
			}

			public void setMarkNote(String aMarkNote) {
				this.mMarkNote = aMarkNote;
			}

			public String getMarkDetails() {
				return mMarkDetails;
			}

			public void setMarkDetails(String aMarkDetails) {
				mMarkDetails = aMarkDetails;
			}
		}

		/**
		 * The battery icon and camera state are updated only when batteryState is not -1. The
		 * low-memory message is checked whatever the battery state.
		 */
		public void handleDiagnosticInfo(DATCPMsgCoder respObj) {
			
			DADiagnosticInfo diagInfo =  (DADiagnosticInfo) respObj.getRecievedObj();
			int remainSec= diagInfo.getMemLeftInSeconds();
			
			int batteryState = diagInfo.getBatteryState();
			if(batteryState != -1)
			{
				mImageBattery.setVisibility(View.VISIBLE);
				int drawableId = 0;
				// Unknown battery values leave drawableId at 0, so the icon is shown but its image
				// is not changed.
				switch(batteryState) {
				case DACameraSocketInterface.BATTERY_STATE_FULL:	drawableId = R.drawable.ic_battery_04; break;
				case DACameraSocketInterface.BATTERY_STATE_MEDIUM:	drawableId = R.drawable.ic_battery_03; break;
				case DACameraSocketInterface.BATTERY_STATE_LOW:	drawableId = R.drawable.ic_battery_02; break;
				case DACameraSocketInterface.BATTERY_STATE_EMPTY:	drawableId = R.drawable.ic_battery_01; break;
				}
				cameraState = diagInfo.getCameraState();
			    utility.setCameraState(cameraState);
			    if (drawableId != 0) {
				    mImageBattery.setBackgroundResource(drawableId);
			    }
			}
			if(remainSec != -1)
			{
				 // The low-memory warning shows when 30 minutes or less of recording space remain.
				 if(DATimeDateFormatter.convertSecondsToMinutes(remainSec) <= 30)
					 showOverlayDiagnosticMsg(OVERLAY_DIAGNOSTIC_MSG_TIMEOUT, getResources().getString(R.string.strMemoryLow));			
							
			}
								
						
		}
		/**
		 * IVideoPlayer callback; no action is taken.
		 */
		@Override
		public void eventHardwareAccelerationError() {
		}

		@Override
		public void notificationReceivedFromFVHD() {
			if(binder != null)
			{
				DATCPMsgCoder respObj = binder.getNotifierObject();
				if(respObj.getCommand() == DACameraSocketInterface.DIAGNOSTIC_INFO)
					handleDiagnosticInfo(respObj);
				else if(respObj.getCommand() == DACameraSocketInterface.START_RECORD)
				{
					mButtonVideoRecord.setVisibility(View.INVISIBLE);
					mButtonVideoStop.setVisibility(View.VISIBLE);
					mButtonVideoStop.setEnabled(true);
					bRecording = true;
		            mTextViewHeaderOverlayTitleTime.setText(R.string.strVideoRecording);
		            utility.setCameraState(DACameraSocketInterface.CAMERA_STATE_RECRODING);

				}
				else if(respObj.getCommand() == DACameraSocketInterface.STOP_RECORD)
				{
					mButtonVideoStop.setVisibility(View.INVISIBLE);
					mButtonVideoStop.setEnabled(false);
					mButtonVideoRecord.setVisibility(View.VISIBLE);
					mButtonVideoRecord.setEnabled(true);
					bRecording  = false;
		            mTextViewHeaderOverlayTitleTime.setText(R.string.strLiveStreamingTitle);
		            // Unlike the response path, a stop notification records the pre-event state
		            // rather than standby.
		            utility.setCameraState(DACameraSocketInterface.CAMERA_STATE_PRE_EVENT);
				}
			}
			
		}
		
		/**
		 * The location button shows only while recording and is removed from layout otherwise.
		 */
		private void updateCameraState(boolean bRecording)
		{
			if (bRecording) {
				utility.setCameraState(DACameraSocketInterface.CAMERA_STATE_RECRODING);
				mButtonLocation.setVisibility(View.VISIBLE);
			} else {
				utility.setCameraState(DACameraSocketInterface.CAMERA_STATE_STANDBY);
				mButtonLocation.setVisibility(View.GONE);		
			}
		}

		
		/**
		 * Each click toggles geotagging. Switching it off removes updates, detaches the binder and
		 * stops the tracker's task.
		 * Switching it on starts a tracker and uses the network provider if enabled. If GPS is
		 * off, location settings open instead of GPS updates starting.
		 */
		private void geoTagClicked(){
			int drawable;
		
			if(bGpsUpdate == false){
				
				
				drawable=R.drawable.ic_location;
				bGpsUpdate = true;
			}
			else{
				bGpsUpdate = false;
				drawable=R.drawable.ic_location_off;				
			}
			
			mButtonLocation.setBackgroundResource(drawable);
			if(bGpsUpdate == false){				
					if(locManager != null && gpsAsyncTask!=null){
						locManager.removeUpdates(gpsAsyncTask);
						gpsAsyncTask.setBinder(null);
						gpsAsyncTask.stopRunning();
						gpsAsyncTask = null;
					}
				}
			else{
			
					// A tracker is made only when none exists; it is given the binder and kept in
					// gpsAsyncTask for onPause, onResume and onDestroy.
					if(gpsAsyncTask == null){
					gpsAsyncTask = new DALocationTracker();
					gpsAsyncTask.execute(getBaseContext());
					gpsAsyncTask.setBinder(binder);
					
					// Kept in the field so onPause and onResume can remove and request updates
					// again.
					locManager = (LocationManager)getBaseContext().getSystemService(LOCATION_SERVICE); 

					if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) 
					{  
					  locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, DALocationTracker.MIN_TIME_ELAPSE_BW_UPDATES, DALocationTracker.MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsAsyncTask);
					}
					
					// With GPS off, location settings open instead, while network updates may
					// already be running.
					if (! locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					{
						Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	 					startActivity(i);  
					}
					else 
					{
						locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, DALocationTracker.MIN_TIME_ELAPSE_BW_UPDATES, DALocationTracker.MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsAsyncTask);
					}
				}
			}
				
		}	
	
}
