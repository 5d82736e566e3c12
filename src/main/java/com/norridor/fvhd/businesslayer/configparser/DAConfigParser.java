/*
 * Loads a binary configuration file once into lists of access point profiles, users, events and
 * workflows, and checks a user name and password against a stored hash. Callers share the single
 * instance: initConfigParser records the path and modification date, parseConfigFile opens the
 * file, checks the version and walks frame after frame, handing each to its model class through
 * one shared DAFileUtils reader, and the getters then expose the filled lists. reset closes the
 * streams and clears all state so another file can be parsed. validateUser is static and uses no
 * parser state.
 */
package com.norridor.fvhd.businesslayer.configparser;

import com.norridor.fvhd.utils.DAByteConversionUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Configuration Parser. This class parses the configuration file. Configuration file contains config version,
 * mobile AP profile and user info. This class also has methods to validate the user.
 */
public class DAConfigParser {
    private String filePath = null;
    private long fileVersion = 0;
    /**
     * The streams stay open after parseConfigFile returns; only reset closes them.
     */
    private FileInputStream fis = null;
    private DataInputStream dis = null;
    private DAFileUtils fileUtils = null;
    private static DAConfigParser mInstance = null;
    private int apCount = 0;
    private ArrayList<DAMobileAPProfile> apProfile = new ArrayList<DAMobileAPProfile>();
    private ArrayList<DAUserInfoFrame> userInfo = new ArrayList<DAUserInfoFrame>();
    private ArrayList<DAEventInfo> eventInfo = new ArrayList<DAEventInfo>();
    private ArrayList<DAWorkflowInfo> workflowInfo = new ArrayList<DAWorkflowInfo>();
    private Date fileModificationDate;
    /**
     * Set only after a parse that found at least one access point and one user; while it is true,
     * parseConfigFile returns success without reading the file again.
     */
    private boolean bParsed = false;

    /**
     * Constructor. Private constructor used by getInstance() method, to instantiate the DAConfigParser object.
     */
    private DAConfigParser() {

    }


    /**
     * Method to receive the instance of the DAConfigParser object.
     *
     * @return the DAConfigParser instance
     */
    public static DAConfigParser getInstance() {
        // Creates the instance on the first call; every later call returns the same object, so all
        // callers see the same parsed state.
        if (mInstance == null) {
            mInstance = new DAConfigParser();
        }
        return mInstance;
    }

    /**
     * Method used to reset the configuration file and properties.
     */
    public void reset() {
        filePath = null;
        // After reset the version reads -1, unlike the 0 held before any parse.
        fileVersion = -1;
        try {
            // Both streams are closed here because parseConfigFile leaves them open; an
            // IOException is only printed and the rest of the state is still cleared.
            if (fis != null) {
                fis.close();
            }
            if (dis != null) {
                dis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        fileUtils = null;
        apCount = 0;
        // Each list is emptied in place, so list references handed out earlier by the getters
        // become empty as well.
        if (apProfile.size() != 0) {
            apProfile.removeAll(apProfile);
        }
        if (userInfo.size() != 0) {
            userInfo.removeAll(userInfo);
        }
        if (eventInfo.size() != 0) {
            eventInfo.removeAll(eventInfo);
        }
        if (workflowInfo.size() != 0) {
            workflowInfo.removeAll(workflowInfo);
        }
        fileModificationDate = null;
        bParsed = false;
    }

    /**
     * Checks if the configuration file exists.
     *
     * @param fileLocation file path
     * @return 0 if true and -1 if false
     */
    public int checkIfFileExists(String fileLocation) {
        // Returns ERROR_TYPE_NONE only when the path is non-null and something exists there; the
        // path is not stored.
        if (fileLocation != null) {
            File file = new File(fileLocation);
            if (file.exists()) {
                return DAConfigConsts.ERROR_TYPE_NONE;
            } else {
                return DAConfigConsts.ERROR_TYPE_NO_CONFIG;
            }
        } else {
            return DAConfigConsts.ERROR_TYPE_NO_CONFIG;
        }
    }

    /**
     * Method to initialize the DAConfigParser properties using the given parameter.
     *
     * @param filePath file path
     * @return 0 if true and -1 if false
     */
    public int initConfigParser(String filePath) {
        // The path is stored even when the file is missing, in which case opening it in
        // parseConfigFile throws; the modification date is only set when the file exists.
        int result = -1;
        this.filePath = filePath;
        File file = new File(filePath);
        if (file.exists()) {
            fileModificationDate = new Date(file.lastModified());
            result = 0;
        }
        return result;
    }


    /**
     * Method to parse the configurations from the file and load it to device constructs.
     * It throws IOException on parsing failure.
     *
     * @return error code, 0 if successful and negative value on failure
     * @throws IOException
     */
    public int parseConfigFile() throws IOException {
        int retVal = DAConfigConsts.ERROR_TYPE_NONE;
        // A call after a successful parse returns ERROR_TYPE_NONE without touching the file.
        if(!bParsed) {
            if (filePath != null) {

                // Any failure while opening, such as FileNotFoundException for a missing file, is
                // rethrown as IOException with the original as its cause.
                try {
                    fis = new FileInputStream(filePath);
                    dis = new DataInputStream(new BufferedInputStream(fis));
                    fileUtils = new DAFileUtils(dis);
                } catch (Exception e) {
                    throw new IOException(e);
                }

                // At this point available() reports the bytes left in the freshly opened file, so
                // a file shorter than the version plus one header is rejected before any read.
                if (dis.available() < DAConfigConsts.FRAME_HEADER_LEN_BYTES) {
                    retVal = DAConfigConsts.ERROR_TYPE_INCORRECT_CONFIG;
                } else {
                    // The version is a plain little-endian int, unlike the rest of the file, which
                    // goes through the byte transform in DAFileUtils; bytes 0A 00 00 00 give 10,
                    // the only accepted version.
                    fileVersion = fileUtils.readIntNoEncryption();

                    if (fileVersion != DAConfigConsts.CONF_FILE_VERSION) {
                        retVal = DAConfigConsts.ERROR_TYPE_INCORRECT_VERSION;
                    } else {
                        // One header object is reused for every frame; each model object copies
                        // its values with setFrameHeader before reading its body, so later headers
                        // do not overwrite earlier frames.
                        DAFrameHeader frameHeader = new DAFrameHeader(fileUtils);

                        // Each pass reads a 16-byte header and then that frame's body, leaving the
                        // stream at the next header; a body cut off by the end of the file ends in
                        // EOFException from DAFileUtils.
                        while (dis.available() > 0) {
                            frameHeader.readFrameHeader();
                            switch (frameHeader.getFrameType()) {
                                case DAConfigConsts.CONF_FRMTYPE_USER_INFO: {

                                    DAUserInfoFrame uif = new DAUserInfoFrame(fileUtils);
                                    uif.setFrameHeader(frameHeader);
                                    uif.readUserInfo();
                                    userInfo.add(uif);
                                }
                                break;
                                case DAConfigConsts.CONF_FRMTYPE_EVENT_INFO: {
                                    DAEventInfo eventInfo = new DAEventInfo(fileUtils);
                                    eventInfo.setFrameHeader(frameHeader);
                                    eventInfo.readEventInfo();
                                    this.eventInfo.add(eventInfo);
                                }
                                break;
                                case DAConfigConsts.CONF_FRMTYPE_MOBILE_FRAME: {
                                    // apCount grows together with apProfile and is what the final
                                    // check tests.
                                    apCount++;
                                    DAMobileAPProfile mProfile = new DAMobileAPProfile(fileUtils);
                                    mProfile.setFrameHeader(frameHeader);
                                    mProfile.readAPProfile();
                                    apProfile.add(mProfile);
                                }
                                break;
                                case DAConfigConsts.CONF_FRMTYPE_WORKFLOW_FRAME: {
                                    DAWorkflowInfo workflowInfo = new DAWorkflowInfo(fileUtils);
                                    workflowInfo.setFrameHeader(frameHeader);
                                    workflowInfo.readWorkflowInfo();
                                    this.workflowInfo.add(workflowInfo);
                                }
                                break;
                                default:
                                    // Unknown frame types are skipped by their header's data
                                    // length, whereas known types consume as many bytes as their
                                    // own field layout reads.
                                    fileUtils.skip(frameHeader.getDataLength());
                                    break;
                            }

                        }

                        // Access points are checked first, so a file lacking both access points
                        // and users reports ERROR_TYPE_AP_NOT_CONFIGURED.
                        if (apCount == 0) {
                            retVal = DAConfigConsts.ERROR_TYPE_AP_NOT_CONFIGURED;
                        } else if (userInfo.size() == 0) {
                            retVal = DAConfigConsts.ERROR_TYPE_INCORRECT_CONFIG;
                        } else {
                            bParsed = true;
                        }
                    }
                }
            } else {
                retVal = DAConfigConsts.ERROR_TYPE_NO_CONFIG;
            }
        }

        return retVal;
    }

    /**
     * Method to get the configuration file version.
     *
     * @return configuration file version
     * @throws IOException
     */
    public long getFileVersion() throws IOException {
        return fileVersion;
    }

    /**
     * Method used to get the mobile AP details.
     *
     * @return mobile AP details
     * @throws IOException
     */
    public ArrayList<DAMobileAPProfile> getMobileAPDetails() throws IOException {
        // Returns the live list rather than a copy; caller changes alter parser state, and reset
        // empties it.
        return apProfile;
    }

    /**
     * Method used to get user information.
     *
     * @param userIndex the index of the user information in the configured users
     * @return user information
     * @throws IOException
     */
    public DAUserInfoFrame getUserInfo(int userIndex) throws IOException {
        // Users are indexed from 0 in file order; an index outside 0 to getNumberOfUsers()-1
        // throws IndexOutOfBoundsException from ArrayList.
        return userInfo.get(userIndex);
    }

    /**
     * Method used to get the count of configured user in the configuration file.
     *
     * @return count of configured user
     */
    public int getNumberOfUsers() {
        return userInfo.size();
    }

    /**
     * Method used to get the configuration file modification date.
     *
     * @return configuration file modification date.
     */
    public Date getFileModificationDate() {
        // Null until initConfigParser finds the file, and again after reset.
        return fileModificationDate;
    }

    /**
     * Method used to get all configured event info. Event info includes event ID and description
     *
     * @return all configured event info
     */
    public ArrayList<DAEventInfo> getEventInfo() {
        // Returns the live list; it is emptied in place by reset.
        return eventInfo;
    }

    /**
     * Method used to get all configured workflow info.
     *
     * @return all configured workflow info
     */
    public ArrayList<DAWorkflowInfo> getWorkflowInfo() {
        return workflowInfo;
    }


    /**
     * Validates the user. This method validates the user and returns the validation result.
     * Validation result true if user is successfully validated and false on failure.
     *
     * @param userName    user name
     * @param pwd         password
     * @param storedHash  expected hash
     * @return true on successful validation or false on failure
     */
    public static boolean validateUser(String userName, String pwd, String storedHash) {
        byte[] dataBuffer;
        byte[] pwdBytes = null;
        byte[] uNameBytes = new byte[DAConfigConsts.USER_ID_LEN_BYTES];
        char[] storedArr;
        char[] finalHashBytes;
        char[] pwdHex;
        char[] hashCharList;
        int len1 = 0;
        int len2 = 0;
        int x = 0;
        int y = 0;
        boolean bRetVal = false;
        // Both byte lengths are measured in UTF-8 and then capped at 20 for the user name and 63
        // for the password, so longer inputs are cut to those lengths.
        try {
            pwdBytes = pwd.getBytes("UTF-8");
            len1 = userName.getBytes("UTF-8").length;
            len2 = pwd.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (len1 > DAConfigConsts.USER_ID_LEN_BYTES) {
            len1 = DAConfigConsts.USER_ID_LEN_BYTES;
        }
        if (len2 > DAConfigConsts.PASSWORD_MAX_LEN_BYTES) {
            len2 = DAConfigConsts.PASSWORD_MAX_LEN_BYTES;
        }
        System.arraycopy(userName.getBytes(), 0, uNameBytes, 0, len1);

        // Lower-case ASCII letters and pad the user name with spaces
        for (int k = 0; k < len1; k++) {
            // Only ASCII A to Z (0x41 to 0x5A) are lowered by adding 32, so Admin becomes admin;
            // every other byte is kept as is.
            if (uNameBytes[k] >= 0x41 && uNameBytes[k] <= 0x5a) {
                uNameBytes[k] += 32;
            }
        }
        // Padding fills the full 20 bytes, so admin is hashed as admin followed by 15 spaces.
        for (int k = len1; k < DAConfigConsts.USER_ID_LEN_BYTES; k++) {
            uNameBytes[k] = 0x20;
        }
        dataBuffer = new byte[uNameBytes.length];


        // The password is repeated cyclically over the 20 name bytes, byte i becoming name[i] XOR
        // pwd[i mod len2]; with an empty password the loop is skipped and the buffer is hashed as
        // allocated.
        if (len2 > 0) {
            for (int i = 0; i < uNameBytes.length; i++, y++) {
                dataBuffer[x++] = (byte) (uNameBytes[i] ^ pwdBytes[y % len2]);
            }
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            // First round: SHA-256 of the 20 mixed bytes, written out as 64 lowercase hex ASCII
            // characters; %02x on a byte argument always gives two digits, for example ff for -1.
            byte[] hash = digest.digest(dataBuffer);
            byte[] hash32To64 = new byte[DAConfigConsts.SHA_256_LEN_BYTES * 2];
            byte[] hashExpand;
            x = 0;
            for (int i = 0; i < DAConfigConsts.SHA_256_LEN_BYTES; i++) {
                hashExpand = String.format("%02x", hash[i]).getBytes();
                hash32To64[x++] = hashExpand[0];
                hash32To64[x++] = hashExpand[1];
            }
            // The second round hashes the password bytes followed by the 64 hex characters, 8 + 64
            // = 72 bytes for an 8-byte password; digest() resets the MessageDigest after each
            // call, so the same object can be used again.
            dataBuffer = new byte[hash32To64.length + len2];
            System.arraycopy(pwdBytes, 0, dataBuffer, 0, len2);
            System.arraycopy(hash32To64, 0, dataBuffer, len2, hash32To64.length);
            String hashHexaStr = DAByteConversionUtil.bytesToHexString(digest.digest(dataBuffer));

            // The length fits in one byte because it is capped at 63; as two bytes it gives four
            // hex digits, 0008 for length 8, of which only the last two are used.
            byte[] pwdLenBytes = new byte[2];
            pwdLenBytes[0] = 0x00;
            pwdLenBytes[1] = (byte) len2;

            // Interleave the password length hex digits into the hash string
            finalHashBytes = new char[DAConfigConsts.PASSWORD_HASH_LEN_BYTES];
            hashCharList = hashHexaStr.toCharArray();
            pwdHex = DAByteConversionUtil.bytesToHexString(pwdLenBytes).toCharArray();

            // The 66-character result is hash[0..12) + first length digit + hash[12..44) + second
            // length digit + hash[44..64), that is 12+1+32+1+20 = 66, matching
            // PASSWORD_HASH_LEN_BYTES.
            System.arraycopy(hashCharList, 0, finalHashBytes, 0, 12);
            System.arraycopy(pwdHex, 2, finalHashBytes, 12, 1);
            System.arraycopy(hashCharList, 12, finalHashBytes, 13, 32);
            System.arraycopy(pwdHex, 3, finalHashBytes, 45, 1);
            System.arraycopy(hashCharList, 44, finalHashBytes, 46, 20);

            storedArr = storedHash.toCharArray();
            // The match is exact and case-sensitive character by character, so a stored hash of
            // any other length fails.
            bRetVal = Arrays.equals(finalHashBytes, storedArr);
        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable the error is printed and false is returned.
            e.printStackTrace();
        }
        return bRetVal;
    }
}
