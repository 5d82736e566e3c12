/*
 * Pairs a video count with a linked list of video details; the count is set separately and is not
 * derived from the list size, and the list stays null until set.
 */
package com.norridor.fvhd.businesslayer;

import java.util.LinkedList;

public class DAVideoList {

	private int numOfVideos;
	private LinkedList<DAVideoDetails> videoList;

	public int getNumOfVideos() {
		return numOfVideos;
	}

	public void setNumOfVideos(int numOfVideos) {
		this.numOfVideos = numOfVideos;
	}

	public LinkedList<DAVideoDetails> getVideoList() {
		return videoList;
	}

	public void setVideoList(LinkedList<DAVideoDetails> videoList) {
		this.videoList = videoList;
	}
}
