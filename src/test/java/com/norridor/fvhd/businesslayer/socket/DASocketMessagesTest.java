package com.norridor.fvhd.businesslayer.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's acknowledgement and the TCP message header. */
@RunWith(RobolectricTestRunner.class)
public class DASocketMessagesTest {

    @Test
    public void acknowledgementGivesNameStateAndSerialAsEightHexDigits() {
        byte[] ack = {11, 2, 0, 5, 'C', 'A', 'M', '-', '1', (byte) 0x80, 0x00, (byte) 0xAB, 0x0D, 99};
        DAAckMsgProxy proxy = new DAAckMsgProxy(null);
        proxy.parseAckMsg(ack, ack.length);
        assertEquals("CAM-1", proxy.getCameraName());
        assertEquals(2, proxy.getCameraState());
        assertEquals("8000AB0D", proxy.getSerialNum());
    }

    @Test
    public void headerIsCommandTypeSequenceAndBigEndianLength() {
        DATCPMsgCoder request = new DATCPMsgCoder(30, 0, 7, new byte[300]);
        request.convertMsgToByteArray();
        byte[] header = java.util.Arrays.copyOf(request.getBuffer(), 8);
        assertArrayEquals(new byte[] {0, 30, 0, 7, 0, 0, 1, 44}, header);
        assertEquals(308, request.getBuffer().length);

        DATCPMsgCoder ping = new DATCPMsgCoder(20, 0, -1, new byte[1]);
        ping.convertMsgToByteArray();
        assertEquals((byte) 0xFF, ping.getBuffer()[3]);
        DATCPMsgCoder answer = new DATCPMsgCoder();
        answer.readHeader(new byte[] {0, 20, 1, (byte) 0xFF, 0, 0, 0, 9});
        assertEquals(20, answer.getCommand());
        assertEquals(1, answer.getMsgType());
        assertEquals("a ping's answer reads as -1, which the binder lets through", -1, answer.getMsgIdentifier());
        assertEquals(9, answer.getDataLength());
    }
}
