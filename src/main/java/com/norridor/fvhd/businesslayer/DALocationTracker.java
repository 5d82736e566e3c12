/*
 * Background task that keeps a loop alive until it is stopped while also acting as a location
 * listener. Each location update is kept as the latest fix, converted to fixed-point integer
 * degrees and forwarded through the binder's sendGpsInfo if a binder has been set. The
 * synchronized getters read that latest fix, and stopRunning ends the loop.
 */
package com.norridor.fvhd.businesslayer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;

import com.norridor.fvhd.businesslayer.socket.DATCPFvhdBinder;

public class DALocationTracker extends AsyncTask< Context, Void, Void > implements LocationListener
{
    public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;      // in Meters
	public static final long  MIN_TIME_ELAPSE_BW_UPDATES = 1000;  //in milliseconds
    /**
     * Degrees are scaled to fixed point, so 51.5 becomes 515000000. The extreme of 180 degrees
     * gives 1800000000, which still fits below the int limit of 2147483647. The cast drops the
     * fraction toward zero.
     */
    public static int LOCATION_FLOAT_TO_INT_CONVERT_FACTOR = 10000000;  // for converting the latitude/longitude  float  values to  integer
	private volatile boolean bThreadRun = true;
	Context context = null;
	Location location = null;
	DATCPFvhdBinder binder = null;
	
	protected void onPreExecute() 
    {	   
		super.onPreExecute ();
    }
	
	protected void onPostExecute ( Void result )
    {
        super.onPostExecute ( result );
    }
      
    @Override
    protected Void doInBackground( Context... params )
    {   
    	context = params[0];
    	
    	// Polls the volatile flag every 100 ms. An interrupt from cancel(true) is caught and
    	// printed, and the loop exits at the next flag check.
    	while(bThreadRun == true)
    	{
    		try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			
				e.printStackTrace();
			}
    	}
        
    	return null;
    }
   
	@Override
	public void onLocationChanged(Location location) {
		
		// Kept so that isLocationAvaialble and the coordinate getters can report the latest fix.
		this.location = location;
		
		int latitude = (int)(location.getLatitude()*LOCATION_FLOAT_TO_INT_CONVERT_FACTOR);
		int longitude = (int)(location.getLongitude()*LOCATION_FLOAT_TO_INT_CONVERT_FACTOR);
		
		if(binder != null)
			binder.sendGpsInfo(latitude, longitude);
		
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		

		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	synchronized public boolean isLocationAvaialble()
	{
		return location != null;
	}
	
	synchronized public int getLatitude()
	{
		// Returns 0 when no fix has arrived yet, so callers use isLocationAvaialble to tell "no
		// fix" apart from a true zero coordinate.
		int latitude = 0;
		
		if (location != null)
		{
			latitude = (int)(location.getLatitude()*LOCATION_FLOAT_TO_INT_CONVERT_FACTOR);
		}
		
		return latitude;
	}
	
	synchronized public int getLongitude()
	{
		int longitude = 0;
		
		if (location != null)
		{
			longitude = (int)(location.getLongitude()*LOCATION_FLOAT_TO_INT_CONVERT_FACTOR);
		}
		
		return longitude;
	}
	
	public void stopRunning() 
    {
		// The flag is cleared before cancel(true), so when the interrupted sleep returns, the loop
		// condition is already false.
		bThreadRun = false;
		cancel(true);		
	}

	public void setBinder(DATCPFvhdBinder binder) {
		
		this.binder = binder;
	}
}
