/*
 * Builds a config file in memory, one frame per builder call in call order, and writes it to the
 * external-storage path the app reads. user, mobileAp, event and workflow shape each frame's data,
 * and other adds raw data under any type. passwordHash gives the same hash the app checks. write
 * puts the plain version first and then encodes every frame byte.
 */
package com.norridor.fvhd;

import android.os.Environment;

import com.norridor.fvhd.utils.DAByteConversionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Writes the department's config file (../shared/GUIDE.md gives its layout) to where the app reads
 * it: a plain int32 version, then frames whose every byte is stored as ~(b ^ 0x77).
 */
public class DAConfigFile {

    /**
     * UTF-32LE gives every character exactly four bytes, so officer becomes 28 bytes.
     */
    private static final Charset UTF_32LE = Charset.forName("UTF-32LE");

    /**
     * Frames pile up here in call order and nothing is encoded until write, so one builder can be
     * written more than once.
     */
    private final ByteArrayOutputStream frames = new ByteArrayOutputStream();
    /**
     * Ten unless version is called; the parser test expects this default back from getFileVersion.
     */
    private int version = 10;

    public static File file() {
        return new File(Environment.getExternalStorageDirectory(), "deviceconfig");
    }

    public DAConfigFile version(int version) {
        this.version = version;
        return this;
    }

    /** A user: its 16-byte aurora id (a character a byte), login name and password. */
    public DAConfigFile user(String auroraId, String name, String password) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // ISO-8859-1 maps each character up to U+00FF to one byte, so a 16-character id gives the
        // 16 bytes the frame holds, including bytes past 0x7F.
        data.writeBytes(auroraId.getBytes(StandardCharsets.ISO_8859_1));
        byte[] utf32 = name.getBytes(UTF_32LE);
        // The name's byte count goes in as a single byte, for example 28 for officer;
        // ByteArrayOutputStream.write keeps only the low eight bits.
        data.write(utf32.length);
        data.writeBytes(utf32);
        // A fixed four-byte ASCII field, prefixed by its length, 4.
        data.write(4);
        data.writeBytes("U001".getBytes(StandardCharsets.US_ASCII));
        // Then the name again, in ASCII, with its character count as one byte.
        data.write(name.length());
        data.writeBytes(name.getBytes(StandardCharsets.US_ASCII));
        // The 66-character hash ends the frame with no length before it.
        data.writeBytes(passwordHash(name, password).getBytes(StandardCharsets.US_ASCII));
        return frame(4, data.toByteArray());
    }

    /** A mobile access point for the users of these aurora ids. */
    public DAConfigFile mobileAp(String ssid, String password, String... auroraIds) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // A two-byte 1 comes before the strings.
        data.writeBytes(le(2, 1));
        // SSID and password each go in as a two-byte length followed by UTF-32LE text, so FVHD-AP
        // is the length 28 followed by 28 bytes.
        for (String text : new String[] {ssid, password}) {
            byte[] utf32 = text.getBytes(UTF_32LE);
            data.writeBytes(le(2, utf32.length));
            data.writeBytes(utf32);
        }
        ByteArrayOutputStream guids = new ByteArrayOutputStream();
        for (String auroraId : auroraIds) {
            // Four zero bytes separate the ids but none come before the first, so two ids give 144
            // + 4 + 144 = 292 bytes.
            if (guids.size() > 0) {
                guids.writeBytes(new byte[4]);
            }
            String hex = DAByteConversionUtil.bytesToHexString(auroraId.getBytes(StandardCharsets.ISO_8859_1));
            // Hex pairs p0..p15 of the id become p3p2p1p0-p5p4-p7p6-p8p9-p10..p15: the first three
            // groups have their bytes reversed and the last two keep their order. An id shorter
            // than 16 bytes makes substring throw.
            String guid = pairsReversed(hex.substring(0, 8)) + "-" + pairsReversed(hex.substring(8, 12)) + "-"
                    + pairsReversed(hex.substring(12, 16)) + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
            guids.writeBytes(guid.getBytes(UTF_32LE));
        }
        // The byte count of the whole id block, separators included.
        data.writeBytes(le(2, guids.size()));
        data.writeBytes(guids.toByteArray());
        return frame(12, data.toByteArray());
    }

    public DAConfigFile event(String id, String description) {
        // The event id goes in as plain ASCII with no length before it, so 0007 is four bytes.
        return described(6, id.getBytes(StandardCharsets.US_ASCII), description);
    }

    public DAConfigFile workflow(byte[] id, String description) {
        // The workflow id's bytes go in unchanged; the tests pass 16 of them.
        return described(13, id, description);
    }

    /** A frame of a type the app does not know, which it skips. */
    public DAConfigFile other(int type, byte[] data) {
        return frame(type, data);
    }

    public File write() throws IOException {
        File file = file();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The version stays plain: four little-endian bytes ahead of the encoded frames.
            out.write(le(4, version));
            byte[] plain = frames.toByteArray();
            for (byte b : plain) {
                // write(int) keeps the low eight bits, so 0x00 is stored as 0x88 and 0x77 as 0xFF;
                // applying the same step again restores the original byte.
                out.write(~(b ^ 0x77));
            }
        }
        return file;
    }

    /** The 66-character hash that DAConfigParser.validateUser computes. */
    public static String passwordHash(String name, String password) {
        try {
            // An empty password makes i % pwd.length throw ArithmeticException, which comes out as
            // IllegalStateException.
            byte[] pwd = password.getBytes(StandardCharsets.UTF_8);
            byte[] user = new byte[20];
            // A 20-byte block filled with spaces, so a short name such as officer leaves 13
            // trailing spaces.
            Arrays.fill(user, (byte) ' ');
            byte[] lower = name.toLowerCase().getBytes(StandardCharsets.UTF_8);
            // A name longer than 20 bytes is cut to 20, so names that share their first 20 bytes
            // give the same block.
            System.arraycopy(lower, 0, user, 0, Math.min(lower.length, 20));
            for (int i = 0; i < 20; i++) {
                // The password's bytes repeat across the block: with secret, byte 6 is XORed with
                // s again.
                user[i] ^= pwd[i % pwd.length];
            }
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // digest also resets the MessageDigest, so the one instance serves both rounds.
            String first = DAByteConversionUtil.bytesToHexString(sha.digest(user));
            // The second round hashes the password text followed by the first round's hex, giving
            // 64 hex characters.
            String hash = DAByteConversionUtil.bytesToHexString(sha.digest((password + first).getBytes(StandardCharsets.UTF_8)));
            String length = String.format("%02x", pwd.length);
            // The password's byte length as two hex digits (06 for secret) is split around the
            // hash: the first digit goes after hash character 12 and the second after character 44
            // of the hash, making 66 characters.
            return hash.substring(0, 12) + length.charAt(0) + hash.substring(12, 44) + length.charAt(1) + hash.substring(44);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private DAConfigFile described(int type, byte[] id, String description) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.writeBytes(id);
        byte[] utf32 = description.getBytes(UTF_32LE);
        // One byte of length for the UTF-32LE description, for example 24 for Arrest.
        data.write(utf32.length);
        data.writeBytes(utf32);
        return frame(type, data.toByteArray());
    }

    private DAConfigFile frame(int type, byte[] data) {
        // Every frame starts with a 16-byte little-endian header: a four-byte 1, a four-byte 14,
        // the two-byte type, a four-byte 1 and the two-byte data length.
        frames.writeBytes(le(4, 1));
        frames.writeBytes(le(4, 14));
        frames.writeBytes(le(2, type));
        frames.writeBytes(le(4, 1));
        frames.writeBytes(le(2, data.length));
        frames.writeBytes(data);
        return this;
    }

    private static byte[] le(int size, int value) {
        // The value is laid out as four little-endian bytes and only the first size of them are
        // kept, so le(2, 300) is {44, 1} and the higher bytes are dropped.
        ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value);
        return Arrays.copyOf(buffer.array(), size);
    }

    private static String pairsReversed(String hex) {
        StringBuilder reversed = new StringBuilder();
        // Steps back two characters at a time, so 01020304 becomes 04030201.
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            reversed.append(hex, i, i + 2);
        }
        return reversed.toString();
    }
}
