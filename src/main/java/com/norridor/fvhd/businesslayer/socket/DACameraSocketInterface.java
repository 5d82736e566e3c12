/*
 * Holds the shared constants of the camera socket protocol: the command codes, header size,
 * timeouts, port and sequence ranges, plus the codes used for events, demographics, battery and
 * camera states. DAReadThread reads its header length and retry delay from here.
 */
package com.norridor.fvhd.businesslayer.socket;

public class DACameraSocketInterface {

    /**
     * Command codes run from 10 to 31 inclusive. START and END bound that range and equal ALIVE
     * and MARK_EDIT.
     */
    public static final int FVHD_COMMAND_START = 10;
    public static final int FVHD_COMMAND_END = 31;
    public static final int ALIVE = 10;
    public static final int ACK = 11;
    public static final int AUTHENTICATE = 12;
    public static final int LOG_OFF = 13;
    public static final int LIST_VIDEO = 14;
    public static final int VIDEO_DETAILS = 15;
    public static final int STOP_REC_VIDEO_STREAM = 16;
    public static final int STOP_STREAM = 17;
    public static final int START_RECORD = 18;
    public static final int STOP_RECORD = 19;
    public static final int DIAGNOSTIC_INFO = 20;
    public static final int IDENTIFY = 21;
    public static final int META_DATA_REQ = 22; //meta data req
    public static final int MARK_LIST = 23; //mark req
    public static final int GPS_INFO = 24; //gps info
    public static final int AUTH_SUCCESS = 25;
    public static final int AUTH_FAILURE = 26;
    public static final int LIST_LARGE_THUMBNAIL = 27;
    public static final int LIVE_STREAM = 28;
    public static final int RECORDED_VIDEO_STREAM = 29;
    /**
     * MARK_EDIT is declared ahead of META_DATA_EDIT, but its value is the higher one, 31 against
     * 30.
     */
    public static final int MARK_EDIT = 31;
    public static final int META_DATA_EDIT = 30;
    public static final String NOTIFICATION_FROM_FVHD = "fvhd notification";
    public static final String SOCKET_WRITE_FAILED = "socket error";

    public static final int REQUEST = 0;
    public static final int RESPONSE = 1;
    /**
     * DAReadThread reads exactly this many bytes as the header before reading any payload.
     */
    public static final int MSG_HEADER_LEN = 8;
    public static final int sizeOfChar = 1;
    /**
     * DAReadThread sleeps this many milliseconds after end of stream before it tries to read
     * again.
     */
    public static final int PING_TIME_OUT = 20000;
    public static final int SOCKET_CONNECT_TIME_OUT = 50000;
    public static final int FVHD_TCP_PORT = 7123;
    public static final int GPS_ATTACHED = 1;

    public static final int VIDEO_REVIEWED = 1;
    public static final int TWELVE_HOUR_FORMAT = 1;
    public static final int TWENTY_FOUR_HOUR_FOMRAT = 0;

    /**
     * Event codes are five-character strings and are not listed in numeric order: DUI is "00002"
     * and pursuit is "00004".
     */
    public static final String EVENT_TRAIFFIC_STOP = "00001";
    public static final String EVENT_ACCIDENT = "00003";
    public static final String EVENT_DUI = "00002";
    public static final String EVENT_WARNING = "00005";
    public static final String EVENT_PURSUIT = "00004";

    public static final String ETH_WHITE = "W";
    public static final String ETH_BLACK = "B";
    public static final String ETH_ASIAN = "A";
    public static final String ETH_LATINO = "L";
    public static final String ETH_AMERICAN_INDIAN = "I";
    public static final String ETH_OTHER = "O";

    /**
     * Unlike the other constants, these two are not final.
     */
    public static int SOCKET_CLOSED = -1;
    public static int SOCKET_ACTIVE = 1;
    public static final String BROADCAST_LOG_OFF = "logOff";
    public static final int DST_ENABLE = 1;
    public static final int DST_DISABLE = 0;

    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";

    public static final int CAMERA_STATE_STANDBY = 0;
    public static final int CAMERA_STATE_RECRODING = 1;
    public static final int CAMERA_STATE_PRE_EVENT = 2;
    public static final int MARKS_CAMERA = 0;
    public static final int MARKS_MOBILE_APP = 1;

    public static final byte BATTERY_STATE_FULL = 0;
    public static final byte BATTERY_STATE_MEDIUM = 1;
    public static final byte BATTERY_STATE_LOW = 2;
    public static final byte BATTERY_STATE_EMPTY = 3;
    public static final byte INVALID_PROFILE_ID = 0;

    public static final String AGE_ZERO_TO_NINTEEN = "1";
    public static final String AGE_TWENTY_TO_TWENTY_NINE = "2";
    public static final String AGE_THIRTY_TO_THIRTY_NINE = "3";
    public static final String AGE_FORTY_TO_FORTY_NINE = "4";
    public static final String AGE_FIFTY_AND_ABOVE = "5";

    //fvhd voltage thresholds
    public static final int FVHD_VOLTAGE_FULL_UL = 3700;
    public static final int FVHD_VOLTAGE_FULL_LL = 3642;

    public static final int FVHD_VOLTAGE_MEDIUM_LL = 3585;
    public static final int FVHD_VOLTAGE_LOW_LL = 3480;


    /**
     * Sequence ids for requests run from 0 to 200. Ids up to 255 are allowed for the FVHD side.
     */
    public static final int MSG_REQUEST_SEQ_ID_START = 0;
    public static final int MSG_REQUEST_SEQ_ID_END = 200;

    public static final int MSG_FVHD_REQUEST_SEQ_ID_END = 255;

    /**
     * 32 and 33 sit just above the highest command code, 31, so these results never clash with a
     * command value.
     */
    public static final int SOCKET_CONNECT_SUCCESS = 32;
    public static final int SOCKET_CONNECT_FAILED = 33;





}
