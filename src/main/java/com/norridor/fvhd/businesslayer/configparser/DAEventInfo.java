/*
 * Holds one event frame: a 4-byte ASCII event ID followed by a one-byte length and a UTF-32
 * description, read from the shared DAFileUtils after the parser has copied the frame header into
 * this object.
 */
package com.norridor.fvhd.businesslayer.configparser;

import com.norridor.fvhd.utils.DAByteConversionUtil;

import java.io.IOException;

/**
 * Data model class to hold the event information present in the configuration file.
 */
public class DAEventInfo extends DAFrameHeader {
    private String eventID;
    private String eventDescription;
    private short eventLen;


    /**
     * Constructor.
     */
    public DAEventInfo(DAFileUtils fileUtils) {
        super(fileUtils);
    }

    /**
     * Returns the event ID.
     *
     * @return event ID
     */
    public String getEventID() {
        return eventID;
    }

    /**
     * Returns the event description.
     *
     * @return event description
     */
    public String getEventDescription() {
        return eventDescription;
    }


    /**
     * Reads the event info from the configuration file.
     * @throws IOException
     */
    public void readEventInfo() throws IOException {
        byte[] event;
        // The ID bytes pass through the byte transform in readByte before the ASCII conversion;
        // the length byte is masked to 0 to 255 and counts bytes, not characters, so 12 gives a
        // three-character description.
        event = fileUtils.readByte(4);
        eventID = DAByteConversionUtil.asciiBytesToString(event, 0, event.length);
        eventLen = (short) (fileUtils.readByte(1)[0] & 0xff);
        eventDescription = fileUtils.readUTF32(eventLen);
    }
}
