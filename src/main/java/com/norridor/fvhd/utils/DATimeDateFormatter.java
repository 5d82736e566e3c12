package com.norridor.fvhd.utils;

import android.content.Context;
import android.util.Log;

import com.norridor.fvhd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for relative times, durations and time zones.
 */
public class DATimeDateFormatter
{

	/**
	 * compares current time and date with video captured date.
	 * 
	 * @param context 			: used to get string from resource(String.xml)
	 * @param videoDateString	: Video captured date
	 * @param videoTimeString	: Video captured time
	 * @param currentDateString	: Current date
	 * @param currentTimeString : Current time
	 * @return String			: formated string.
	 */


	public static String compareAndFormatDateTime(Context context, String videoDateString, String videoTimeString, String currentDateString, String currentTimeString)
	{
		String formatedString = null;
		try
		{
			Date videoDate = null;
			Date currentDate = null;

			if(videoDateString != null){
				// A null date string leaves its Date null, and the method then returns null.
				videoDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).parse(videoDateString+" "+videoTimeString);
			}
			if(currentDateString != null){
				currentDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).parse(currentDateString+" "+currentTimeString);
			}
			if(videoDate == null || currentDate == null){
				return null;
			}

			if(currentDate.getTime() > videoDate.getTime()){

				// For example, a diff of 9,000,000 ms is 2 h 30 min. The hours branch wins, giving
				// "2" plus the hours-ago text, and the minutes are dropped.
				long diff = currentDate.getTime() - videoDate.getTime();
				long diffSeconds = diff / 1000 % 60;
				long diffMinutes = diff / (60 * 1000) % 60;
				long diffHours = diff / (60 * 60 * 1000) % 24;
				long diffDays = diff / (24 * 60 * 60 * 1000);

				if(diffDays > 0)
				{
					SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm, MM/dd/yyyy", Locale.US);
					formatedString = myFormat.format(videoDate);
				}
				else if(diffHours > 0)
				{
					if(diffHours > 1)
					{
						formatedString = String.valueOf(diffHours)+" "+context.getResources().getString(R.string.strHoursAgo);
					}
					else
					{
						formatedString = String.valueOf(diffHours)+" "+context.getResources().getString(R.string.strHourAgo);
					}
				}
				else if(diffMinutes > 0)
				{
					if(diffMinutes > 1)
					{
						formatedString = String.valueOf(diffMinutes)+" "+context.getResources().getString(R.string.strMinutesAgo);
					}
					else
					{
						formatedString = String.valueOf(diffMinutes)+" "+context.getResources().getString(R.string.strMinuteAgo);
					}
				}
				else if(diffSeconds > 0)
				{
					formatedString = String.valueOf(diffSeconds)+" "+context.getResources().getString(R.string.strSecondsAgo);
				}

			}
			else{
				// A video time equal to or later than the current time gets the absolute format,
				// like the one-day-or-more case.
				SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm, MM/dd/yyyy", Locale.US);
				formatedString = myFormat.format(videoDate);
			}
		}
		catch (ParseException e) {

			// On a parse failure the method returns null.
			e.printStackTrace();

		}

		return formatedString;
	}


	/**
	 * Formats an "HH:mm:ss" duration into a readable string with the given unit labels.
	 * @param videoDurationTime
	 * @param hour
	 * @param mins
	 * @param sec
	 * @return
	 */
	public static String formatVideoDurationTime(String videoDurationTime, String hour, String mins, String sec)
	{
		String formatedString = null;
		String delims = ":";
		// An empty duration becomes "00:00:00", which formats as "00 mins, 00 sec" using the given
		// labels. Fewer than three tokens is an invalid duration.
		videoDurationTime = videoDurationTime.length()>0?videoDurationTime:"00:00:00";
		String[] durationToken = videoDurationTime.split(delims);

		try
		{
			// These parses only validate the tokens. The values are parsed again below.
			Integer.parseInt( durationToken[0] );
			Integer.parseInt( durationToken[1] );
			Integer.parseInt( durationToken[2] );

		}
		catch( NumberFormatException | ArrayIndexOutOfBoundsException e )
		{
			Log.e("format", "Invalid integer");
			return "Invalid duration";
		}

		int hrs = Integer.valueOf(durationToken[0]);
		int min = Integer.valueOf(durationToken[1]);
		int seconds = Integer.valueOf(durationToken[2]);

		if(hrs > 0){

			formatedString = String.format("%02d", hrs)+" "+hour+", "+String.format("%02d",min)+" "+mins+", "+String.format("%02d",seconds)+" "+sec;

		}else{

			formatedString = String.format("%02d",min)+" "+mins+", "+String.format("%02d",seconds)+" "+sec;
		}

		return formatedString;
	}

	/**
	 * Converts an "HH:mm:ss" duration into total seconds, or -1 if it can't be parsed.
	 * @param videoDurationTime
	 * @return
	 */
	public static long formatVideoDurationToSeconds(String videoDurationTime)
	{
		long totalSecs = 0;
		String delims = ":";
		String[] durationToken = videoDurationTime.split(delims);
		try{
			Integer.parseInt( durationToken[0] );
			Integer.parseInt( durationToken[1] );
			Integer.parseInt( durationToken[2] );

		}
		catch( NumberFormatException | ArrayIndexOutOfBoundsException e )
		{
			Log.e("format", "Invalid integer");
			return -1;
		}

		int hours = Integer.valueOf(durationToken[0]);
		int minutes = Integer.valueOf(durationToken[1]);
		int seconds = Integer.valueOf(durationToken[2]);

		// For example, "01:02:03" gives 3723. The sum is computed in int before widening to long.
		totalSecs = hours * 60 * 60 + minutes * 60 + seconds;

		return totalSecs;
	}

	/**
	 * Formats milliseconds as hours and minutes with the given unit labels.
	 * @param millis
	 * @param strHr
	 * @param strMin
	 * @return
	 */
	public static String formatTimeFromMillis(long millis, String strHr, String strMin)
	{
		// Hours are not wrapped at 24. For example, 3,900,000 ms gives "01" hr "5" min: minutes up
		// to 10 are printed unpadded.
		int hrs = (int) ((TimeUnit.MILLISECONDS.toHours(millis)));
		int min = (int) (millis/(60 * 1000) % 60);

		String formattedString = null;

		if(hrs > 0){
			if(min > 10){
				formattedString = String.format("%02d", hrs)+" "+strHr+" "+String.format("%02d",min)+" "+strMin;
			}else{
				formattedString = String.format("%02d", hrs)+" "+strHr+" "+String.format("%1d",min)+" "+strMin;
			}


		}else{
			formattedString = String.format("%02d", min)+" "+strMin;
		}

		return formattedString;
	}

	/**
	 * Formats milliseconds as "HH:mm:ss", or "mm:ss" when under an hour.
	 * @param millis
	 * @return
	 */
	public static String formatTimeFromMillis(long millis)
	{
		// Hours wrap at 24. For example, 90,000,000 ms (25 h) gives "01:00:00", and exactly 24 h
		// gives "00:00".
		int hrs = (int) ((TimeUnit.MILLISECONDS.toHours(millis)) % 24);
		int min = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
		int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) % 60);



		String formattedString = null;

		if(hrs > 0){

			formattedString = String.format("%02d", hrs)+":"+String.format("%02d",min)+":"+String.format("%02d",sec);
		}
		else{

			formattedString = String.format("%02d",min)+":"+String.format("%02d",sec);
		}

		return formattedString;
	}

	/**
	 * Converts seconds to whole minutes.
	 * @param seconds
	 * @return
	 */
	public static int convertSecondsToMinutes(int seconds){

		// Integer division truncates, so 119 gives 1.
		int minutes =   seconds / 60;

		return minutes;
	}
	/**
	 * Sets the formatter's time zone from a UTC offset in minutes
	 * @param sdf SimpleDateFormat object
	 * @param tzOffset offset from UTC in minutes
	 * @param dst whether the zone should use daylight savings time
	 */
	public static void setUTCTimeZoneFromOffset(SimpleDateFormat sdf, int tzOffset, boolean dst)
	{
		// getAvailableIDs expects milliseconds, so -300 minutes becomes -18,000,000. The first ID
		// whose daylight-time use matches dst is taken.
		String[] tzIDs = TimeZone.getAvailableIDs(tzOffset * 60 * 1000);
		int zoneNum = 0;
		for (zoneNum = 0; zoneNum < tzIDs.length; zoneNum++)
		{
			if (TimeZone.getTimeZone(tzIDs[zoneNum]).useDaylightTime() == dst)
			{
				sdf.setTimeZone(TimeZone.getTimeZone(tzIDs[zoneNum]));
				break;
			}
		}
		// If no ID matched, fall back to GMT with its raw offset set to the requested minutes.
		if (zoneNum >= tzIDs.length)
		{
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			sdf.getTimeZone().setRawOffset(tzOffset * 60 * 1000);
		}
	}
}
