/*
 * Reads and holds the 16-byte header that starts every frame, and serves as the base class of each
 * frame model so they share its fields and the DAFileUtils reader. The parser reuses one instance
 * to read each header, then copies it into the new frame object with setFrameHeader before that
 * object reads its own body.
 */
package com.norridor.fvhd.businesslayer.configparser;

import java.io.IOException;

/**
 * A simple data class used for holding frame header data.
 */
public class DAFrameHeader {
    protected long frameId;
    protected int frameType;
    protected long deviceType;
    protected long configVersion;
    /**
     * Byte count of the frame body; the parser uses it only to skip frame types it does not
     * handle.
     */
    protected int dataLength = 0;
    DAFileUtils fileUtils;

    /**
     * Constructor.
     *
     * @param fileUtils util class for data conversion
     */
    DAFrameHeader(DAFileUtils fileUtils) {
        this.fileUtils = fileUtils;
    }

    /**
     * Method to receive the device type from the data header. Device type indicates the type
     * of device for which the frame header configuration is done.
     *
     * @return device type
     */
    public long getDeviceType() {
        return deviceType;
    }

    /**
     * Method to receive the frame type from the data header. Frame type indicates the type of
     * configurations for which the configuration file used.
     * @return frame type
     */
    protected int getFrameType() {
        return frameType;
    }

    /**
     *  Method to receive configuration version from the data header.
     *
     * @return configuration version
     */
    public long getConfigVersion() {
        return configVersion;
    }

    /**
     * Method to receive data length of the current frame header.
     *
     * @return data length
     */
    protected int getDataLength() {
        return dataLength;
    }


    /**
     * Reads the frame header information from the configuration file.
     * It throws IOException on read failure.
     *
     * @throws IOException
     */
    protected void readFrameHeader() throws IOException {
        // Fields are read in file order, 4+4+2+4+2 = 16 bytes; the masks turn the signed results
        // into unsigned values, so a stored 0xFFFF becomes 65535 rather than -1.
        frameId = fileUtils.readInt() & 0xffffffffL;
        deviceType = fileUtils.readInt() & 0xffffffffL;
        frameType = fileUtils.readShort() & 0xffff;
        configVersion = fileUtils.readInt() & 0xffffffffL;
        dataLength = fileUtils.readShort() & 0xffff;
    }

    /**
     * Method to Assign the value of the passed DAFrameHeader object to the current frame header.
     *
     * @param frameHeader reference of the another DAFrameHeader which has the frame details
     */
    public void setFrameHeader(DAFrameHeader frameHeader) {
        // Copies only the header values; the reader stays the one given to this object's
        // constructor.
        this.frameId = frameHeader.frameId;
        this.frameType = frameHeader.frameType;
        this.deviceType = frameHeader.deviceType;
        this.configVersion = frameHeader.configVersion;
        this.dataLength = frameHeader.dataLength;
    }
}
