package com.norridor.fvhd.businesslayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norridor.fvhd.businesslayer.configparser.DAConfigConsts;
import com.norridor.fvhd.businesslayer.configparser.DAConfigParser;
import com.norridor.fvhd.businesslayer.configparser.DAEventInfo;
import com.norridor.fvhd.businesslayer.configparser.DAMobileAPProfile;
import com.norridor.fvhd.businesslayer.configparser.DAUserInfoFrame;
import com.norridor.fvhd.businesslayer.configparser.DAWorkflowInfo;
import com.norridor.fvhd.utils.DAByteConversionUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Stores parsed configuration in an SQLCipher-encrypted database: user, network (mobile AP),
 * version, event and workflow tables. Every data method uses the field db, so openDB must run
 * first.
 */
public class DASQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "configFileDB.db";
	/**
	 * Raising this runs onUpgrade, which drops and recreates every table, so all stored
	 * configuration is lost.
	 */
	private static final int DATABASE_VERSION = 2;
	
	//definition of database rows-start
	public static final String TABLE_USERINFO = "UserInfo";
	public static final String AURORA_USERNAME = "auroraUserName";
	public static final String AURORA_ID = "auroraID"; 
	public static final String PWD_USERNAME = "pwdUserName";
	public static final String USER_ID = "UserId";
	public static final String PASSWORD_HASH = "passwordHash";
	public static final String SSID_ROW_FOREIGN_KEY = "ssidRowForeignKey";
	
	public static final String TABLE_NETWORKINFO = "NetworkInfo";
	public static final String ROW_ID = "_id";
	public static final String NSSID = "nSSID";
	public static final String NPASSWORD = "nPassword";
	public static final String NSECURITY = "nSecurity";
	
	public static final String TABLE_VERSIONINFO = "VersionInfo";
	public static final String CONFIG_DATE = "configDate";
	public static final String CONFIG_VERSION_NUMBER = "versionNumber";
	
	public static final String TABLE_EVENTINFO = "EventInfo";
	public static final String EVENT_ID = "eventId";
	public static final String EVENT_DESCRIPTION = "eventDescription";
	
	public static final String TABLE_WORKFLOWINFO = "WorkflowInfo";
	public static final String WORKFLOW_ID = "workflowId";
	public static final String WORKFLOW_DESCRIPTION = "workflowDescription";
	//definition of database rows-end
	
	SQLiteDatabase db;
	//create mobile ap database
	 String CREATE_MOBILEAPINFO_TABLE = "CREATE TABLE " 
	 	+TABLE_NETWORKINFO +"("
		+ROW_ID + " INTEGER PRIMARY KEY," 
		+NSSID+" TEXT NOT NULL,"
	    	+NPASSWORD+" TEXT,"
	    	+NSECURITY+" TEXT" +")";
	
	//create user info table
	String CREATE_USERINFO_TABLE = "CREATE TABLE "
	        + TABLE_USERINFO +"("
	    	+AURORA_USERNAME + " TEXT NOT NULL," 
	    	+AURORA_ID + " TEXT," 
	    	+PWD_USERNAME + " TEXT,"
	    	+USER_ID + " TEXT,"
	    	+PASSWORD_HASH + " TEXT,"
		+SSID_ROW_FOREIGN_KEY + " INTEGER, FOREIGN KEY ("+ SSID_ROW_FOREIGN_KEY+") REFERENCES " 
		+TABLE_NETWORKINFO+" ("+ROW_ID +")"+")";
		 
	
	//create version info table 
	 String CREATE_VERSIONINFO_TABLE = "CREATE TABLE " 
			+TABLE_VERSIONINFO +"("
			+CONFIG_DATE + " DATETIME,"
			+CONFIG_VERSION_NUMBER +" INTEGER" +")";

	//create event info table
	 String CREATE_EVENTINFO_TABLE = "CREATE TABLE "
		+TABLE_EVENTINFO +"(" 
		+EVENT_ID +" TEXT NOT NULL," 
		+EVENT_DESCRIPTION+" TEXT NOT NULL " +")";
		
	
	//create workflow info table
	 String CREATE_WORKFLOWINFO_TABLE = "CREATE TABLE " 
		+TABLE_WORKFLOWINFO +"("
		+WORKFLOW_ID + " BLOB NOT NULL," 
		+WORKFLOW_DESCRIPTION +" TEXT NOT NULL " +")";
	
	
	
	//constructor for the sql helper	    
	public DASQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
	    int version)     
	    {       
	        // The name and version arguments are ignored; DATABASE_NAME and DATABASE_VERSION are
	        // always used.
	        super(context, DATABASE_NAME, factory, DATABASE_VERSION);      
	    } 
	
	/**
	 * The native SQLCipher libraries must be loaded before any database is opened.
	 */
	public static void loadCiperLibs(Context mContext)
	{
		SQLiteDatabase.loadLibs(mContext);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		
		// SQLite lets UserInfo declare its foreign key to NetworkInfo before that table exists, so
		// this order works.
		db.execSQL(CREATE_USERINFO_TABLE);
		db.execSQL(CREATE_MOBILEAPINFO_TABLE);
		db.execSQL(CREATE_VERSIONINFO_TABLE);
		db.execSQL(CREATE_EVENTINFO_TABLE);		
		db.execSQL(CREATE_WORKFLOWINFO_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables, or do anything else it needs to upgrade to the new schema version
		//this can be used to update the database in the future versions of Mobile app
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NETWORKINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSIONINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORKFLOWINFO);
		// Rebuilds an empty schema, so the configuration must be loaded again after any upgrade.
		onCreate(db);		
		
	}
	
	@Override
	public synchronized void close() {
		// Acts only on this helper's own open handle. db is cleared afterwards so methods that
		// check it for null treat the database as closed.
		if ((db != null)&&(db.isOpen())){
			db.close();
			super.close();
                        db = null;
		}
	}
	//function to open the database
	public void openDB()
	{
		// Closes any earlier handle first so repeated calls leave one connection. The passphrase
		// also keys the file's encryption, so changing it makes an existing file unreadable.
		close();
		db = this.getWritableDatabase("fvhdMobileApp");
	}
	
	public void onOpen(SQLiteDatabase db) {
	    super.onOpen(db);
	    System.out.println("\n database opened");
	}   
	
	//add user information into the database
	public void addUserInfo(DAUserInfoFrame userInfo,long foreignKey)
		throws SQLiteException
	{
		// foreignKey is the row id returned by addNetworkInfo, so the network row must be added
		// first.
		ContentValues values = new ContentValues(); 
		values.put(AURORA_USERNAME, userInfo.getAuroraUserName());
	    	values.put(AURORA_ID, userInfo.getAuroraIDString());
	    	values.put(PWD_USERNAME,userInfo.getPwdUserName());
	    	values.put(USER_ID, userInfo.getUserIDString());
	    	values.put(PASSWORD_HASH, userInfo.getPwdHashString());
	    	values.put(SSID_ROW_FOREIGN_KEY, foreignKey);	      	
		try{
	  	  if (this.db.insert(TABLE_USERINFO, null, values) == -1)
	  	  	throw new SQLiteException();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			// The rethrown exception carries no message or cause; the printed stack trace is the
			// only detail.
			throw new SQLiteException();
		}
	}
	
	//add mobile ap information into database
	public long addNetworkInfo(DAMobileAPProfile mobApInfo)
	throws SQLiteException
	{	
		ContentValues values = new ContentValues();  
		values.put(NSSID, mobApInfo.getSsIdVal());
	    values.put(NPASSWORD, mobApInfo.getPassword());
	    values.put(NSECURITY,mobApInfo.getSsIdSecurityType()); 
	    	
		try{
			// Returns the new row id, which callers pass to addUserInfo as its foreign key.
			long val =  this.db.insert(TABLE_NETWORKINFO, null,values);
			if (val == -1)
				throw new SQLiteException();
			return val;
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			throw new SQLiteException();
		}
	}
	
	//delete function to delete all rows from the table for the given table name
	public void deleteAllFrom(String tableName){
		try
		{
			// tableName is joined into the SQL text, so only the TABLE_ constants belong here.
			// Errors are printed and not rethrown, so callers cannot tell if the delete ran.
			this.db.execSQL("DELETE FROM " + tableName + ";");
		}catch (SQLiteException e)
		{
			e.printStackTrace();
		}
	}
	
	//delete the entire mobile ap table information
	public void deleteAllFromMobileApInfo()
	{
		deleteAllFrom(TABLE_NETWORKINFO);
	}
	
	//delete the entire user info table information
	public void deleteAllFromUserInfo()
	{
		deleteAllFrom(TABLE_USERINFO);
	}
		
	//delete the entire version info table information
	public void deleteAllFromVersionInfo()
	{
		deleteAllFrom(TABLE_VERSIONINFO);
	}
	
	//delete the entire event info table information
	public void deleteAllFromEventInfo()
	{
		deleteAllFrom(TABLE_EVENTINFO);
	}
	
	//delete the entire workflow info table information
	public void deleteAllFromWorkflowInfo()
	{
		deleteAllFrom(TABLE_WORKFLOWINFO);
	}
	
	/**
     * Retrieves network info from the DB
     * @param userName: User Name
	 * @param password: Password associated with the user name
     * @return null, if information is not found or the password does not validate; DANetworkInfo structure if matching record is found
	 * @throws SQLiteException passes exception thrown by SQLite layer
    */
	public DANetworkInfo getNetworkInfo(final String userName, final String password)
	throws SQLiteException
	{	
		// Both tables are listed with no join condition, giving one row per NetworkInfo row. Only
		// the first is read, for the hash and foreign key. If NetworkInfo is empty, no row comes
		// back and null is returned even when the user exists.
		String selectQuery = "Select * FROM "+TABLE_USERINFO+","+TABLE_NETWORKINFO+" WHERE "+ AURORA_USERNAME + " = ?";		  
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(userName) });
		String pwdHash;
		DANetworkInfo dbNetworkInfo = null;
		// -1 means no validated user row was found, which skips the second query.
		int foreignKey = -1;
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{		  			
	  			pwdHash = cursor.getString(cursor.getColumnIndex(PASSWORD_HASH));
	  			// A failed password returns null, the same as an unknown user.
	  			if(DAConfigParser.validateUser(userName, password, pwdHash))
	  		    {
	  			    foreignKey = cursor.getInt(cursor.getColumnIndex(SSID_ROW_FOREIGN_KEY));
                }
	  			else
	  			{
	  				cursor.close();
	  				return dbNetworkInfo;
	  			}
			}			
		}
		if (cursor != null)
		{
			cursor.close();
		}
		
		if (foreignKey != -1)
		{
			// The key is compared as quoted text; the INTEGER PRIMARY KEY column's affinity turns
			// it back into a number, so the match still works.
			selectQuery = "Select * FROM "+TABLE_NETWORKINFO+" WHERE "+ ROW_ID + " =  \"" + foreignKey+"\"";
			dbNetworkInfo = new DANetworkInfo(); /*get the network info from the database*/
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					dbNetworkInfo.setNetPassword(cursor.getString(cursor.getColumnIndex(NPASSWORD)));					
					dbNetworkInfo.setNetSecurity(cursor.getString(cursor.getColumnIndex(NSECURITY)));					
					dbNetworkInfo.setNetSSID(cursor.getString(cursor.getColumnIndex(NSSID)));
				}
				else
				{
					// A foreign key that points at no NetworkInfo row also yields null.
					dbNetworkInfo = null;
				}
			}
			if (cursor != null)
				cursor.close();
		}  			
		return dbNetworkInfo;
	}
	
	/**
     * Retrieves Version info from the DB
     * @return null, if information is not found; DAVersionInfo structure with the configuration file date and version number 
    */
	public DAVersionInfo getVersionInfo()
	{
		  // Only the first row is read. This table is not cleared here, so earlier rows remain
		  // unless deleteAllFromVersionInfo is called.
		  String selectQuery = "Select * FROM "+TABLE_VERSIONINFO; /* get the information from the config information*/
		  Cursor cursor = db.rawQuery(selectQuery, null);
		  DAVersionInfo configVersionInfo = new DAVersionInfo();
		  if (cursor != null)
		  {			  
			  if (cursor.moveToFirst())
			  {
				  cursor.moveToFirst();
				  String dateString;
				  // Must match the pattern in addVersionInfo or parsing fails. On failure the date
				  // stays null but the version number is still set.
				  SimpleDateFormat dateFormat = 
		    			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
				  
				  dateString = cursor.getString(cursor.getColumnIndex(CONFIG_DATE));
				  try {
					configVersionInfo.setConfigFileDate(dateFormat.parse(dateString));
				} catch (ParseException e) {					
					e.printStackTrace();
				}
				  configVersionInfo.setVersionNumber(cursor.getInt(cursor.getColumnIndex(CONFIG_VERSION_NUMBER)));
			  }
			  else
			  {
				  configVersionInfo = null;
			  }
		  }
		  if (cursor != null)
			  cursor.close();		  
		  return configVersionInfo;
	}
	
	/**
     * insert version info into version info table
     * @param versionInfo: Structure that has version number and configuration file date
	 * @return The row id of the inserted row.
    */
	public long addVersionInfo(DAVersionInfo versionInfo)
	{
		ContentValues values = new ContentValues();  
		String dateString;
		// Must match the pattern in getVersionInfo so the stored date can be parsed back. It keeps
		// the milliseconds, so the date read back equals the file's full modification time.
		SimpleDateFormat dateFormat = 
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		dateString = dateFormat.format(versionInfo.getConfigFileDate());
		values.put(CONFIG_DATE, dateString);
		values.put(CONFIG_VERSION_NUMBER, versionInfo.getVersionNumber());
		
		// insert returns -1 when the row cannot be added.
		long rowID = this.db.insert(TABLE_VERSIONINFO, null, values);
		return rowID;
	}
	
    /**
     * insert event info into event info table
     * @param eventInfo: Structure that has event information
     * @throws SQLiteException is thrown by SQLite layer
     */
	public void addEventInfo(DAEventInfo eventInfo)
		throws SQLiteException
	{
		ContentValues values = new ContentValues();  
		values.put(EVENT_ID, eventInfo.getEventID());
		values.put(EVENT_DESCRIPTION, eventInfo.getEventDescription());
				              
		try{
			if (this.db.insert(TABLE_EVENTINFO, null, values) == -1)
				throw new SQLiteException();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			throw new SQLiteException();
		}
	}
	
	/**
     * get mapping between event description and event id
     * @return null if the database is not open, else array list of type DAEventObjDb
     */
	public ArrayList<DAEventObjDb> getEventInfo()
	{
		ArrayList<DAEventObjDb> dbEventArray = null;
		String selectQuery = "Select * FROM "+TABLE_EVENTINFO; /* get the information from the config information*/
	  
	  int noOfEvents;
	  String eventId;
	  String eventString;
	  // Returns null only when db is null; an empty table gives an empty list.
	  if (this.db != null)
	  {
		  Cursor cursor = this.db.rawQuery(selectQuery, null); //get the events from the table   
		  dbEventArray = new ArrayList<DAEventObjDb>();
		  if (cursor != null)
		  {
			  noOfEvents = cursor.getCount();
			  for (int i = 0; i < noOfEvents; i++)
			  {
				  DAEventObjDb dbEventObj = new DAEventObjDb();
				  // The cursor starts before the first row, so the first moveToNext lands on row
				  // 0.
				  cursor.moveToNext();
				  eventId = cursor.getString(cursor.getColumnIndex(EVENT_ID));
				  eventString = cursor.getString(cursor.getColumnIndex(EVENT_DESCRIPTION));
				  dbEventObj.setEventId(eventId);
				  dbEventObj.setEventDescription(eventString);
				  dbEventArray.add(dbEventObj);			  
			  }
			  cursor.close();
		  }
	  }
	  return dbEventArray;
	}
	
	/**
     * insert workflow info into workflow info table
     * @param workflowInfo: Structure that has workflow description and ID information
     * @throws SQLiteException is thrown by SQLite layer
     */
	public void addWorkflowInfo(DAWorkflowInfo workflowInfo)
		throws SQLiteException
	{
		ContentValues values = new ContentValues();  
		values.put(WORKFLOW_ID, workflowInfo.getWorkflowID());
		values.put(WORKFLOW_DESCRIPTION, workflowInfo.getWorkflowDescription());
				              
		try{
			if (this.db.insert(TABLE_WORKFLOWINFO, null, values) == -1)
				throw new SQLiteException();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			throw new SQLiteException();
		}
	}
	
	/**
     * get mapping between workflow id & description
     * @return null if the database is not open, otherwise ArrayList of DAWorkflowObjDb elements
     */
	public ArrayList<DAWorkflowObjDb> getWorkflowInfo()
	{
		ArrayList<DAWorkflowObjDb> dbWorkflowArray = null;
		String selectQuery = "Select * FROM "+TABLE_WORKFLOWINFO; /* get the information from the config information*/
	  
	
	  int noOfWorkflows;
	  byte [] workflowId = new byte[DAConfigConsts.WORKFLOW_ID_LEN_BYTES];
	  String workflowString;
	  if (this.db != null)
	  {
		  Cursor cursor = this.db.rawQuery(selectQuery, null);
		  dbWorkflowArray = new ArrayList<DAWorkflowObjDb>();		  
		  if (cursor != null)
		  {
			  noOfWorkflows = cursor.getCount();
			  for (int i = 0; i < noOfWorkflows; i++)
			  {
				  DAWorkflowObjDb dbWorkflowObj = new DAWorkflowObjDb();
				  cursor.moveToNext();
				  workflowId = cursor.getBlob(cursor.getColumnIndex(WORKFLOW_ID));
				  workflowString = cursor.getString(cursor.getColumnIndex(WORKFLOW_DESCRIPTION));
				  // setWorkflowId copies a fixed length, so each stored blob needs at least
				  // WORKFLOW_ID_LEN_BYTES bytes.
				  dbWorkflowObj.setWorkflowId(workflowId);
				  dbWorkflowObj.setWorkflowDescription(workflowString);
				  dbWorkflowArray.add(dbWorkflowObj);			  
			  }
			  cursor.close();			  
		  }
	  }
	  return dbWorkflowArray;		
	}
	/**
     * get workflow description based on ID(byte array)
     * @param workflowId: Byte array that has workflow ID information
     * @return null if no information else workflow description(string format)
     * @throws SQLiteException is thrown by SQLite layer
     */
	public String getWorkflowDescription(byte[] workflowId) 
	throws SQLiteException
	{
		// The ID is matched as an x'...' blob literal, which needs an even count of hex digits
		// with no separators. It matches only IDs stored as BLOB, byte for byte.
		String  selectQuery = "Select * FROM "+TABLE_WORKFLOWINFO+ " WHERE "+WORKFLOW_ID+" = x'"+DAByteConversionUtil.bytesToHexString(workflowId)+"'";		
		String workflowDescription = null;
		if (this.db != null)
		{
			Cursor cursor = this.db.rawQuery(selectQuery, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst()) {
					workflowDescription = cursor.getString(cursor.getColumnIndex(WORKFLOW_DESCRIPTION));
				}
				cursor.close();		
			}
		}
		return workflowDescription;
	}
	
}
