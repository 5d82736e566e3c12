/*
 * Holds the metadata recorded for one video: its name, event, incident, reference number,
 * descriptive person fields, GPS flag and fixed-point coordinates, review state and a fixed-length
 * workflow state. getSize totals a byte length from the strings plus fixed-size parts.
 */
package com.norridor.fvhd.businesslayer;

import com.norridor.fvhd.businesslayer.configparser.DAConfigConsts;

public class DAMetaData 
{

	private String videoName = null;
	
	private String eventId = null;
	
	private String eventDesc = null;
	
	private String incident = null;
	
	private String referenceNo = null;
	
	private String gender = null;
	
	private String age = null;
	
	private String ethnicity = null;
	
	private byte gpsInfoAvailable;
	
	private byte reviewdState;
	
	private int latitude;
	
	private int longitude;
	/**
	 * The array is allocated once at the fixed workflow length and owned by this object.
	 */
	private byte[] workflowState = new byte[DAConfigConsts.WORKFLOW_ID_LEN_BYTES];

	
	
	/**
	 * Gender, age, ethnicity and the eventId string are not counted. Lengths are String.length()
	 * character counts. With a 5-character videoName and every other string null, the count goes
	 * 1, then 6, 7, 8, 9, 10, 15, 23, plus the event and workflow length constants.
	 */
	public int getSize()
	{
		int size = 0;
		
		size++;
		
		
		if(videoName != null)
		{
			// This assignment replaces the running count instead of adding to it, so the earlier
			// increment only counts when videoName is null.
			size = videoName.length() + 1;
		}
		
		size++;
		
		size++;
		if(eventDesc != null)
		{
			size += eventDesc.length();
		}
		
		size++;
		if(incident != null)
		{
			size += incident.length();
		}
		
		size++;
		if(referenceNo != null)
		{
			size += referenceNo.length();
		}
		
		size +=5;
		size +=8;
		
		size += DAConfigConsts.EVENT_ID_LEN_BYTES;
		size += DAConfigConsts.WORKFLOW_ID_LEN_BYTES;
		
		
		return size;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getEventDesc() {
		return eventDesc;
	}
	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}
	public String getIncident() {
		return incident;
	}
	public void setIncident(String incident) {
		this.incident = incident;
	}
	public String getReferenceNo() {
		return referenceNo;
	}
	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getEthnicity() {
		return ethnicity;
	}
	public void setEthnicity(String ethnicity) {
		this.ethnicity = ethnicity;
	}
	public byte getGpsInfoAvailable() {
		return gpsInfoAvailable;
	}
	public void setGpsInfoAvailable(byte gpsInfoAvailable) {
		this.gpsInfoAvailable = gpsInfoAvailable;
	}
	public byte getReviewdState() {
		return reviewdState;
	}
	public void setReviewdState(byte reviewd) {
		this.reviewdState = reviewd;
	}
	
	public int getLatitude() 
	{
		return latitude;
	}
	public void setLatitude(int latitude) 
	{
		this.latitude = latitude;
	}
	public int getLongitude() 
	{
		return longitude;
	}
	
	/**
	 * Returns the internal array itself, so a caller's writes change this object's state.
	 */
	public byte[] getWorkflowState() 
	{
		return workflowState;
	}
	public void setWorkflowState(byte[] workflowState) 
	{
		// Copies exactly WORKFLOW_ID_LEN_BYTES bytes into the owned array. A shorter source throws
		// ArrayIndexOutOfBoundsException, and a null source throws NullPointerException.
		System.arraycopy(workflowState, 0, this.workflowState, 0, DAConfigConsts.WORKFLOW_ID_LEN_BYTES);
	}
	
	public void setLongitude(int longitude) 
	{
		this.longitude = longitude;
	}	
}
