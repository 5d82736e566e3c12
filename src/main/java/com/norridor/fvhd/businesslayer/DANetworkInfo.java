/*
 * Holds network credentials (SSID, security type and network password) together with the user's
 * account fields. The no-argument constructor leaves every string null, while clearUserInfo resets
 * them to empty strings and the ID to 0, so the getters return non-null after a clear.
 */
package com.norridor.fvhd.businesslayer;

public class DANetworkInfo 
{	
	private String nPassword;
	private String nSecurity;
	private String nSSID;
	private  String password;
	private String passwordHash;
	private String userName;
	private int auroraID;
	private String auroraUserName;
	
	/**
	 * Seven of the eight parameters are Strings in a fixed order (network password, security,
	 * SSID, password, hash, user name), then the int ID, then its user name. The compiler cannot
	 * catch swapped arguments.
	 */
	public DANetworkInfo(String nPassword, String nSecurity, String nSSID, String password, String passwordHash, String userName, int auroraID, String auroraUserName)
	{
		this.nPassword = nPassword;
		this. nSecurity = nSecurity;
		this.nSSID = nSSID;
		this.password = password;
		this.passwordHash = passwordHash;
		this.userName = userName;
		this.auroraID = auroraID;
		this.auroraUserName = auroraUserName;
	}
	
	public DANetworkInfo()
	{
		
	}
	
	/**
	 * Empties the fields in place instead of discarding the object, so anyone holding this
	 * instance sees the cleared values.
	 */
	public void clearUserInfo()
	{
		nPassword = "";
		nSecurity = "";
		nSSID = "";
		password = "";
		passwordHash = "";
		userName = "";
		auroraID = 0;
		auroraUserName = "";
	}
	
	public String getNetPassword() 
	{
		return nPassword;
	}
	public void setNetPassword(String netPassword) 
	{
		this.nPassword = netPassword;
	}
	public String getNetSecurity() 
	{
		return nSecurity;
	}
	public void setNetSecurity(String netSecurity) 
	{
		this.nSecurity = netSecurity;
	}
	public String getNetSSID() 
	{
		return nSSID;
	}
	public void setNetSSID(String netSSID) 
	{
		this.nSSID = netSSID;
	}
	public String getPassword() 
	{
		return password;
	}
	public void setPassword(String password) 
	{
		this.password = password;
	}
	
	public String getUserName() 
	{
		return userName;
	}
	public void setUserName(String userName) 
	{
		this.userName = userName;
	}
    public String getPasswordHash() 
    {
		return passwordHash;
	}
	public void setPasswordHash(String passwordHash) 
	{
		this.passwordHash = passwordHash;
	}
	
	public int getAuroraID() 
	{
		return auroraID;
	}
	public void setAuroraID(int auroraID) 
	{
		this.auroraID = auroraID;
	}
	public String getAuroraUserName() 
	{
		return auroraUserName;
	}
	public void setAuroraUserName(String auroraUserName) 
	{
		this.auroraUserName = auroraUserName;
	}
}
