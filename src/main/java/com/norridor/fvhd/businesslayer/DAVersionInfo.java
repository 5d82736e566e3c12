/*
 * Pairs a configuration file's modification date with its version number. DASQLiteHelper stores
 * the date as text with milliseconds and reads the number back with getInt.
 */
package com.norridor.fvhd.businesslayer;

import java.util.Date;

public class DAVersionInfo {

	private Date configFileDate;
	private long versionNumber;
	
	public DAVersionInfo()
	{
		
	}
	public DAVersionInfo(Date date)
	{
		this.configFileDate = date;
	}
	public Date getConfigFileDate() {
		return configFileDate;
	}
	public void setConfigFileDate(Date configFileDate) {
		this.configFileDate = configFileDate;
	}
	public long getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(long versionNumber) {
		this.versionNumber = versionNumber;
	}
		
}
