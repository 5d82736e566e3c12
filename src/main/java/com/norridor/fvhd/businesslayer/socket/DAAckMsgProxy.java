/*
 * Decodes an acknowledgement payload from the camera into a command, camera state, camera name and
 * serial number. A caller runs parseAckMsg once, then reads the results back through the getters.
 */
package com.norridor.fvhd.businesslayer.socket;

import android.content.Context;

import com.norridor.fvhd.utils.DAByteConversionUtil;

public class DAAckMsgProxy {

    private int command;
    private int cameraState;
    private int cameraNameLen;
    private String cameraName;
    private String serialNum;

    Context context;

    public DAAckMsgProxy(Context context) {

        this.context = context;
    }

    /**
     * Layout from offset 0: the command byte, the state byte, a two-byte big-endian name length,
     * that many ASCII name bytes, then a four-byte big-endian serial number. The len argument is
     * not read.
     */
    public void parseAckMsg(byte[] bArray, int len) {

        int counter = 0;
        setCommand(bArray[counter++]);
        cameraState = bArray[counter++];
        // The two length bytes are masked to unsigned before joining, so 0x01,0x02 gives 258.
        cameraNameLen = ((bArray[counter++] & 0xFF) << 8) | (bArray[counter++] & 0xFF);
        cameraName = DAByteConversionUtil.asciiBytesToString(bArray, counter, cameraNameLen);
        counter += cameraNameLen;
        // The masks strip the sign extension of negative bytes, so the serial is an unsigned
        // 32-bit value.
        long snum = ((bArray[counter+0] << 24) & 0xFFFFFFFFL) | ((bArray[counter+1] << 16) & 0x00FFFFFFL)
                | ((bArray[counter+2] << 8) & 0x0000FFFFL) | ((bArray[counter+3] << 0) & 0x000000FFL);
        // Pads to eight uppercase hex digits; for example, 0x0001E240 gives "0001E240".
        serialNum = String.format("%08X", snum);
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getCameraState() {
        return cameraState;
    }

}
