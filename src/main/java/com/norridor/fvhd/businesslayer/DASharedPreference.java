/*
 * Holds the string keys and preference file names under which the app stores camera state, video
 * playback position, video metadata, time settings and streaming mode in Android shared
 * preferences, so that every writer and reader of one value uses the same spelling.
 */
package com.norridor.fvhd.businesslayer;

/*
 * Holds the shared preference keys
 */
public class DASharedPreference 
{
	/**
	 * Preference file name for the camera group; the KEY_CAMERA_* keys and the video count below
	 * are looked up inside whichever file the caller opens.
	 */
	public static final String CAMERA_PREF_NAME      = "camera_preference";
	public static final String KEY_CAMERA_NAME       = "camera_name";
	public static final String KEY_CAMERA_STATE      = "camera_status";
	public static final String KEY_CAMERA_SERIAL     = "camera_serial";
	public static final String KEY_CAMERA_IP         = "camera_ip";
	public static final String KEY_NUMBER_OF_VIDEOS  = "camera_number_of_videos";
	public static final String KEY_THUMBNAIL_AVAILABLE      = "thumbnail_status";
	/**
	 * A separate preference file name for the video playback group; it is a file name, not a key,
	 * and the keys that follow are used within it.
	 */
	public static final String VIDEO_PLAY_PAUSE_TIME_PREF         = "video_play_pause_preference";
	/**
	 * The stored key string is spelled "video_puase_time", and it must stay exactly that for
	 * values saved earlier to be found again.
	 */
	public static final String KEY_VIDEO_PAUSE_TIME  = "video_puase_time";
	public static final String KEY_VIDEO_NAME = "video_name";
	public static final String KEY_VIDEO_CREATION_TIME = "video_creation_time";
	public static final String KEY_VIDEO_SIZE_IN_MB = "video_size_in_mb";
	public static final String KEY_VIDEO_LENGTH_SECONDS = "video_length_seconds";
	public static final String KEY_VIDEO_LENGTH_DISPLAY_FORMAT = "video_length_display_format";
	public static final String KEY_VIDEO_INCIDENT_TYPE = "video_incident_type";
	
	/**
	 * Keys for the device clock settings: time zone offset, daylight saving flag and time format.
	 */
	public static final String KEY_FVHD_TIME_ZONE_OFFSET = "time_zone_offset";
	public static final String KEY_FVHD_DST_ENABLED = "dst_enabled";
	public static final String KEY_FVHD_TIME_FORMAT = "timer_format";
	
	public static final String KEY_VIDEO_THUMBNAIL_DETAILS = "video_thumbnail_details";
	
	public static final String KEY_VIDEO_THUMBNAIL_BIT_MAP = "thumbnail";

	public static final String KEY_LIVE_STREAMING_MODE = "live_streaming_mode";

}
