/*
 * Carries one camera's reply to the alive broadcast as a plain bean whose setters store each value
 * unchecked and whose getters return it unchanged.
 */
package com.norridor.fvhd.businesslayer;

/**
 * A camera that answered the alive broadcast: its IP address, name, serial number and state
 * (0 standby, 1 recording, 2 pre-event).
 */
public class DACameraDetails {
	private String cameraIp;
	private String cameraName;
	private String cameraSerialNo;
	/**
	 * Stored as given: nothing here limits it to the three states named above, so a caller must
	 * check the value before treating it as one of them.
	 */
	private int cameraState;

	public String getCameraIp() {
		return cameraIp;
	}

	public void setCameraIp(String cameraIp) {
		this.cameraIp = cameraIp;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getCameraSerialNo() {
		return cameraSerialNo;
	}

	public void setCameraSerialNo(String cameraSerialNo) {
		this.cameraSerialNo = cameraSerialNo;
	}

	public int getCameraState() {
		return cameraState;
	}

	public void setCameraState(int cameraState) {
		this.cameraState = cameraState;
	}
}
