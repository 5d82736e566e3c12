/*
 * Wraps a single DAThumbnail so it can be carried as an element of a large-thumbnail list.
 */
package com.norridor.fvhd.businesslayer;

public class DALargeThumbnail 
{
	private DAThumbnail thumbNail;

	public DAThumbnail getThumbNail() 
	{
		return thumbNail;
	}

	public void setThumbNail(DAThumbnail thumbNail) 
	{
		this.thumbNail = thumbNail;
	}
}
