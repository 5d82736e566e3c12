/*
 * Groups the DAMarkInfo entries of one video with that video's name. setMarkInfo stores the given
 * list reference itself rather than a copy.
 */
package com.norridor.fvhd.businesslayer;

import java.util.ArrayList;

public class DAMarkInfoList {

	ArrayList<DAMarkInfo> markList;
	
	String videoName;
	
	public ArrayList<DAMarkInfo> getMarkList() {
		return markList;
	}
	
	public void setMarkInfo(ArrayList<DAMarkInfo> markList) {
		this.markList = markList;
	}
	
	public String getVideoName() {
		return videoName;
	}
	
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	
	
}
