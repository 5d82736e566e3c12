package com.norridor.fvhd.businesslayer;

import java.util.LinkedList;

/**
 * The count is stored apart from the list and is never derived from it, so callers must keep the
 * two in step.
 */
public class DALargeThumbnailList 
{
    
	/*
	 * Number of thumbnails in the thumbnail list
	 */
	private int numOfThumbnails;
	
	/*
	 * a linked list that contains the list of thumbnails
	 */
	private LinkedList <DALargeThumbnail> thumbnailList;

	public int getNumOfThumbnails() 
	{
		return numOfThumbnails;
	}

	public void setNumOfThumbnails(int numOfThumbnails) 
	{
		this.numOfThumbnails = numOfThumbnails;
	}

	public LinkedList <DALargeThumbnail> getThumbnailList() 
	{
		return thumbnailList;
	}

	public void setThumbnailList(LinkedList <DALargeThumbnail> thumbnailList) 
	{
		this.thumbnailList = thumbnailList;
	}
}
