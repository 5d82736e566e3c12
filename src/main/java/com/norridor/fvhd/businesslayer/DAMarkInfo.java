/*
 * Holds one video mark as a plain bean whose setters store values unchecked; the only link between
 * a mark and its video is videoName.
 */
package com.norridor.fvhd.businesslayer;

/**
 * One mark of a recorded video as the camera keeps it: who made it (0 camera, 1 mobile app), its
 * time in seconds from the start, its title and its notes.
 */
public class DAMarkInfo {
	private String videoName;
	/**
	 * A byte holding 0 or 1 as described above; any other value is stored without complaint.
	 */
	private byte markSource;
	/**
	 * Whole seconds from the video's start; no check keeps it non-negative or inside the video's
	 * length.
	 */
	private int timeInSeconds;
	private String title;
	private String notes;

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public byte getMarkSource() {
		return markSource;
	}

	public void setMarkSource(byte markSource) {
		this.markSource = markSource;
	}

	public int getTimeInSeconds() {
		return timeInSeconds;
	}

	public void setTimeInSeconds(int timeInSeconds) {
		this.timeInSeconds = timeInSeconds;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
