/*
 * Translates camera state codes to and from localized label strings, picks a battery icon for a
 * battery level, and stores and reads the connected camera's details in one private
 * SharedPreferences file. The instance methods need the constructor's context for string resources
 * and preferences, while getBatteryStateResId is static and needs none. Values written by
 * setCameraState or setCameraDetails are what the getters read back, with a fixed default when a
 * key was never written.
 */
package com.norridor.fvhd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DASharedPreference;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;

public class DACameraUtility {
    Context context;

    public DACameraUtility(Context context) {
        this.context = context;
    }

    /**
     * Maps each of the three state constants to its label; any other code gives a fixed English
     * text that matches no resource label, so passing it to GetCommandForCameraState yields -1.
     */
    public String GetStringForCameraState(int command_Integer) {
        String stateString = "";
        switch (command_Integer) {

        case DACameraSocketInterface.CAMERA_STATE_STANDBY: // Standby
            stateString = context.getString(R.string.strCameraStateStandby);
            break;
        case DACameraSocketInterface.CAMERA_STATE_RECRODING: // Recording
            stateString = context.getString(R.string.strCameraStateRecording);
            break;

        case DACameraSocketInterface.CAMERA_STATE_PRE_EVENT: // Pre Event
            stateString = context.getString(R.string.strCameraStatePreEvent);
            break;

        default:
            stateString = "In Correct state ";
            break;
        }
        return stateString;

    }

    /**
     * Inverse of GetStringForCameraState by exact, case-sensitive comparison with the same three
     * resource strings; returns -1 when none match, and a null argument throws
     * NullPointerException from equals.
     */
    public int GetCommandForCameraState(String command_String) {
        int stateCommand = -1;
        if (
            command_String.equals(context.getString(R.string.strCameraStatePreEvent))
            ) {
            stateCommand = DACameraSocketInterface.CAMERA_STATE_PRE_EVENT;
        } else if (command_String.equals(context.getString(R.string.strCameraStateRecording))
            ) {
            stateCommand = DACameraSocketInterface.CAMERA_STATE_RECRODING;
        } else if (command_String.equals(context.getString(R.string.strCameraStateStandby))
           ) {
            stateCommand = DACameraSocketInterface.CAMERA_STATE_STANDBY;
        }
        return stateCommand;
    }

    /**
     * Method to return Battery State resource ID
     * 
     * @param battery_level
     * @return Battery resource ID
     */
    public static int getBatteryStateResId(int battery_level) {
        int resourceID;

        // Each of the four battery constants has its own icon, from 04 for full down to 01 for
        // empty.
        switch (battery_level) {
        case DACameraSocketInterface.BATTERY_STATE_FULL:
            resourceID = R.drawable.ic_battery_04;
            break;
        case DACameraSocketInterface.BATTERY_STATE_MEDIUM:
            resourceID = R.drawable.ic_battery_03;
            break;
        case DACameraSocketInterface.BATTERY_STATE_LOW:
            resourceID = R.drawable.ic_battery_02;
            break;
        case DACameraSocketInterface.BATTERY_STATE_EMPTY:
            resourceID = R.drawable.ic_battery_01;
            break;
        default:
            // Set default drawable if invalid battery status
            resourceID = R.drawable.ic_battery_03;
            break;
        }
        return resourceID;
    }

    public void setCameraState(int camera_status) {
        // Each method here opens the same preferences file by name, so a value written through one
        // instance is read by any other.
        SharedPreferences pref = context.getSharedPreferences(
                DASharedPreference.CAMERA_PREF_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(DASharedPreference.KEY_CAMERA_STATE, camera_status);// Camera status
        // commit writes to storage before returning, so a getCameraState call right after sees the
        // new value.
        editor.commit(); // commit changes
    }

    /**
     * All five fields go into one editor and are saved by a single commit.
     */
    public void setCameraDetails(int cameraStatus, String camera_ip,
            String cameraName, String cameraSerial, int cameraVideos) {
        SharedPreferences pref = context.getSharedPreferences(
                DASharedPreference.CAMERA_PREF_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(DASharedPreference.KEY_CAMERA_STATE, cameraStatus);// Camera
                                                     // status

        editor.putString(DASharedPreference.KEY_CAMERA_IP, camera_ip);// Camera ip
        editor.putString(DASharedPreference.KEY_CAMERA_NAME, cameraName);// Camera name
        editor.putString(DASharedPreference.KEY_CAMERA_SERIAL, cameraSerial);// Camera
                                                        // serial
        editor.putInt(DASharedPreference.KEY_NUMBER_OF_VIDEOS, cameraVideos);// Number
                                                               // of videos
        editor.commit(); // commit changes
    }

    public int getCameraState() {
        SharedPreferences pref = context.getSharedPreferences(
                DASharedPreference.CAMERA_PREF_NAME, 0); // 0 - for private mode
        // Returns -1 when no state was ever stored, the same value GetCommandForCameraState uses
        // for an unknown label.
        return pref.getInt(DASharedPreference.KEY_CAMERA_STATE, -1);// Get the
                                                // camera Status
    }

    public String getCameraIp() {
        SharedPreferences pref = context.getSharedPreferences(
                DASharedPreference.CAMERA_PREF_NAME, 0); // 0 - for private mode

        // null means no IP has been saved through setCameraDetails.
        return pref.getString(DASharedPreference.KEY_CAMERA_IP, null);// Get the camera
                                                 // Ip address
    }

    public String getCameraName() {
        SharedPreferences pref = context.getSharedPreferences(
                DASharedPreference.CAMERA_PREF_NAME, 0); // 0 - for private mode
        return pref.getString(DASharedPreference.KEY_CAMERA_NAME, null);// Get the
                                                   // camera name
    }

    /**
     * This method is used to get the total number of videos in FVHD
     * 
     * @return
     */
    public int getTotalNoOfVideos() {
        SharedPreferences pref = context.getSharedPreferences(
                DASharedPreference.CAMERA_PREF_NAME, 0); // 0 - for private mode
        // Defaults to 0 until setCameraDetails has stored a count.
        return pref.getInt(DASharedPreference.KEY_NUMBER_OF_VIDEOS, 0);
    }

}
