/*
 * Feeds hand-built byte arrays to the camera protocol's decoders and checks the fields that come
 * out. Each answer body sits after an 8-byte zeroed slot in the message. The header is read
 * separately through readHeader, which is always called before decodeReceivedBytes. metadata wraps
 * that same path for the metadata answer.
 */
package com.norridor.fvhd.businesslayer.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norridor.fvhd.businesslayer.DAMetaData;
import com.norridor.fvhd.businesslayer.DAVideoDetails;
import com.norridor.fvhd.businesslayer.DAVideoList;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's acknowledgement and the TCP message header. */
@RunWith(RobolectricTestRunner.class)
public class DASocketMessagesTest {

    @Test
    public void acknowledgementGivesNameStateAndSerialAsEightHexDigits() {
        // Byte 1 is the state (2) and byte 3 the name length (5); the name follows, then four
        // serial bytes, and the trailing 99 shows up in no checked field.
        byte[] ack = {11, 2, 0, 5, 'C', 'A', 'M', '-', '1', (byte) 0x80, 0x00, (byte) 0xAB, 0x0D, 99};
        DAAckMsgProxy proxy = new DAAckMsgProxy(null);
        proxy.parseAckMsg(ack, ack.length);
        assertEquals("CAM-1", proxy.getCameraName());
        assertEquals(2, proxy.getCameraState());
        // Each serial byte becomes two upper-case hex digits, so 0x80 reads as 80 rather than as a
        // negative value.
        assertEquals("8000AB0D", proxy.getSerialNum());
    }

    @Test
    public void headerIsCommandTypeSequenceAndBigEndianLength() {
        // Command 30, type 0, identifier 7 and 300 data bytes.
        DATCPMsgCoder request = new DATCPMsgCoder(30, 0, 7, new byte[300]);
        request.convertMsgToByteArray();
        byte[] header = Arrays.copyOf(request.getBuffer(), 8);
        // 300 is 0x012C, so the length field's last two bytes are 1 and 44; 8 header bytes plus
        // 300 data bytes make 308.
        assertArrayEquals(new byte[] {0, 30, 0, 7, 0, 0, 1, 44}, header);
        assertEquals(308, request.getBuffer().length);

        DATCPMsgCoder ping = new DATCPMsgCoder(20, 0, -1, new byte[1]);
        ping.convertMsgToByteArray();
        // An identifier of -1 goes out as the byte 0xFF.
        assertEquals((byte) 0xFF, ping.getBuffer()[3]);
        DATCPMsgCoder answer = new DATCPMsgCoder();
        answer.readHeader(new byte[] {0, 20, 1, (byte) 0xFF, 0, 0, 0, 9});
        assertEquals(20, answer.getCommand());
        assertEquals(1, answer.getMsgType());
        assertEquals("a ping's answer reads as -1, which the binder lets through", -1, answer.getMsgIdentifier());
        assertEquals(9, answer.getDataLength());
        assertTrue(answer.isHeaderValid());
        answer.readHeader(new byte[] {0, 40, 1, 3, 0, 0, 0, 0});
        assertFalse("a command past the protocol's", answer.isHeaderValid());
    }

    @Test
    public void videoListAnswerDecodesEachVideo() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body opens with the video count in two bytes.
        body.writeBytes(new byte[] {0, 2});
        for (String[] video : new String[][] {{"VID1.mp4", "Stop", "16/12/2026", "00:01:30", "12:00:00"},
                {"VID2.mp4", "", "16/12/2026", "0", "12:10:00"}}) {
            for (String field : video) {
                // Each text field has a one-byte length before it, in this order: name, event,
                // date, duration, time.
                body.write(field.length());
                body.writeBytes(field.getBytes());
            }
            // Seven more bytes follow: 0x001312D0 is 1,250,000 bytes, which the size reports as
            // 1250.0, and the last three bytes are not checked.
            body.writeBytes(new byte[] {0, 0x13, 0x12, (byte) 0xD0, 1, 0, 0});
        }
        // The first 8 bytes stay zero where the header sits, and decodeReceivedBytes gets the
        // whole message.
        byte[] message = new byte[8 + body.size()];
        System.arraycopy(body.toByteArray(), 0, message, 8, body.size());
        DATCPMsgCoder answer = new DATCPMsgCoder();
        // Command 14 gives the video-list answer; only the last length byte is set, which is
        // enough for this short body.
        answer.readHeader(new byte[] {0, 14, 1, 3, 0, 0, 0, (byte) body.size()});
        answer.decodeReceivedBytes(message, message.length);
        DAVideoList list = (DAVideoList) answer.getRecievedObj();
        assertEquals(2, list.getNumOfVideos());
        DAVideoDetails first = list.getVideoList().get(0);
        assertEquals("VID1.mp4 Stop 16/12/2026 00:01:30 12:00:00", first.getVideoName() + " " + first.getEventName()
                + " " + first.getDate() + " " + first.getDuration() + " " + first.getTime());
        assertEquals("bytes / 1000", 1250.0f, first.getSize(), 0);
        // The answer carries no thumbnail, so the field stays null.
        assertEquals(null, first.getThumbNail());
        DAVideoDetails second = list.getVideoList().get(1);
        assertEquals("VID2.mp4", second.getVideoName());
        assertEquals("an empty event stays unset", null, second.getEventName());
        assertEquals("a one-character duration is none", null, second.getDuration());
    }

    static DAMetaData metadata(byte[] body) {
        byte[] message = new byte[8 + body.length];
        System.arraycopy(body, 0, message, 8, body.length);
        DATCPMsgCoder answer = new DATCPMsgCoder();
        // Command 22 gives the metadata answer; only the last length byte is set, so the bodies
        // here are kept short.
        answer.readHeader(new byte[] {0, 22, 1, 3, 0, 0, 0, (byte) body.length});
        answer.decodeReceivedBytes(message, message.length);
        return (DAMetaData) answer.getRecievedObj();
    }

    @Test
    public void metadataAnswerDecodesItsFieldsAndOnlyTheTrailingPartsItHolds() {
        // Length-prefixed text fields, then one byte each for gender, age and ethnicity, then the
        // reviewed state and the GPS flag, both 1.
        byte[] head = {4, 'V', '.', 'm', 'p', 0, 2, 'E', 'v', 1, 'I', 0, 'M', '2', 'W', 1, 1};
        DAMetaData shortAnswer = metadata(head);
        assertEquals("V.mp Ev I  M 2 W", shortAnswer.getVideoName() + " " + shortAnswer.getEventDesc() + " "
                + shortAnswer.getIncident() + " " + shortAnswer.getReferenceNo() + " " + shortAnswer.getGender() + " "
                + shortAnswer.getAge() + " " + shortAnswer.getEthnicity());
        assertEquals(1, shortAnswer.getReviewdState());
        assertEquals(1, shortAnswer.getGpsInfoAvailable());
        // With nothing after the head, the event id stays null and the workflow state is 16 zero
        // bytes.
        assertEquals(null, shortAnswer.getEventId());
        assertArrayEquals(new byte[16], shortAnswer.getWorkflowState());

        ByteArrayOutputStream full = new ByteArrayOutputStream();
        full.writeBytes(head);
        // Latitude and longitude as big-endian ints: 0x00010203 and 0x00040506.
        full.writeBytes(new byte[] {0, 1, 2, 3, 0, 4, 5, 6});
        // Then a five-character ASCII event id and 16 bytes of workflow state.
        full.writeBytes("00042".getBytes());
        full.writeBytes(new byte[] {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6});
        DAMetaData fullAnswer = metadata(full.toByteArray());
        assertEquals(0x00010203, fullAnswer.getLatitude());
        assertEquals(0x00040506, fullAnswer.getLongitude());
        assertEquals("00042", fullAnswer.getEventId());
        assertArrayEquals(new byte[] {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6}, fullAnswer.getWorkflowState());

        ByteArrayOutputStream position = new ByteArrayOutputStream();
        position.writeBytes(head);
        // 0x17FDA9A0 is 402500000, that is 40.25 degrees, and 0xFDE9F140 read as a signed int is
        // -35000000, that is -3.5 degrees.
        position.writeBytes(new byte[] {0x17, (byte) 0xFD, (byte) 0xA9, (byte) 0xA0, (byte) 0xFD, (byte) 0xE9, (byte) 0xF1, 0x40});
        DAMetaData positionOnly = metadata(position.toByteArray());
        assertEquals("degrees x 10^7, bytes past 0x7F too", 402500000, positionOnly.getLatitude());
        assertEquals(-35000000, positionOnly.getLongitude());
        // Only the position follows the head, so the parts after it stay unset.
        assertEquals(null, positionOnly.getEventId());

        byte[] noEvent = full.toByteArray();
        // head.length + 8 is the event id's first byte, just past the position.
        noEvent[head.length + 8] = 0;
        assertEquals("an event id starting with 0 is none", null, metadata(noEvent).getEventId());
    }
}
