/*
 * Holds one camera diagnostic snapshot: the battery state, sorted into a bucket from a raw level,
 * the camera status code, and the seconds of recording memory left.
 */
package com.norridor.fvhd.businesslayer;

import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;

public class DADiagnosticInfo 
{    

	private int mBatteryState;
	private int mCameraStatus;
	private int memLeftInSeconds;
	
    public int getBatteryState() 
    {
		return mBatteryState;
	}

	public void setBatteryState(int curLevel) 
	{	
		
		// The checks run top down, so a level exactly equal to a boundary lands in the higher
		// state. Any level below FVHD_VOLTAGE_LOW_LL, including negative values, falls through to
		// BATTERY_STATE_EMPTY.
		if (curLevel>= DACameraSocketInterface.FVHD_VOLTAGE_FULL_LL)
		{
			mBatteryState = DACameraSocketInterface.BATTERY_STATE_FULL;
		}
		else if ((curLevel>= DACameraSocketInterface.FVHD_VOLTAGE_MEDIUM_LL) && (curLevel<= DACameraSocketInterface.FVHD_VOLTAGE_FULL_LL) )
		{
			mBatteryState = DACameraSocketInterface.BATTERY_STATE_MEDIUM;
		}
		else if ((curLevel>= DACameraSocketInterface.FVHD_VOLTAGE_LOW_LL) && (curLevel<= DACameraSocketInterface.FVHD_VOLTAGE_MEDIUM_LL) )
		{
			mBatteryState = DACameraSocketInterface.BATTERY_STATE_LOW;
		}
		else 
		{
			mBatteryState = DACameraSocketInterface.BATTERY_STATE_EMPTY;
		}
		
	}

	public int getCameraState() 
	{
		return mCameraStatus;
	}

	public void setCameraStatus(int status) 
	{
		mCameraStatus = status;
	}

	public int getMemLeftInSeconds() 
	{
		return memLeftInSeconds;
	}

	public void setMemLeftInSeconds(int memLeftInSeconds) 
	{
		this.memLeftInSeconds = memLeftInSeconds;
	}
}
