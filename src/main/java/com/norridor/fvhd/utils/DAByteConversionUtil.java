package com.norridor.fvhd.utils;

import java.nio.charset.StandardCharsets;

public class DAByteConversionUtil {

    /**
     * The number of bytes in an integer
     */
    public static int SIZE_OF_INTEGER = 4;

    /**
     * Convert bytes to string
     * 
     * @param byteBuffer
     * @param fromOffset
     * @param len
     * @return
     */
    public static String asciiBytesToString(byte[] byteBuffer, int fromOffset,
            int len) {

        /*
         * If buffer doesn't have any data then return empty string
         */
        if (byteBuffer == null || byteBuffer.length == 0) {
            return "";
        }

        /*
         * Copy len bytes as characters, replacing NULL bytes with spaces
         */
        int endIndex = fromOffset + len;
        // len bytes from fromOffset must lie inside the buffer. Because byte is signed, bytes
        // above 0x7F become chars from U+FF80 up. Example: {0x41, 0x00, 0x42} gives "A B".
        char[] byteCharArray = new char[len];
        for (int pointerIndex = fromOffset, charIndex = 0; pointerIndex < endIndex; pointerIndex++, charIndex++) {
            if (byteBuffer[pointerIndex] == 0) {
                byteCharArray[charIndex] = ' ';
            } else {
                byteCharArray[charIndex] = (char) byteBuffer[pointerIndex];
            }
        }
        return new String(byteCharArray);

    }

    /**
     * Read the 32-bit integer from the pointer position ( 4 bytes )
     * 
     * @param byteBuffer
     * @param fromOffset
     * @return
     */
    public static int readIntegerFromBuffer(byte[] byteBuffer, int fromOffset) {
        // Reads big-endian. Masking with 0xFF stops sign extension. Example: {0x00, 0x00, 0x01,
        // 0x02} reads as 258.
        return (byteBuffer[fromOffset] & 0xFF) << 24
                | (byteBuffer[fromOffset + 1] & 0xFF) << 16
                | (byteBuffer[fromOffset + 2] & 0xFF) << 8
                | (byteBuffer[fromOffset + 3] & 0xFF);
    }

    /**
     * Convert the byte array to string of hexadecimal format
     * 
     * @param byteArr
     * @return
     */
    public static String bytesToHexString(byte[] byteArr) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < byteArr.length; i++) {
            String hexVal = Integer.toHexString(byteArr[i] & 0xFF);
            // Pads single digits so each byte takes two characters: 0x0A gives "0a", in lowercase.
            if (hexVal.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hexVal);
        }

        return hexString.toString();
    }

    /**
     * Convert the hexa decimal string to ASCII string
     * 
     * @param fixedHashValue
     * @return
     */
    public static String hexStringToAscii(String fixedHashValue) {
        StringBuilder output = new StringBuilder();
        // Expects an even length; with an odd one the last substring throws. Zero values come out
        // as spaces.
        for (int i = 0; i < fixedHashValue.length(); i += 2) {
            String str = fixedHashValue.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return asciiBytesToString(output.toString().getBytes(StandardCharsets.ISO_8859_1), 0, output
                .toString().length());
    }

    /**
     * Convert the hex string to byte
     * 
     * @param s
     * @return
     */
    public static byte[] hexStringToBytes(String s) {
        // An odd trailing digit is ignored. Example: "0aff" gives {10, -1}.
        byte[] byteArray = new byte[s.length() / 2];
        for (int i = 0; i < s.length() / 2; i++) {
            byteArray[i] = (byte) Integer.parseInt(
                    s.substring(i * 2, i * 2 + 2), 16);
        }
        return byteArray;
    }

}
