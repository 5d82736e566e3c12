/*
 * Drives the video list and camera details screens against a StandInCamera with eight videos. The
 * camera's clock offset is set to 0 so its times match video(), which formats in UTC. Tests check
 * the rows, the paging of list requests, thumbnails, the battery warning, recording notifications,
 * and disconnecting by button, by back or by losing the camera. video and videoList are public so
 * the details tests build their cameras and screens with them.
 */
package com.norridor.fvhd.ui;

import static com.norridor.fvhd.DAHost.next;
import static com.norridor.fvhd.DAHost.popup;
import static com.norridor.fvhd.DAHost.text;
import static com.norridor.fvhd.DAHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.fvhd.DAHost;
import com.norridor.fvhd.R;
import com.norridor.fvhd.camera.StandInCamera;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The video list of a connected camera, and the camera's details. */
@RunWith(RobolectricTestRunner.class)
public class DAVideoListJobsTest {

    StandInCamera camera;

    @Before
    public void camera() throws Exception {
        camera = new StandInCamera("CAM-1", 0x8000ABCD, StandInCamera.STANDBY);
        camera.addUser("officer", "secret");
        camera.setTimeSettings(0, 0, 0);
        for (int i = 0; i < 8; i++) {
            // Video i is 5 + 60 * i minutes old: 5, 65 and 125 read as 5 minutes, 1 hour and 2
            // hours ago. The last one is 4320 minutes old, three days, and is shown by date.
            camera.addVideo(video("VID" + i + ".mp4", "Event " + i, i == 7 ? 3 * 24 * 60 : 5 + i * 60, "00:01:30"));
        }
    }

    @After
    public void stop() {
        // The camera holds fixed ports, so it must be closed before the next test builds another.
        camera.close();
        DAHost.tearDown();
    }

    /** A video the camera made the given minutes ago (the camera's clock is UTC here). */
    public static StandInCamera.Video video(String name, String event, int minutesAgo, String duration) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 60000L keeps the product a long; in int, any age past 35791 minutes would overflow.
        String[] made = format.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)).split(" ");
        return new StandInCamera.Video(name, event, made[0], made[1], duration, 12500000);
    }

    /** Connects to the camera and waits until the list holds row 0 and every video. */
    public static DAVideoListActivity videoList(StandInCamera camera) throws Exception {
        DACameraJobsTest.connect(DACameraJobsTest.cameraList());
        DAVideoListActivity list = next(DAVideoListActivity.class);
        // One more than the videos, since row 0 shows the camera itself.
        int rows = camera.videos().size() + 1;
        waitUntil("the videos are listed", () -> list.getListView().getAdapter().getCount() == rows);
        return list;
    }

    static View row(DAVideoListActivity list, int position) {
        ListView listView = list.getListView();
        // Asks the adapter for a new view of the position rather than reading the ListView's
        // children.
        return listView.getAdapter().getView(position, null, listView);
    }

    static String rowText(DAVideoListActivity list, int position) {
        View row = row(list, position);
        return ((TextView) row.findViewById(R.id.tvVideoItemLengthTimeStatus)).getText() + " / "
                + ((TextView) row.findViewById(R.id.tvIncidentType)).getText();
    }

    static int thumbnailColour(DAVideoListActivity list, int position) {
        ImageView thumbnail = row(list, position).findViewById(R.id.iv_VideoThumbnail);
        return ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void listShowsTheCameraThenEveryVideoSixAtATime() throws Exception {
        // With no thumbnail from the camera, row 8 falls back to the app's own image, checked
        // below.
        camera.videos().get(7).thumbnail = null;
        DAVideoListActivity list = videoList(camera);
        // Eight videos are fetched six at a time: six from 0, then the remaining two from 6.
        assertEquals(Arrays.asList("6 from 0", "2 from 6"), camera.listRequests());
        assertEquals("Standby", ((TextView) row(list, 0).findViewById(R.id.tvVideoItemLengthTimeStatus)).getText().toString());
        assertEquals("01 min, 30 sec | 5 minutes ago / Event 0", rowText(list, 1));
        assertEquals("01 min, 30 sec | 1 hour ago / Event 1", rowText(list, 2));
        assertEquals("01 min, 30 sec | 2 hours ago / Event 2", rowText(list, 3));
        StandInCamera.Video old = camera.videos().get(7);
        String[] date = old.date.split("/");
        // The camera's dd/MM/yyyy date is shown month first, after the hours and minutes of its
        // time.
        assertEquals("01 min, 30 sec | " + old.time.substring(0, 5) + ", " + date[1] + "/" + date[0] + "/" + date[2]
                + " / Event 7", rowText(list, 8));
        // The camera fills its thumbnails with colour 40, 90, 160, which is 0x285AA0 with full
        // alpha.
        assertEquals(0xFF285AA0, thumbnailColour(list, 1));
        assertEquals("ic_thumbnail when the camera sends none", 0xFF969696, thumbnailColour(list, 8));

        DAVideoInfoBaseAdapter adapter = (DAVideoInfoBaseAdapter) list.getListAdapter();
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(adapter.getItemList());
        HashMap<String, String> more = new HashMap<String, String>(rows.get(1));
        more.put("video_name", "VID8.mp4");
        // setItemList with one new row appends it after row 0 and the existing videos rather than
        // replacing them.
        adapter.setItemList(Collections.singletonList(more));
        rows.add(more);
        assertEquals("row 0 and the videos keep their places", rows, adapter.getItemList());
        // setItem gives false for a row already in the adapter's list.
        assertFalse("an adapter given rows knows them", new DAVideoInfoBaseAdapter(rows, list).setItem(more));
    }

    @Test
    public void veryLowBatteryShowsAnOverlayThatFades() throws Exception {
        // Set before connecting, so no session receives the notification; the value reaches the
        // app only through the camera's later replies.
        camera.setBatteryMillivolts(3400);
        DAVideoListActivity list = videoList(camera);
        View overlay = list.findViewById(R.id.rlDiagnosticInfo);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(list.getString(R.string.strBatteryVeryLow),
                ((TextView) overlay.findViewById(R.id.tvDiagnosticInfo)).getText().toString());
        waitUntil("the overlay fades", () -> overlay.getVisibility() == View.GONE);
    }

    @Test
    public void cameraNotificationsChangeRowZeroAndAddTheNewVideo() throws Exception {
        DAVideoListActivity list = videoList(camera);
        // startRecording and stopRecording notify every open session with 18 and 19. stopRecording
        // also adds a ninth video, VID0009.mp4, of 10 seconds.
        camera.startRecording();
        waitUntil("row 0 shows recording", () -> rowText(list, 0).startsWith("Recording"));
        camera.stopRecording();
        waitUntil("row 0 shows standby", () -> rowText(list, 0).startsWith("Standby"));
        waitUntil("the new video is listed", () -> list.getListView().getAdapter().getCount() == 10);
        // The third request fetches just the new video, one from position 8.
        assertEquals("1 from 8", camera.listRequests().get(2));
        assertEquals("00 min, 10 sec", rowText(list, 9).split(" \\| ")[0]);
    }

    @Test
    public void cameraDetailsShowTheCameraIdentifyAndDisconnect() throws Exception {
        DAVideoListActivity list = videoList(camera);
        list.findViewById(R.id.ib_titlebar_right_button).performClick();
        DACameraDetailsActivity details = next(DACameraDetailsActivity.class);
        ImageView battery = details.findViewById(R.id.ivBatteryState);
        waitUntil("the diagnostics arrive", () -> battery.getVisibility() == View.VISIBLE);
        assertEquals("CAM-1", ((TextView) details.findViewById(R.id.tvDetailsCameraName)).getText().toString());
        assertEquals("8000ABCD", ((TextView) details.findViewById(R.id.tvDetailsSerialNumber)).getText().toString());
        // The camera's default 7200 seconds left are shown as 02 hr 0 min, and its default 4000 mV
        // gives the fourth battery image.
        assertEquals("02 hr 0 min", ((TextView) details.findViewById(R.id.tvDetailsFreeStorage)).getText().toString());
        assertEquals(R.drawable.ic_battery_04, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // startTimer is called by reflection and the activity is paused and resumed before a reply
        // can arrive; Identify must still be enabled afterwards.
        ReflectionHelpers.callInstanceMethod(details, "startTimer");
        DAHost.controller(details).pause().resume();
        assertTrue("a reply missed while away leaves the buttons usable", details.findViewById(R.id.bt_Identify).isEnabled());
        details.findViewById(R.id.bt_Identify).performClick();
        waitUntil("the camera is asked to identify", () -> camera.identifyCount() == 1);
        details.findViewById(R.id.bt_Disconnect).performClick();
        assertTrue(details.isFinishing());
        // Disconnect finishes the screen at once, but the session is removed only when the camera
        // sees the connection close or a log-off, hence the wait.
        waitUntil("the session ends", () -> camera.sessionCount() == 0);
    }

    @Test
    public void lostCameraShowsNotConnectedAndClosesTheList() throws Exception {
        DAVideoListActivity list = videoList(camera);
        camera.close();
        waitUntil("the loss is noticed", 60000, () -> DAHost.shownPopup() != null);
        assertEquals("Alert: " + list.getString(R.string.strCameraNotConnect), text(popup()));
        popup().findViewById(R.id.OkButton).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void backDisconnectsFromTheCamera() throws Exception {
        DAVideoListActivity list = videoList(camera);
        list.onBackPressed();
        waitUntil("the session ends", () -> camera.sessionCount() == 0);
        assertTrue(list.isFinishing());
    }
}
