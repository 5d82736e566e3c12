/*
 * Shared constants for reading the configuration file: the file name, fixed byte lengths of record
 * fields, the version and frame-type codes that DAConfigParser compares against each frame header,
 * and the status codes it returns. Status codes are zero for success and negative for each kind of
 * failure, so a caller can test for a result below zero.
 */
package com.norridor.fvhd.businesslayer.configparser;

/**
 * Configuration file parsing constants. Contains the constants used for parsing the configuration file.
 * Constants are used for fields length in the configuration file and error codes for parsing the configuration file.
 */
public class DAConfigConsts {
    public static final String INPUT_FILE_NAME = "/deviceconfig";
    public static final String INPUT_FILE_RELATIVE_PATH = "";
    public static final String SSID_ENCRIPTION_TYPE = "WPA2 PSK";

    /**
     * File constants.
     */
    public static long FILEVER_LEN_BYTES = 4;

    /**
     * Twenty bytes is the smallest usable file: the 4-byte file version plus one 16-byte frame
     * header (4+4+2+4+2 bytes as read by DAFrameHeader).
     */
    public static int FRAME_HEADER_LEN_BYTES = 20;              /// Length of the frame header
    public static int GUID_MAX_LEN_BYTES = 36;                  /// Length of AURORA ID string
    /**
     * UTF-32 stores every character in four bytes, so a byte length read from the file divided by
     * this gives the character count.
     */
    public static int UTF_32_MAX_LEN_BYTES = 4;                 /// Length of UTF_32 character
    public static int AURORA_USER_ID_LEN_BYTES = 16;            /// Length of Aurora user id
    public static int PASSWORD_HASH_LEN_BYTES = 66;             /// Length of Password hash
    public static int USER_ID_LEN_BYTES = 20;
    public static int PASSWORD_MAX_LEN_BYTES = 63;
    public static int SHA_256_LEN_BYTES = 32;
    public static int EVENT_ID_LEN_BYTES = 5;
    public static int WORKFLOW_ID_LEN_BYTES = 16;               /// Length of Workflow ID

    /**
     * File version and frame type constants.
     */
    public static final int CONF_FILE_VERSION = 10;
    /**
     * Frame types not listed here are stepped over by parseConfigFile using the header's data
     * length.
     */
    public static final int CONF_FRMTYPE_USER_INFO = 4;
    public static final int CONF_FRMTYPE_EVENT_INFO = 6;
    public static final int CONF_FRMTYPE_MOBILE_FRAME = 12;
    public static final int CONF_FRMTYPE_WORKFLOW_FRAME = 13;

    public static int CONF_DEVICE_FirstVu_HD = 14;


    /**
     * ERROR_TYPE_AP_NOT_CONFIGURED is returned when no access point frame was found, and
     * ERROR_TYPE_INCORRECT_CONFIG when the file is too short or holds no user frame.
     */
    public static final int ERROR_TYPE_NONE = 0;
    public static final int ERROR_TYPE_NO_CONFIG = -1;
    public static final int ERROR_TYPE_INCORRECT_CONFIG = -2;
    public static final int ERROR_TYPE_INCORRECT_VERSION = -3;
    public static final int ERROR_TYPE_NEW_CONFIG = -4;
    public static final int ERROR_TYPE_AP_NOT_CONFIGURED = -5;
}
