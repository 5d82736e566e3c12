/*
 * Reads the configuration file's fields from one DataInputStream shared by all frame classes, so
 * every read advances the same position. Apart from readIntNoEncryption, each byte is decoded by
 * inverting its bits and XORing with 0x77, and multi-byte numbers are little-endian with the first
 * byte in the file as the lowest. A file that ends early produces EOFException rather than a
 * partial value.
 */
package com.norridor.fvhd.businesslayer.configparser;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A utility class to read the byte configurations in the configuration file and convert it to their respective types.
 */
public class DAFileUtils {
    DataInputStream dis;
    /**
     * Scratch space reused by every read; only its first four bytes are ever filled.
     */
    private byte[] byteBuffer = new byte[8];

    /**
     * Constructor
     *
     * @param dis data input stream
     */
    DAFileUtils(DataInputStream dis) {
        this.dis = dis;
    }



    /**
     * This is a method which reads 4 bytes from current offset and converts it to integer.
     *
     * @return read 4 bytes as integer
     * @throws IOException
     */
    public final int readInt() throws IOException {
        int intVal = 0;

        dis.readFully(byteBuffer, 0, 4); // Read 4 bytes from the file
        // Byte 0 is the lowest and byte 3 the highest; the top byte needs no mask because the
        // shift by 24 drops its extra high bits.
        intVal = (((~byteBuffer[3] ^ 0x77) << 24) |
                ((~byteBuffer[2] & 0xFF ^ 0x77) << 16) |
                ((~byteBuffer[1] & 0xFF ^ 0x77) << 8) |
                (~byteBuffer[0] & 0xFF ^ 0x77));

        return intVal;
    }

    /**
     * This is a method which reads 4 unencrypted bytes from current offset and converts it to integer.
     *
     * @return read 4 bytes as integer
     * @throws IOException
     */
    public final int readIntNoEncryption() throws IOException {
        int intVal = 0;

        dis.readFully(byteBuffer, 0, 4); // Read 4 bytes from the file
        // Same little-endian layout without the transform: bytes 0A 00 00 00 give 10; byte 3 stays
        // signed, so values above 0x7FFFFFFF come out negative.
        intVal = (byteBuffer[3] << 24) |
                ((byteBuffer[2] & 0xFF) << 16) |
                ((byteBuffer[1] & 0xFF) << 8) |
                (byteBuffer[0] & 0xFF);

        return intVal;
    }

    /**
     * This is a method which reads 2 bytes from current offset and converts it to short.
     *
     * @return read 2 bytes as short
     * @throws IOException
     */
    public final short readShort() throws IOException {
        short shortVal = 0;
        dis.readFully(byteBuffer, 0, 2); // Read 2 bytes from the file
        // The result is a signed short; callers mask it with 0xffff to get 0 to 65535.
        shortVal = (short) ((((~byteBuffer[1] & 0xFF) ^ 0x77) << 8) |
                ((~byteBuffer[0] & 0xFF) ^ 0x77));
        return shortVal;
    }

    /**
     * Method used to read bytes encoded with UTF_32 format.
     *
     * @param nBytesToRead length of string
     * @return read bytes as string in UTF-32 format
     * @throws IOException
     */
    public final String readUTF32(int nBytesToRead) throws IOException {
        // nBytesToRead is a byte count and UTF-32LE uses four bytes per character, so 8 bytes give
        // two characters; DataInputStream.readByte throws EOFException if the file ends first.
        byte[] utfBytesBuffer = new byte[nBytesToRead];
        byte[] readBytes = new byte[nBytesToRead];

        for (int i = 0; i < nBytesToRead; i++) {
            readBytes[i] = dis.readByte();
            utfBytesBuffer[i] = (byte) ((~readBytes[i] & 0xFF ^ 0x77));
        }
        String val = new String(utfBytesBuffer, "UTF-32LE");

        return val;
    }

    /**
     * Method used to  read bytes.
     *
     * @param nBytesToRead number of bytes to read
     * @return read bytes (byte array)
     * @throws IOException
     */

    public final byte[] readByte(int nBytesToRead) throws IOException {
        byte[] utfBytesBuffer = new byte[nBytesToRead];

        for (int i = 0; i < nBytesToRead; i++) {
            // Reading each byte through readFully makes a truncated file fail with EOFException.
            dis.readFully(byteBuffer, 0, 1);   // Read one byte from the file.
            utfBytesBuffer[i] = (byte) (((~byteBuffer[0] & 0xFF) ^ 0x77));
        }
        return utfBytesBuffer;
    }

    /**
     * Reads and discards the specified number of bytes.
     * @param n number of bytes to be skipped
     * @throws IOException
     */
    public final void skip(int n) throws IOException {
        // Used by the parser for unknown frames and by DAMobileAPProfile for the separators
        // between user IDs.
        dis.skip(n);
    }
}
