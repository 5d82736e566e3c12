package com.norridor.fvhd.ui;

import static com.norridor.fvhd.DAHost.next;
import static com.norridor.fvhd.DAHost.popup;
import static com.norridor.fvhd.DAHost.text;
import static com.norridor.fvhd.DAHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.fvhd.DAHost;
import com.norridor.fvhd.R;
import com.norridor.fvhd.camera.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Finding cameras on the hotspot, connecting and logging in to one, logging out. */
@RunWith(RobolectricTestRunner.class)
public class DACameraJobsTest {

    StandInCamera camera;

    @Before
    public void camera() throws Exception {
        // The serial 0x8000ABCD is later shown in the row as 8000ABCD, upper-case hex without a
        // prefix.
        camera = new StandInCamera("CAM-1", 0x8000ABCD, StandInCamera.STANDBY);
        camera.addUser("officer", "secret");
        // These three values come back in the camera_preference store after connecting:
        // timer_format 1, dst_enabled 1, time_zone_offset -300.
        camera.setTimeSettings(1, 1, -300);
    }

    @After
    public void stop() {
        camera.close();
        DAHost.tearDown();
    }

    /** Logs in and opens the camera list from the configuration details. */
    public static DACameraListActivity cameraList() throws Exception {
        // The Ready click comes before the TCP service starts; next then returns the camera list
        // activity the click started.
        DALoginJobsTest.loggedIn().findViewById(R.id.bt_Ready).performClick();
        DAHost.startTcpService();
        return next(DACameraListActivity.class);
    }

    static String row(DACameraListActivity list, int position) {
        ListView listView = list.getListView();
        // Asks the adapter for a new view with no view to reuse, then joins ID, serial and status
        // text with single spaces, giving rows such as "CAM-1 8000ABCD Standby".
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.tvCameraID)).getText() + " "
                + ((TextView) row.findViewById(R.id.tvCameraSerial)).getText() + " "
                + ((TextView) row.findViewById(R.id.tvCameraStatusText)).getText();
    }

    static String count(DACameraListActivity list) {
        return ((TextView) list.findViewById(R.id.tv_ConnectedCameraText)).getText().toString();
    }

    /** Waits until the camera is listed and connects to it. */
    public static void connect(DACameraListActivity list) {
        waitUntil("the camera is listed", () -> list.getListView().getCount() == 1);
        // Clicks the first row with no view, which is enough for the list's item-click listener.
        list.getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void camerasThatAnswerAreListedAndFollowTheirState() throws Exception {
        DACameraListActivity list = cameraList();
        waitUntil("the camera is listed", () -> list.getListView().getCount() == 1);
        assertEquals("CAM-1 8000ABCD Standby", row(list, 0));
        assertEquals("1 camera found", count(list));
        // A state change on the camera must update the existing row, not add a second one.
        camera.setState(StandInCamera.RECORDING);
        waitUntil("the row follows the state", () -> row(list, 0).equals("CAM-1 8000ABCD Recording"));
        assertEquals(1, list.getListView().getCount());
    }

    @Test
    public void refreshEmptiesTheListAndDeleteHidesTheCamera() throws Exception {
        DACameraListActivity list = cameraList();
        waitUntil("the camera is listed", () -> list.getListView().getCount() == 1);
        list.findViewById(R.id.bt_Refresh).performClick();
        // Refresh empties the list at once, before any camera answers again, and the count text
        // falls back to the no-camera string.
        assertEquals(0, list.getListView().getCount());
        assertEquals(list.getString(R.string.strNoConnectedCameraText), count(list));
        waitUntil("the camera answers again", () -> list.getListView().getCount() == 1);

        ListView listView = list.getListView();
        // A long click opens the action mode, and its delete item removes the row.
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView, 0, 0);
        ((ActionMode) list.mActionMode).getMenu().performIdentifierAction(R.id.context_menu_delete, 0);
        assertEquals(0, listView.getCount());
        assertEquals(list.getString(R.string.strNoConnectedCameraText), count(list));
        // Waits five seconds of wall-clock time while the camera keeps answering; the list must
        // stay empty, so a deleted camera is not re-added.
        long until = System.currentTimeMillis() + 5000;
        waitUntil("the camera answered once more", () -> System.currentTimeMillis() > until);
        assertEquals(0, listView.getCount());
    }

    @Test
    public void connectAuthenticatesAndOpensTheVideoList() throws Exception {
        connect(cameraList());
        next(DAVideoListActivity.class);
        SharedPreferences pref = DAHost.app().getSharedPreferences("camera_preference", 0);
        assertEquals(1, pref.getInt("timer_format", -1));
        assertEquals(1, pref.getInt("dst_enabled", -1));
        assertEquals(-300, pref.getInt("time_zone_offset", 0));
        assertEquals("CAM-1", pref.getString("camera_name", null));
        // The camera counts one open session after the authenticated connect.
        assertEquals(1, camera.sessionCount());
    }

    @Test
    public void refusedUserIsToldAccessIsDenied() throws Exception {
        // Registers officer again with another password, so the login the phone sends is refused,
        // as the expected access-denied popup shows.
        camera.addUser("officer", "another password");
        DACameraListActivity list = cameraList();
        connect(list);
        assertEquals(list.getString(R.string.strErrorAuthFailure) + ": " + list.getString(R.string.strAccessDenied1)
                + " CAM-1 " + list.getString(R.string.strAccessDenied2), text(popup()));
    }

    @Test
    public void unreachableCameraIsNotConnected() throws Exception {
        DACameraListActivity list = cameraList();
        waitUntil("the camera is listed", () -> list.getListView().getCount() == 1);
        // The camera closes after it is listed, so the click targets a row whose camera no longer
        // answers.
        camera.close();
        connect(list);
        waitUntil("the toast shows", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.strCameraNotConnect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutTellsTheCameraAndForgetsTheLogin() throws Exception {
        DACameraListActivity list = cameraList();
        connect(list);
        waitUntil("the phone is connected", () -> camera.sessionCount() == 1
                && shadowOf(DAHost.app()).peekNextStartedActivity() != null);
        // Takes the video list's start off Robolectric's queue of started activities, so the next
        // one read is the login screen that logout starts.
        shadowOf(DAHost.app()).getNextStartedActivity();
        list.findViewById(R.id.ib_titlebar_right_logout_button).performClick();
        popup().findViewById(R.id.OkButton).performClick();
        next(DALoginActivity.class);
        waitUntil("the camera ends the session", () -> camera.sessionCount() == 0);
        SharedPreferences pref = DAHost.app().getSharedPreferences("userInfo", 0);
        // Logout removes both the password and the network SSID from userInfo.
        assertFalse(pref.contains("key_password"));
        assertFalse(pref.contains("key_network_ssid"));
    }
}
