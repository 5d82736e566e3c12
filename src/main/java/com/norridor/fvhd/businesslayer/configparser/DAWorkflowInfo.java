/*
 * Holds one workflow frame: a fixed 16-byte ID kept as raw decoded bytes, followed by a one-byte
 * length and a UTF-32 description of that many bytes.
 */
package com.norridor.fvhd.businesslayer.configparser;

import java.io.IOException;

/**
 * Data model class to hold the workflow information present in the configuration file.
 */
public class DAWorkflowInfo extends DAFrameHeader {
    private short workflowDescriptionLen;
    private String workflowDescription;
    private byte[] workflowIDBytes;

    /**
     * Constructor.
     *
     * @param fileUtils
     */
    public DAWorkflowInfo(DAFileUtils fileUtils) {
        super(fileUtils);
        workflowIDBytes = new byte[DAConfigConsts.WORKFLOW_ID_LEN_BYTES];
    }

    /**
     * @return workflow ID
     */
    public byte[] getWorkflowID()
    {
        // Returns the internal array itself; before readWorkflowInfo runs it is the 16-byte array
        // allocated in the constructor.
        return workflowIDBytes;
    }

    /**
     * @return workflow description
     */
    public String getWorkflowDescription()
    {
        return workflowDescription;
    }

    /**
     * Reads workflow information from the configuration file.
     *
     * @throws IOException
     */
    public void readWorkflowInfo() throws IOException {
        workflowIDBytes = fileUtils.readByte(DAConfigConsts.WORKFLOW_ID_LEN_BYTES);
        // Masked to 0 to 255; the value counts UTF-32 bytes, so 16 gives four characters.
        workflowDescriptionLen = (short)(fileUtils.readByte(1)[0] & 0xff);
        workflowDescription = fileUtils.readUTF32(workflowDescriptionLen);
    }
}
