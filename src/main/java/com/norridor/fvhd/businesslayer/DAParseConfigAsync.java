/*
 * Behind a progress dialog, checks the config file on external storage and decides whether the
 * local SQLite tables match it, reparsing the file into the database when needed. onPreExecute
 * shows the dialog. doInBackground opens the database, validates and initialises the parser,
 * compares the file date with the stored version info, may call parseConfigFile, clears the tables
 * on failure and closes the database. onPostExecute dismisses the dialog and passes the resulting
 * error type and file path to the listener.
 */
package com.norridor.fvhd.businesslayer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.norridor.fvhd.businesslayer.configparser.DAConfigParser;
import com.norridor.fvhd.businesslayer.configparser.DAConfigConsts;
import com.norridor.fvhd.businesslayer.configparser.DAEventInfo;
import com.norridor.fvhd.businesslayer.configparser.DAMobileAPProfile;
import com.norridor.fvhd.businesslayer.configparser.DAUserInfoFrame;
import com.norridor.fvhd.businesslayer.configparser.DAWorkflowInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class DAParseConfigAsync extends AsyncTask<DASQLiteHelper , Void, Boolean>
{
	
	private ProgressDialog mProgressDialog = null;
	private ConfigParseCompleted listener = null;
    
    /**
     * Written during doInBackground and handed to the listener in onPostExecute. It stays -1 only
     * until the task runs.
     */
    int parserDBErrorType = -1;
    String strInputFile = null;
    boolean bLogin = false;
    boolean bNewFileFromLogin = false;
	
	public interface ConfigParseCompleted 
    {
        void configParseDone(int parserDBErrorType, String strInputFile); 
    }
	
	public DAParseConfigAsync(ProgressDialog progress, ConfigParseCompleted listener, boolean bLogin, boolean bNewFileFromLogin)
    {
        mProgressDialog = progress;

        isDBUpdated = false;
        
        this.listener = listener;
        
        File sdCard = Environment.getExternalStorageDirectory();
        
        strInputFile = sdCard.getAbsolutePath()+ DAConfigConsts.INPUT_FILE_NAME;
        
        this.bLogin = bLogin;
        
        this.bNewFileFromLogin = bNewFileFromLogin;
    }
	
	@Override
	protected void onPreExecute () 
	{
		super.onPreExecute ();
		// mProgressDialog must be non-null. It is shown here on the UI thread before the
		// background work starts.
		mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(DASQLiteHelper... params) 
	{
		// The helper must be passed to execute. Calling it with no argument throws
		// ArrayIndexOutOfBoundsException.
		DASQLiteHelper sqliteHelper = params[0];
		
		boolean ret = true;
		
		//Get DA Config Parser instance
		DAConfigParser configParser = DAConfigParser.getInstance();
		
		//Reset DA Config Parser
		configParser.reset();
		
		//Open the database
		sqliteHelper.openDB();
		
		// A missing or unusable file clears all five tables, so no stale configuration survives.
		parserDBErrorType = configParser.checkIfFileExists(strInputFile);	
		if (parserDBErrorType != DAConfigConsts.ERROR_TYPE_NONE)
        {
			clearDb(sqliteHelper);
			ret = false;
        }
		else
		{
	        parserDBErrorType = configParser.initConfigParser(strInputFile);
	        if ((parserDBErrorType != DAConfigConsts.ERROR_TYPE_NONE))
	        { 
	        	clearDb(sqliteHelper);
                ret = false;
	        }
	        else
	        {        
	            //Check if version info is present in DB
	        	Date configFileDateFromParser = configParser.getFileModificationDate();
	        	DAVersionInfo versionInfo = sqliteHelper.getVersionInfo();
	        	
	        	// On login with no new file, parsing happens only when no version row exists;
	        	// otherwise the result stays true with the error type from initConfigParser. In
	        	// every other case nothing is parsed. Differing stored and file dates give
	        	// NEW_CONFIG and false. Equal dates, or either date null, give NONE and true. No
	        	// version row gives NEW_CONFIG and false.
	        	if(bLogin == true && bNewFileFromLogin == false)
	        	{
	        		if(versionInfo == null)
	        		{
	        			ret = parseConfigFile(sqliteHelper, configParser);
	        		}
	        	}
	        	else
	        	{	        	
		            if (versionInfo != null)
		            {
		            	Date configFileDateFromDb = versionInfo.getConfigFileDate();
		            
		            	if((configFileDateFromDb != null && configFileDateFromParser != null))
		            	{
		            		if(!configFileDateFromDb.equals(configFileDateFromParser))
		            		{
		            			parserDBErrorType = DAConfigConsts.ERROR_TYPE_NEW_CONFIG;
		            			ret = false;
		            		}
		            		else
		            		{
		            			parserDBErrorType = DAConfigConsts.ERROR_TYPE_NONE;
		                        ret = true;
		            		}
		            	}
		            	else
		            	{
		            		parserDBErrorType = DAConfigConsts.ERROR_TYPE_NONE;
		                    ret = true;	
		            	}	            	
		            }
		            else
		            {
		            	parserDBErrorType = DAConfigConsts.ERROR_TYPE_NEW_CONFIG;
		            	ret = false;
		            }
	        	}
	        	
	        	// A false result in the date-comparison branch always carries NEW_CONFIG, so the
	        	// tables are cleared only after a parseConfigFile failure of another type. With
	        	// NEW_CONFIG, the existing rows are kept for the listener to act on.
	        	if(ret == false
	        			&& parserDBErrorType != DAConfigConsts.ERROR_TYPE_NEW_CONFIG)
	        	{
	        		clearDb(sqliteHelper);
	        	}
	        }     
	    }
		sqliteHelper.close();
		return ret;
	}

	@Override
	protected void onPostExecute (Boolean result) 
	{
		super.onPostExecute (result);
		// The dialog is dismissed before the listener runs, so the listener can open its own UI.
		mProgressDialog.dismiss();
		
		if(listener != null)
		{
			listener.configParseDone(parserDBErrorType, strInputFile);
		}
	}
	
	/**
	 * Wipes the five tables first, so a failure partway leaves them empty or partly filled. The
	 * caller then clears them again for any error type other than NEW_CONFIG.
	 */
	private boolean parseConfigFile(DASQLiteHelper sqliteHelper, DAConfigParser configParser)
	{
		boolean ret = true;
		sqliteHelper.deleteAllFromMobileApInfo();
		sqliteHelper.deleteAllFromUserInfo();
		sqliteHelper.deleteAllFromVersionInfo();
		sqliteHelper.deleteAllFromEventInfo();
		sqliteHelper.deleteAllFromWorkflowInfo();
		
		ArrayList<DAMobileAPProfile> mobileAPList = new ArrayList<DAMobileAPProfile>();
		ArrayList<DAEventInfo> eventInfo = null;
		ArrayList<DAWorkflowInfo> workflowInfo = null;
		
		try
		{
			parserDBErrorType = configParser.parseConfigFile();
			if(parserDBErrorType != DAConfigConsts.ERROR_TYPE_NONE)
			{
				ret = false;
			}
			else  // add file contents to db
			{
				mobileAPList = configParser.getMobileAPDetails();
				if(mobileAPList != null)
				{
					//first add the mobile AP details
				    for (int i = 0; i < mobileAPList.size(); i++) 
				    {
				    	DAMobileAPProfile mobileAPProfile = mobileAPList.get(i);
				    
				    	// The returned row ID becomes the foreign key for the users attached to
				    	// this profile.
				    	long ssidRowForeignKey = sqliteHelper.addNetworkInfo(mobileAPProfile);
				    	
				    	// we have the foreign key now, lets get the userids attached to that profile
				    	ArrayList<String> mobUserIds = mobileAPProfile.getUserIds();
				    	int numberOfUsers = mobUserIds.size();
				    	// For each user ID on the profile, scans every UFRAME user for the first
				    	// matching aurora ID string. For example, IDs "12" and "40" against frame
				    	// users 12 and 33 add only user 12; unmatched IDs are skipped silently.
				    	int numUsersInUFrame =	configParser.getNumberOfUsers();
				    	for (int j = 0; j < numberOfUsers; j++)
				    	{
				    		// now we gotta look for this users info from all the users in the UFRAME and add it 
	    					for (int x = 0; x < numUsersInUFrame; x++)
	    					{
	    						DAUserInfoFrame userInfoFrame = configParser.getUserInfo(x);
	    						String auroraId = userInfoFrame.getAuroraIDString();
	    						if (mobUserIds.get(j).equals(auroraId))
	    						{
	    							sqliteHelper.addUserInfo(userInfoFrame, ssidRowForeignKey);
	    							break;
	    						}
	    					}
				    	}
				    }
				}
				
			    // add event info to db
			    eventInfo = configParser.getEventInfo();
			    // A null event or workflow list throws NullPointerException here, which is caught
			    // below as INCORRECT_CONFIG.
			    for (int i = 0; i < eventInfo.size(); i++) 
			    {
			    	sqliteHelper.addEventInfo(eventInfo.get(i));
			    }
			    
			    // add workflow info to db
			    workflowInfo = configParser.getWorkflowInfo();
			    for (int i = 0; i < workflowInfo.size(); i++) 
			    {
			    	sqliteHelper.addWorkflowInfo(workflowInfo.get(i));
			    }
			    
				// The version row is written last, so its presence means parsing reached the end,
				// and a later login run with a version row skips reparsing.
				DAVersionInfo versionInfo = new DAVersionInfo();	
				Date configFileDateFromParser = configParser.getFileModificationDate();
				try 
				{
					long configFileVersionFromParser = configParser.getFileVersion();
					versionInfo.setConfigFileDate(configFileDateFromParser);
					versionInfo.setVersionNumber(configFileVersionFromParser);
					sqliteHelper.addVersionInfo(versionInfo);	
				} 
				catch (IOException e) 
				{
					// The event and workflow rows are already written at this point; the caller
					// clears them because this error type is not NEW_CONFIG.
					parserDBErrorType = DAConfigConsts.ERROR_TYPE_INCORRECT_CONFIG;
					ret = false;
				}
			}
		} 

		catch (IOException | NullPointerException e)
		{
			// Every exception maps to INCORRECT_CONFIG, and none escapes to doInBackground.
			parserDBErrorType = DAConfigConsts.ERROR_TYPE_INCORRECT_CONFIG;
			ret = false;
		}
		catch (Exception e)
		{
			parserDBErrorType = DAConfigConsts.ERROR_TYPE_INCORRECT_CONFIG;
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Deletes the same five tables that parseConfigFile empties before loading.
	 */
	private void clearDb(DASQLiteHelper sqliteHelper)
	{
		sqliteHelper.deleteAllFromMobileApInfo();
		sqliteHelper.deleteAllFromUserInfo();
		sqliteHelper.deleteAllFromVersionInfo();
		sqliteHelper.deleteAllFromEventInfo();
		sqliteHelper.deleteAllFromWorkflowInfo();
	}
	
	boolean isDBUpdated = false;
}
