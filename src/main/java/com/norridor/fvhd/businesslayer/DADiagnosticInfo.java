package com.norridor.fvhd.businesslayer;

/**
 * Holds the latest battery state, camera status and remaining recording seconds.
 */
public class DADiagnosticInfo 
{    

	private int mBatteryState;
	private int mCameraStatus;
	private int memLeftInSeconds;
	
    public int getBatteryState() 
    {
		return mBatteryState;
	}

	/**
	 * Maps a raw level onto states 0 to 3, rising as the level drops. Exactly 3642 gives 0 and
	 * exactly 3585 gives 1, because the earlier branch wins.
	 */
	public void setBatteryState(int curLevel) 
	{	
		
		if (curLevel>= 3642)
		{
			mBatteryState = 0;
		}
		else if ((curLevel>= 3585) && (curLevel<= 3642) )
		{
			mBatteryState = 1;
		}
		else if ((curLevel>= 3480) && (curLevel<= 3585) )
		{
			mBatteryState = 2;
		}
		else 
		{
			mBatteryState = 3;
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
