/*
 * Holds one user frame and reads its fields in file order from the shared reader after the parser
 * has copied the header in. The 66-character password hash string read here is what
 * DAConfigParser.validateUser compares against.
 */
package com.norridor.fvhd.businesslayer.configparser;

import com.norridor.fvhd.utils.DAByteConversionUtil;

import java.io.IOException;

/**
 * Data model class to hold the user information present in the configuration file.
 */
public class DAUserInfoFrame extends DAFrameHeader {
    private byte[] auroraIDBytes;
    private byte[] pwdHash;
    private short auroraUserNameLen;
    private String auroraUserName;
    private short pwdUserNameLen;
    private String pwdUserName;
    private short userIDLength;
    private byte[] userIDBytes;
    private String pwdHashString;
    private String auroraIDString;
    private String userIDString;

    /**
     * Constructor.
     *
     * @param fileUtils
     */
    DAUserInfoFrame(DAFileUtils fileUtils) {
        super(fileUtils);
        auroraIDBytes = new byte[DAConfigConsts.AURORA_USER_ID_LEN_BYTES];
        pwdHash = new byte[DAConfigConsts.PASSWORD_HASH_LEN_BYTES];
    }

    /**
     * Returns the Aurora user name.
     *
     * @return Aurora user name
     */
    public String getAuroraUserName() {
        return auroraUserName;
    }

    /**
     * Returns the user name used for password login.
     *
     * @return user name used for password login
     */
    public String getPwdUserName() {
        return pwdUserName;
    }

    /**
     * Returns the String value of the user ID.
     *
     * @return String value of the user ID
     */
    public String getUserIDString() {
        return userIDString;
    }

    /**
     * Returns the String value of the Aurora user ID.
     *
     * @return String value of the Aurora user ID
     */
    public String getAuroraIDString() {
        return auroraIDString;
    }

    /**
     * Returns the stored password verification hash.
     *
     * @return stored password verification hash
     */
    public String getPwdHashString() {
        return pwdHashString;
    }

    /**
     * Method used to read the user information from the configuration file. It throws IOException on read failure.
     */
    public void readUserInfo() throws IOException {
        // Fixed 16-byte ID, decoded by readByte and then read as ASCII.
        auroraIDBytes = fileUtils.readByte(DAConfigConsts.AURORA_USER_ID_LEN_BYTES);
        auroraIDString = DAByteConversionUtil.asciiBytesToString(auroraIDBytes, 0, auroraIDBytes.length);

        // Each one-byte length is masked to 0 to 255 so a value above 127 is not negative; for the
        // name read next it counts UTF-32 bytes, four per character.
        auroraUserNameLen = (short) (fileUtils.readByte(1)[0] & 0xff);

        auroraUserName = fileUtils.readUTF32(auroraUserNameLen);
        // The ID and login name lengths count single bytes, since those fields are read as ASCII.
        userIDLength = (short) (fileUtils.readByte(1)[0] & 0xff);

        userIDBytes = fileUtils.readByte(userIDLength);
        userIDString = DAByteConversionUtil.asciiBytesToString(userIDBytes, 0, userIDBytes.length);

        pwdUserNameLen = (short) (fileUtils.readByte(1)[0] & 0xff);
        byte[] pwdUnameBytes = fileUtils.readByte(pwdUserNameLen);
        pwdUserName = DAByteConversionUtil.asciiBytesToString(pwdUnameBytes, 0, pwdUnameBytes.length);

        // Always 66 bytes, the same length validateUser builds, so the two strings can match
        // character for character.
        pwdHash = fileUtils.readByte(DAConfigConsts.PASSWORD_HASH_LEN_BYTES);
        pwdHashString = DAByteConversionUtil.asciiBytesToString(pwdHash, 0, pwdHash.length);
    }

}
