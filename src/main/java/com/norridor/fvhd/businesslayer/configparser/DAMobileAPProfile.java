/*
 * Holds one access point frame: profile ID, network name, password and a list of user IDs.
 * readAPProfile reads them in file order from the shared reader after the parser has copied the
 * header in. Each user ID is a 36-character GUID stored as UTF-32 whose first three groups have
 * their hex digit pairs reversed before the dashes are removed and the hex is converted. The
 * security type is never read from the file and is always the fixed constant.
 */
package com.norridor.fvhd.businesslayer.configparser;

import com.norridor.fvhd.utils.DAByteConversionUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Data model class which holds the access point profile information present in the configuration file.
 */
public final class DAMobileAPProfile extends DAFrameHeader {
    private int profileID;
    private String ssIdVal;
    private int ssidLen;
    private int pwdLen;
    private String ssIdEncriptionType = DAConfigConsts.SSID_ENCRIPTION_TYPE;
    private String password;
    private int userIdLen;
    private ArrayList<String> userIds = new ArrayList<String>();

    /**
     * Constructor.
     * @param fileUtils
     */
    DAMobileAPProfile(DAFileUtils fileUtils) {
        super(fileUtils);

    }

    /**
     * Returns the Service Set Identifier of the access point.
     * @return Service Set Identifier of the access point
     */
    public String getSsIdVal() {
        return ssIdVal;
    }

    /**
     * Returns the access point password.
     *
     * @return access point password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns the Aurora user IDs.
     *
     * @return Aurora user IDs
     */
    public ArrayList<String> getUserIds() {
        return userIds;
    }

    /**
     * Return the Profile ID of the access point.
     * @return Profile ID of the access point
     */
    public int getProfileID() {
        return profileID;
    }

    /**
     * Returns the access point security type.
     * @return access point security type
     */
    public String getSsIdSecurityType() {
        return ssIdEncriptionType;
    }

    /**
     * Method used to read the access point profile from the configuration file.
     * It throws IOException on read failure.
     *
     * @throws IOException
     */
    public void readAPProfile() throws IOException {
        String userID = null;
        int readBytes = 0;
        // Each length is a 16-bit unsigned byte count, so a name stored in 20 bytes has five
        // characters.
        profileID = fileUtils.readShort() & 0xffff;
        ssidLen = fileUtils.readShort() & 0xffff;
        ssIdVal = fileUtils.readUTF32(ssidLen);
        pwdLen = fileUtils.readShort() & 0xffff;
        password = fileUtils.readUTF32(pwdLen);
        // Total byte size of the ID list including separators; two IDs take 144 + 4 + 144 = 292
        // bytes.
        userIdLen = fileUtils.readShort() & 0xffff;
        while (readBytes < userIdLen) {
            byte[] utfBytesBuffer;
            // Each ID is 36 characters at four bytes each, 144 bytes.
            utfBytesBuffer = fileUtils.readByte(DAConfigConsts.GUID_MAX_LEN_BYTES * DAConfigConsts.UTF_32_MAX_LEN_BYTES);
            String str = new String(utfBytesBuffer, "UTF-32LE");
            char[] convert = str.toCharArray();
            // Index 18 is the third dash in a GUID such as 00112233-4455-6677-8899-aabbccddeeff,
            // so only the first three groups are reordered.
            int prevIndex = 0, outIdx = 0, len = 18;
            char[] reverse = new char[convert.length];
            // Reverse the order of hex digit pairs in each of the first GUID groups
            for (int i = 0; i <= len; i++) {
                // At each dash the group before it is copied back to front in pairs, each pair
                // keeping its own order: 00112233 becomes 33221100, 4455 becomes 5544 and 6677
                // becomes 7766.
                if (convert[i] == '-') {
                    for (int j = i - 1; j >= prevIndex; j -= 2, outIdx += 2) {
                        reverse[outIdx] = convert[j - 1];
                        reverse[outIdx + 1] = convert[j];
                    }
                    prevIndex = i + 1;
                    reverse[outIdx++] = convert[i];
                }
            }
            // Everything after index 18 is copied unchanged, giving
            // 33221100-5544-7766-8899-aabbccddeeff in the example.
            for (int i = len + 1, strLen = convert.length; i < strLen; i++) {
                reverse[outIdx++] = convert[i];
            }
            StringBuilder sb = new StringBuilder();
            sb.append(reverse);
            // Removes every dash, leaving 32 hex digits for hexStringToAscii.
            for (int i = 0, strln = reverse.length; i < strln; i++) {//delete -
                int index = sb.indexOf("-");
                if (index != -1) {
                    sb.deleteCharAt(sb.indexOf("-"));
                } else {
                    break;
                }
            }
            userID = DAByteConversionUtil.hexStringToAscii(sb.toString());
            userIds.add(userID);
            readBytes += DAConfigConsts.GUID_MAX_LEN_BYTES * DAConfigConsts.UTF_32_MAX_LEN_BYTES;
            // A 4-byte separator sits between IDs but not after the last; with 292 bytes, 144 are
            // read, 4 skipped, and 144 more reach the total.
            if (readBytes < userIdLen) //skip the separator after each field
            {
                fileUtils.skip(DAConfigConsts.UTF_32_MAX_LEN_BYTES);
                readBytes += DAConfigConsts.UTF_32_MAX_LEN_BYTES;
            }
        }
    }
}
