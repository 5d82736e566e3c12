/*
 * Carries one video's name, event, date, duration, time, size and thumbnail as shown in the video
 * list. Each text field has a companion length field, and each is set on its own, so nothing keeps
 * a length equal to its string's length. The strings and the thumbnail stay null and the numbers
 * stay 0 until a setter runs, so readers must handle those defaults.
 */
package com.norridor.fvhd.businesslayer;

public class DAVideoDetails {
	
	private int videoNameLen = 0;
	private String videoName = null;
	private int eventNameLen = 0;
	private String eventName = null;
	private int dateLen = 0;
	private String date = null;
	private int durationLen = 0;
	private String duration = null;
	private int timeLen = 0;
	private String time = null;
	/**
	 * Size kept as a float, which allows fractional values.
	 */
	private float size = 0;
	
	/**
	 * Stays null until setThumbNail is called.
	 */
	private DAThumbnail thumbNail;

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getVideoNameLen() {
		return videoNameLen;
	}

	public void setVideoNameLen(int videoNameLen) {
		this.videoNameLen = videoNameLen;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public int getEventNameLen() {
		return eventNameLen;
	}

	public void setEventNameLen(int eventNameLen) {
		this.eventNameLen = eventNameLen;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public int getDateLen() {
		return dateLen;
	}

	public void setDateLen(int dateLen) {
		this.dateLen = dateLen;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDurationLen() {
		return durationLen;
	}

	public void setDurationLen(int durationLen) {
		this.durationLen = durationLen;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getTimeLen() {
		return timeLen;
	}

	public void setTimeLen(int timeLen) {
		this.timeLen = timeLen;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public DAThumbnail getThumbNail() {
		return thumbNail;
	}

	public void setThumbNail(DAThumbnail thumbNail) {
		this.thumbNail = thumbNail;
	}

	
}
