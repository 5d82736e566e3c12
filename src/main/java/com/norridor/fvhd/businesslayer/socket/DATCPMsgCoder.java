/*
 * Builds and parses the framed messages exchanged with the camera over the socket: an eight-byte
 * header (two-byte big-endian command, one-byte message type, one-byte message identifier,
 * four-byte big-endian body length) followed by the body. To send, construct with the command,
 * type, id and body, call convertMsgToByteArray, then take getBuffer. To receive, call readHeader
 * on the raw bytes first, because isHeaderValid and decodeReceivedBytes both work from the
 * command, type and length it stores. decodeReceivedBytes then picks a private decoder by command,
 * and that decoder stores the object it builds in recievedObj.
 */
package com.norridor.fvhd.businesslayer.socket;

import android.os.Bundle;
import android.util.Log;

import com.norridor.fvhd.businesslayer.DADiagnosticInfo;
import com.norridor.fvhd.businesslayer.DALargeThumbnail;
import com.norridor.fvhd.businesslayer.DALargeThumbnailList;
import com.norridor.fvhd.businesslayer.DAMarkInfo;
import com.norridor.fvhd.businesslayer.DAMarkInfoList;
import com.norridor.fvhd.businesslayer.DAMetaData;
import com.norridor.fvhd.businesslayer.DASharedPreference;
import com.norridor.fvhd.businesslayer.DAThumbnail;
import com.norridor.fvhd.businesslayer.DAVideoDetails;
import com.norridor.fvhd.businesslayer.DAVideoList;
import com.norridor.fvhd.businesslayer.configparser.DAConfigConsts;
import com.norridor.fvhd.utils.DAByteConversionUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class DATCPMsgCoder implements Cloneable {

	private int msgIdentifier;
	/**
	 * Holds the encoded frame; it stays null until convertMsgToByteArray runs.
	 */
	private byte[] buffer;
	/**
	 * dataLength counts only body bytes, never the eight header bytes, both when taken from
	 * msgDetails and when read by readHeader.
	 */
	private int dataLength, command, msgType;
	private byte[] msgDetails;

	/**
	 * Result of the last decode; its type depends on the command (Integer, Bundle, DAVideoList,
	 * DADiagnosticInfo, DALargeThumbnailList, DAMetaData or DAMarkInfoList).
	 */
	Object recievedObj;

	/**
	 * With null details, dataLength stays 0 and the frame is the header alone; otherwise the
	 * caller's array is copied, so later changes to it do not reach the frame.
	 */
	public DATCPMsgCoder(int command, int msgType, int msgID, byte[] msgDetails) {

		this.command = command;
		this.msgType = msgType;
		msgIdentifier = msgID;

		if (msgDetails != null) {
			dataLength = msgDetails.length;
			this.msgDetails = new byte[dataLength];
			this.msgDetails = Arrays.copyOf(msgDetails, dataLength);
		}
	}

	public DATCPMsgCoder() {

	}

	public DATCPMsgCoder(int msgID) {
		msgIdentifier = msgID;
	}

	/**
	 * Object.clone is shallow, so a clone shares the buffer and msgDetails arrays with the
	 * original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void setMsgIdentifier(int msgIdentifier) {
		this.msgIdentifier = msgIdentifier;
	}

	public int getMsgIdentifier() {
		return msgIdentifier;
	}

	public int getDataLength() {
		return dataLength;
	}

	/**
	 * convertMsgToByteArray sizes the frame from this value, so it must not be smaller than the
	 * stored details or the copy into the frame throws.
	 */
	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public Object getRecievedObj() {
		return recievedObj;
	}

	public void setRecievedObj(Object recievedObj) {
		this.recievedObj = recievedObj;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	/**
	 * 8 bytes message header + (n bytes message details)
	 */
	public void convertMsgToByteArray() {
		// Example: command 0x0102, type 1, id 5 and three detail bytes give 01 02 01 05 00 00 00
		// 03 followed by the three bytes, eleven in all.
		int pos = 0;
		buffer = new byte[DACameraSocketInterface.MSG_HEADER_LEN + dataLength];

		byte cmdMsb = (byte) ((command >> 8) & 0xFF);
		byte cmdLsb = (byte) (command & 0xFF);

		buffer[pos++] = cmdMsb;
		buffer[pos++] = cmdLsb;
		buffer[pos++] = (byte) msgType;
		// Only the low byte of the identifier is sent, so an id of 300 goes out as 44.
		buffer[pos++] = (byte) (msgIdentifier & 0xFF);
		buffer[pos++] = (byte) ((dataLength >> 24) & 0xFF);
		buffer[pos++] = (byte) ((dataLength >> 16) & 0xFF);
		buffer[pos++] = (byte) ((dataLength >> 8) & 0xFF);
		buffer[pos++] = (byte) (dataLength & 0xFF);

		if (msgDetails != null) {
			System.arraycopy(msgDetails, 0, buffer, pos, msgDetails.length);
		}
	}

	/**
	 * recvBuff must hold at least the eight header bytes; this reads the same layout that
	 * convertMsgToByteArray writes.
	 */
	public void readHeader(byte[] recvBuff) {
		int pos = 0;

		command = (((recvBuff[pos++] & 0xFF) << 8) | (recvBuff[pos++] & 0xFF));
		// Type and identifier are not masked, so header bytes 0x80 to 0xFF come back negative, for
		// example 0xC8 becomes -56.
		msgType = recvBuff[pos++];
		msgIdentifier = recvBuff[pos++];

		dataLength = ((recvBuff[pos++] & 0xFF) << 24);
		dataLength |= ((recvBuff[pos++] & 0xFF) << 16);
		dataLength |= ((recvBuff[pos++] & 0xFF) << 8);
		dataLength |= (recvBuff[pos++] & 0xFF);
	}

	/**
	 * recvBuff holds the whole frame, header included. Commands with no case leave recievedObj
	 * unchanged, and the method returns 0 on every path.
	 */
	public int decodeReceivedBytes(byte[] recvBuff, int readBytesLen) {
		// message body starts right after the 8 byte header
		int bytesIndex = DACameraSocketInterface.MSG_HEADER_LEN;
		try {
			switch (command) {

			// list videos response
			case DACameraSocketInterface.LIST_VIDEO:
				bytesIndex = decodeVideoDetails(recvBuff, DACameraSocketInterface.MSG_HEADER_LEN);
				break;

			// camera state response
			case DACameraSocketInterface.STOP_RECORD:
				// The state byte is sign-extended into the Integer.
				Integer cameraState = (int) recvBuff[bytesIndex++];
				recievedObj = cameraState;
				break;

			// camera utility (diagnostic) response
			case DACameraSocketInterface.DIAGNOSTIC_INFO:
				decodeDiagnosticInfo(recvBuff, bytesIndex);
				break;

			// large thumbnails response
			case DACameraSocketInterface.LIST_LARGE_THUMBNAIL:
				decodeThumbnails(recvBuff, bytesIndex);
				break;

			// metadata response
			case DACameraSocketInterface.META_DATA_REQ:
				decodeMetaDataResponse(recvBuff, bytesIndex);
				break;

			// mark data response
			case DACameraSocketInterface.MARK_LIST:
				decodeMarkDataResponse(recvBuff, bytesIndex);
				break;

			// camera and time data response
			case DACameraSocketInterface.AUTH_SUCCESS:
				Bundle b = new Bundle();
				// Body layout here: two-byte video count, time-format byte, DST byte, then a
				// four-byte signed big-endian time zone offset, eight bytes in all.
				int numVideos = (((recvBuff[bytesIndex++] & 0xFF) << 8) | (recvBuff[bytesIndex++] & 0xFF));
				b.putInt(DASharedPreference.KEY_NUMBER_OF_VIDEOS, numVideos);
				b.putByte(DASharedPreference.KEY_FVHD_TIME_FORMAT, recvBuff[bytesIndex++]);
				b.putByte(DASharedPreference.KEY_FVHD_DST_ENABLED, recvBuff[bytesIndex++]);
				int time_zone_offset = (((recvBuff[bytesIndex++] & 0xFF) << 24) | ((recvBuff[bytesIndex++] & 0xFF) << 16) | ((recvBuff[bytesIndex++] & 0xFF) << 8) | (recvBuff[bytesIndex++] & 0xFF));
				b.putInt(DASharedPreference.KEY_FVHD_TIME_ZONE_OFFSET, time_zone_offset);
				recievedObj = b;
				break;
			}
		} catch (IndexOutOfBoundsException e) {
			Log.w("error", "Malformed response for command " + command);
		}
		return 0;
	}

	/**
	 * Body layout: remaining recording time in seconds and battery state, each an integer read by
	 * DAByteConversionUtil, then one camera status byte.
	 */
	private void decodeDiagnosticInfo(byte block[], int startIndex) {
		DADiagnosticInfo diagInfoObj = new DADiagnosticInfo();
		int remaingingTimeInSec = DAByteConversionUtil.readIntegerFromBuffer(
				block, startIndex);
		startIndex += DAByteConversionUtil.SIZE_OF_INTEGER;
		diagInfoObj.setMemLeftInSeconds(remaingingTimeInSec);

		int batteryState = DAByteConversionUtil.readIntegerFromBuffer(block,
				startIndex);
		startIndex += DAByteConversionUtil.SIZE_OF_INTEGER;
		diagInfoObj.setBatteryState(batteryState);

		int cameraStatus = block[startIndex];
		diagInfoObj.setCameraStatus(cameraStatus);
		setRecievedObj(diagInfoObj);
	}

	/**
	 * Body layout: two-byte count, then per video five length-prefixed ASCII fields (name, event,
	 * date, duration, time), a four-byte size, a thumbnail type byte, a two-byte thumbnail length
	 * and the thumbnail bytes. A zero prefix means the field is absent and its setter is not
	 * called.
	 */
	private int decodeVideoDetails(byte block[], int buffIndex) {
		LinkedList<DAVideoDetails> videoList = new LinkedList<DAVideoDetails>();

		if (msgType != DACameraSocketInterface.RESPONSE) {

			Log.w("error", "List Video Response not received");

		} else {

			int videoCount = ((block[buffIndex++] & 0xFF) << 8);
			videoCount |= (block[buffIndex++] & 0xFF);

			int i = 0;
			for (i = 0; i < videoCount; i++) {

				DAVideoDetails videoObj = new DAVideoDetails();

				int nameLen = block[buffIndex++];
				if (nameLen != 0) {
					videoObj.setVideoNameLen(nameLen);
					String videoName = DAByteConversionUtil.asciiBytesToString(
							block, buffIndex, nameLen);
					videoObj.setVideoName(videoName);
					buffIndex += nameLen;
				}

				nameLen = block[buffIndex++];
				if (nameLen != 0) {
					videoObj.setEventNameLen(nameLen);
					String eventName = DAByteConversionUtil
							.asciiBytesToString(block, buffIndex, nameLen);
					videoObj.setEventName(eventName);
					buffIndex += nameLen;
				}

				nameLen = block[buffIndex++];
				if (nameLen != 0) {
					videoObj.setDateLen(nameLen);
					String date = DAByteConversionUtil.asciiBytesToString(block,
							buffIndex, nameLen);
					videoObj.setDate(date);
					buffIndex += nameLen;
				}

				nameLen = block[buffIndex++];
				if (nameLen != 0) {
					String duration=DAByteConversionUtil.asciiBytesToString(block,buffIndex,nameLen);
					videoObj.setDuration(duration);
					// A duration of one character or fewer is dropped to null, but the offset
					// still moves past its bytes.
					int len=videoObj.getDuration().length();
					if(len<=1)
						videoObj.setDuration(null);
					buffIndex += nameLen;
				}

				nameLen = block[buffIndex++];
				if (nameLen != 0) {
					videoObj.setTimeLen(nameLen);
					String time = DAByteConversionUtil.asciiBytesToString(block,
							buffIndex, nameLen);
					videoObj.setTime(time);
					buffIndex += nameLen;
				}

				int videoSize = ((block[buffIndex++] & 0xFF) << 24);
				videoSize |= ((block[buffIndex++] & 0xFF) << 16);
				videoSize |= ((block[buffIndex++] & 0xFF) << 8);
				videoSize |= (block[buffIndex++] & 0xFF);

				if (videoSize != 0) {
					// Integer division: a size of 2,345,678 is stored as 2345. A zero size leaves
					// the setter uncalled.
					videoObj.setSize(videoSize / 1000);
				}

				DAThumbnail thumbNail = new DAThumbnail();
				int thumbType = block[buffIndex++];
				thumbNail.setThumbnailType(thumbType);

				int thumbNailLen = ((block[buffIndex++] & 0xFF) << 8);
				thumbNailLen |= (block[buffIndex++] & 0xFF);
				thumbNail.setThumnailSize(thumbNailLen);

				if (thumbNailLen > 0) {
					thumbNail.setThumbnailInfo(block, buffIndex, thumbNailLen);
					videoObj.setThumbNail(thumbNail);
				}

				// The offset advances even when the length is 0, which keeps the next video
				// aligned.
				buffIndex += thumbNailLen;
				videoList.add(videoObj);

			}
			// With a count of 0, nothing is stored, so recievedObj keeps its earlier value.
			if (i != 0) {
				DAVideoList videoListObj = new DAVideoList();
				videoListObj.setNumOfVideos(videoList.size());
				videoListObj.setVideoList(videoList);
				setRecievedObj(videoListObj);
			}
		}
		return -1;
	}

	/**
	 * Body layout: one-byte count (0–255), a length-prefixed name that is skipped, then per
	 * thumbnail a type byte, a two-byte length and the data. Unlike the video list, a list object
	 * is stored even when the count is 0.
	 */
	private void decodeThumbnails(byte[] block, int buffIndex) {

		LinkedList<DALargeThumbnail> largeThumbnailList = new LinkedList<DALargeThumbnail>();

		if (msgType != DACameraSocketInterface.RESPONSE) {

			Log.w("error", "Large thumbnail Response not received");

		} else {

			int numOfThumbNails = (block[buffIndex++] & 0xFF);

			int nameLen = block[buffIndex++] & 0xFF;
			buffIndex += nameLen;

			int i = 0;

			for (i = 0; i < numOfThumbNails; i++) {

				DALargeThumbnail largeThumbnailObj = new DALargeThumbnail();

				DAThumbnail thumbNail = new DAThumbnail();

				int thumbType = block[buffIndex++];
				thumbNail.setThumbnailType(thumbType);

				int thumbNailLen = ((block[buffIndex++] & 0xFF) << 8);
				thumbNailLen |= (block[buffIndex++] & 0xFF);
				thumbNail.setThumnailSize(thumbNailLen);
				thumbNail.setThumbnailInfo(block, buffIndex, thumbNailLen);
				largeThumbnailObj.setThumbNail(thumbNail);
				buffIndex += thumbNailLen;
				largeThumbnailList.add(largeThumbnailObj);
			}

			DALargeThumbnailList largeThumbnailListObj = new DALargeThumbnailList();
			largeThumbnailListObj.setNumOfThumbnails(largeThumbnailList.size());
			largeThumbnailListObj.setThumbnailList(largeThumbnailList);

			setRecievedObj(largeThumbnailListObj);
		}

	}

	/**
	 * Reads the fixed fields in order: name, one skipped byte, event description, incident id,
	 * reference number (each with a one-byte length prefix), then gender, age and ethnicity as
	 * one-character strings, a reviewed-state byte and a GPS flag byte. No message type check is
	 * made here.
	 */
	private void decodeMetaDataResponse(byte[] block, int offSet) {
		DAMetaData metaData = new DAMetaData();
		byte nameLen = block[offSet++];

		String videoName = DAByteConversionUtil.asciiBytesToString(block,
				offSet, nameLen);
		metaData.setVideoName(videoName);
		offSet += nameLen;

		String eventId = null;
		// Event ID stays null unless the optional trailing ID field is present and non-zero.
		metaData.setEventId(eventId);
		// skip the byte following the video name
		offSet++;

		// Event Description
		nameLen = block[offSet++];

		String eventDesc = DAByteConversionUtil.asciiBytesToString(block,
				offSet, nameLen);
		metaData.setEventDesc(eventDesc);
		offSet += nameLen;

		// Incident Id field
		nameLen = block[offSet++];

		String incidentId = DAByteConversionUtil.asciiBytesToString(block,
				offSet, nameLen);
		metaData.setIncident(incidentId);
		offSet += nameLen;

		// Reference number field
		nameLen = block[offSet++];

		String refNo = DAByteConversionUtil.asciiBytesToString(block,
				offSet, nameLen);
		metaData.setReferenceNo(refNo);
		offSet += nameLen;

		// gender
		String gender = DAByteConversionUtil.asciiBytesToString(block, offSet,
				1);
		metaData.setGender(gender);
		offSet += 1;

		// age
		String age = DAByteConversionUtil.asciiBytesToString(block, offSet, 1);
		metaData.setAge(age);
		offSet += 1;

		// Ethnicity
		String ethnicity = DAByteConversionUtil.asciiBytesToString(block,
				offSet, 1);
		metaData.setEthnicity(ethnicity);
		offSet += 1;

		// Reviewd State
		metaData.setReviewdState(block[offSet++]);

		// gps information
		metaData.setGpsInfoAvailable(block[offSet++]);

		// offSet counts the 8 header bytes, which dataLength leaves out.
		if ((offSet) < DACameraSocketInterface.MSG_HEADER_LEN + dataLength) {
			// latitude
			int latitude = block[offSet++] << 24;
			latitude |= (block[offSet++] & 0xFF) << 16;
			latitude |= (block[offSet++] & 0xFF) << 8;
			latitude |= block[offSet++] & 0xFF;

			// longitude
			int longitude = block[offSet++] << 24;
			longitude |= (block[offSet++] & 0xFF) << 16;
			longitude |= (block[offSet++] & 0xFF) << 8;
			longitude |= block[offSet++] & 0xFF;

			metaData.setLatitude(latitude);
			metaData.setLongitude(longitude);
		}

		if ((offSet) < DACameraSocketInterface.MSG_HEADER_LEN + dataLength) {
			// A leading zero byte marks an absent ID, but its bytes are still skipped.
			if (block[offSet] != 0) {
				String id = DAByteConversionUtil.asciiBytesToString(block,
						offSet, DAConfigConsts.EVENT_ID_LEN_BYTES);
				metaData.setEventId(id);
			}

			offSet += DAConfigConsts.EVENT_ID_LEN_BYTES;
		}

		if ((offSet) < DACameraSocketInterface.MSG_HEADER_LEN + dataLength) {
			// Get Workflow ID.
			byte[] state = Arrays.copyOfRange(block, offSet, offSet
					+ DAConfigConsts.WORKFLOW_ID_LEN_BYTES);
			metaData.setWorkflowState(state);
			offSet += DAConfigConsts.WORKFLOW_ID_LEN_BYTES;
		}

		setRecievedObj(metaData);

	}

	/**
	 * Body layout: one-byte count, a length-prefixed video name, then per mark a source byte, a
	 * four-byte big-endian time in seconds, and a title and notes, each with a two-byte length and
	 * UTF-8 bytes.
	 */
	private void decodeMarkDataResponse(byte block[], int buffIndex) {

		DAMarkInfoList markInfoList = new DAMarkInfoList();
		ArrayList<DAMarkInfo> markInfo = new ArrayList<DAMarkInfo>();

		byte numOfMarks = block[buffIndex++];
		byte nameLen = block[buffIndex++];
		String videoName = DAByteConversionUtil.asciiBytesToString(block,buffIndex, nameLen);
		buffIndex += nameLen;
		markInfoList.setVideoName(videoName);
		

		for (int i = 0; i < numOfMarks; i++) {
			DAMarkInfo mark = new DAMarkInfo();

			mark.setMarkSource(block[buffIndex++]);

			int timeInSeconds = ((block[buffIndex++] & 0xFF) << 24)
					| ((block[buffIndex++] & 0xFF) << 16)
					| ((block[buffIndex++] & 0xFF) << 8)
					| (block[buffIndex++] & 0xFF);
			mark.setTimeInSeconds(timeInSeconds);
			String title; 
			
			// The length is cast to short, so 0x8000 and above become negative, and the String
			// constructor then throws a bounds exception that decodeReceivedBytes catches.
			short length = (short) (((block[buffIndex++] & 0xFF) << 8) | (block[buffIndex++] & 0xFF)); 
			try {
				title = new String(block, buffIndex, length, "UTF-8"); 
				buffIndex += length; 
				mark.setTitle(title);
				
			} catch (UnsupportedEncodingException e) {
				  e.printStackTrace();
			}

			

				String notes; 
			length = (short) (((block[buffIndex++] & 0xFF) << 8) | (block[buffIndex++] & 0xFF)); 
			try {
				notes = new String(block, buffIndex, length, "UTF-8"); 
				buffIndex += length; 
				mark.setNotes(notes);
			} catch (UnsupportedEncodingException e) { 
				  e.printStackTrace(); 
				}
			 
			
			markInfo.add(mark);

		}

		markInfoList.setMarkInfo(markInfo);
		setRecievedObj(markInfoList);
	}

	

	/**
	 * Reads the fields set by readHeader. The command must lie strictly between the start and end
	 * bounds, and the type must be REQUEST or RESPONSE.
	 */
	public boolean isHeaderValid() {
		boolean ret = true;

		int msgType = getMsgType();
		int seqNo = getMsgIdentifier();

		if (getCommand() <= DACameraSocketInterface.FVHD_COMMAND_START || getCommand() >= DACameraSocketInterface.FVHD_COMMAND_END) {
			ret = false;
		} else if (msgType == DACameraSocketInterface.REQUEST
				|| msgType == DACameraSocketInterface.RESPONSE) {
			if (seqNo < DACameraSocketInterface.MSG_REQUEST_SEQ_ID_START && seqNo > DACameraSocketInterface.MSG_FVHD_REQUEST_SEQ_ID_END) {
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;

	}
}
