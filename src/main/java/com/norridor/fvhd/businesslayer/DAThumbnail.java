/*
 * Holds one thumbnail's raw bytes, size and type, and decodes the bytes into a Bitmap when they
 * are set. The size must be set before setThumbnailInfo, because decoding reads thumnailSize bytes
 * from the offset.
 */
package com.norridor.fvhd.businesslayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DAThumbnail {

	Bitmap bitmap;
	private short thumnailSize;
	private int thumbnailType;
	
	private byte[] thumbnailInfo;

	public int getThumbnailType() {
		return thumbnailType;
	}

	public void setThumbnailType(int thumbnailType){
		this.thumbnailType = thumbnailType;
	}

	public int getThumnailSize() {
		return thumnailSize;
	}

	/**
	 * The size is narrowed to a short, so values above 32767 wrap, for example 40000 becomes
	 * -25536.
	 */
	public void setThumnailSize(int thumnailSize) {
		this.thumnailSize = (short) thumnailSize;
	}
	
	public byte[] getThumbnailInfo() {
		return thumbnailInfo;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	public void setThumbnailInfo(byte[] thumbnailInfo, int offset, int length) {
		this.thumbnailInfo = thumbnailInfo;
		// The decode length comes from the stored size; the length argument is not used.
		bitmap = BitmapFactory.decodeByteArray(thumbnailInfo,offset,thumnailSize);
		
	}
}
