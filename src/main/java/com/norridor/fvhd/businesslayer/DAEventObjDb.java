/*
 * Plain holder that pairs an event ID with its description. The fields are package-private, so
 * code in the same package can also set them directly.
 */
package com.norridor.fvhd.businesslayer;

public class DAEventObjDb 
{    
	String eventID;
	
	String eventDescription;

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventId(String eventId) {
		this.eventID = eventId;
	}

}
