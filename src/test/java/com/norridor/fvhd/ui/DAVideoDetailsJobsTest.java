/*
 * Drives the video details screen against a StandInCamera holding two videos: VID1, five minutes
 * old with empty metadata, and VID2, three days old and already reviewed. Each test opens a
 * video's details through the video list, then taps rows (which open a picker or an edit dialog)
 * and turns the review and GPS switches. Once a review has sent the metadata, it reads back what
 * the camera stored. The static helpers are reused by other tests, and every test gets a new
 * camera that is closed after it.
 */
package com.norridor.fvhd.ui;

import static com.norridor.fvhd.DAHost.next;
import static com.norridor.fvhd.DAHost.popup;
import static com.norridor.fvhd.DAHost.text;
import static com.norridor.fvhd.DAHost.textOf;
import static com.norridor.fvhd.DAHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norridor.fvhd.DAHost;
import com.norridor.fvhd.R;
import com.norridor.fvhd.camera.StandInCamera;
import com.norridor.fvhd.utils.DACustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A video's details: its metadata, the pickers, GPS, review, and play. */
@RunWith(RobolectricTestRunner.class)
public class DAVideoDetailsJobsTest {

    /**
     * Workflow id of the reviewed video; the edit test expects these same bytes on the camera
     * after choosing the second workflow entry.
     */
    static final byte[] COURT = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    StandInCamera camera;

    @Before
    public void camera() throws Exception {
        camera = new StandInCamera("CAM-1", 0x8000ABCD, StandInCamera.STANDBY);
        camera.addUser("officer", "secret");
        camera.addVideo(DAVideoListJobsTest.video("VID1.mp4", "Stop", 5, "00:01:30"));
        // 3 * 24 * 60 = 4320 minutes, so the video is three days old and its details show a
        // recording date instead of an ago text.
        StandInCamera.Video reviewed = DAVideoListJobsTest.video("VID2.mp4", "Pursuit", 3 * 24 * 60, "01:00:00");
        reviewed.eventDesc = "Arrest";
        reviewed.incident = "INC-1";
        reviewed.reference = "REF-9";
        reviewed.ethnicity = 'L';
        reviewed.gender = 'F';
        reviewed.age = '3';
        // Marked reviewed, so its details open with the review switch checked and disabled, and
        // its rows refuse edits.
        reviewed.reviewed = 1;
        // A copy, because the camera writes received workflow ids into the video's own array,
        // which would otherwise change COURT for later assertions.
        reviewed.workflowId = COURT.clone();
        camera.addVideo(reviewed);
    }

    @After
    public void stop() {
        // The camera binds fixed ports and the next test builds a new one on them, so it must be
        // closed after every test; close waits for its server threads.
        camera.close();
        DAHost.tearDown();
    }

    /** Opens the details of the video in the given row and waits until they are loaded. */
    public static DAVideoDetailsActivity details(StandInCamera camera, int row) throws Exception {
        DAVideoListActivity list = DAVideoListJobsTest.videoList(camera);
        // Position 0 of the video list is the camera, so row 1 is the first added video.
        list.getListView().performItemClick(null, row, 0);
        DAVideoDetailsActivity details = next(DAVideoDetailsActivity.class);
        View progress = details.findViewById(R.id.progressBar);
        waitUntil("the details are loaded", () -> progress.getVisibility() == View.GONE);
        return details;
    }

    static ListView rowsView(DAVideoDetailsActivity details) {
        return details.findViewById(R.id.lvVideo_description);
    }

    @SuppressWarnings("unchecked")
    static List<String> rows(DAVideoDetailsActivity details) {
        ListView view = rowsView(details);
        List<String> rows = new ArrayList<String>();
        // Positions 1 to 7 hold the event, incident, reference, ethnicity, gender, age and
        // workflow values; position 8 is a footer with no value.
        for (int i = 1; i <= 7; i++) {
            rows.add(((HashMap<String, String>) view.getAdapter().getItem(i)).get("video_details_val"));
        }
        return rows;
    }

    /** Taps row i (0 event … 6 workflow) and, for a picker, chooses the given entry and saves. */
    static DAProfileDataPickerListActivity pick(DAVideoDetailsActivity details, int row, int entry) {
        // Row indexes are one less than list positions, as in rows.
        rowsView(details).performItemClick(null, row + 1, 0);
        DAProfileDataPickerListActivity picker = next(DAProfileDataPickerListActivity.class);
        picker.getListView().performItemClick(null, entry, 0);
        picker.findViewById(R.id.ib_titlebar_right_save_button).performClick();
        // Robolectric does not pass a finished activity's result back to its caller by itself, so
        // the picker's result code and intent are handed to the details activity here, as if it
        // had returned.
        shadowOf(details).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        return picker;
    }

    static String pickerEntries(DAProfileDataPickerListActivity picker) {
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < picker.getListView().getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> entry = (HashMap<String, String>) picker.getListView().getAdapter().getItem(i);
            entries.append(entry.get("picker_data_name")).append(';');
        }
        return entries.toString();
    }

    static void review(DAVideoDetailsActivity details) {
        ((Switch) details.findViewById(R.id.swReviewed)).setChecked(true);
        // Checking the switch opens a confirmation popup whose OK starts the review; with GPS on
        // and no position, a second alert follows, see reviewWithoutPositionOffersSaveOrWait.
        popup().findViewById(R.id.OkButton).performClick();
    }

    @Test
    public void detailsShowTheVideoAndTheCamerasMetadata() throws Exception {
        DAVideoDetailsActivity details = details(camera, 2);
        assertEquals("01 hr, 00 min, 00 sec", textOf(details, R.id.tvVideoLength));
        // VID2 is three days old, so it shows a recording time and date; its size 12500000 appears
        // as 12500.0 MB.
        assertTrue(textOf(details, R.id.tvVideoCreationTimeSize).matches("Recorded on \\d\\d:\\d\\d, [0-9/]+ \\| 12500.0 MB"));
        assertEquals("Pursuit", textOf(details, R.id.tvVideoIncidentType));
        assertEquals(1, ((ViewFlipper) details.findViewById(R.id.player_thumbnail)).getChildCount());
        assertEquals("[Arrest, INC-1, REF-9, Latino, Female, 30 to 39, Court]", rows(details).toString());
    }

    @Test
    public void reviewedVideoOpensLocked() throws Exception {
        DAVideoDetailsActivity details = details(camera, 2);
        assertFalse(details.findViewById(R.id.swReviewed).isEnabled());
        assertTrue(((Switch) details.findViewById(R.id.swReviewed)).isChecked());
        // Position 4 is the ethnicity row; on a reviewed video the tap gives an alert and opens no
        // picker.
        rowsView(details).performItemClick(null, 4, 0);
        assertEquals("Alert: " + details.getString(R.string.strVideoReviewedAlert), text(popup()));
        assertEquals(null, shadowOf(DAHost.app()).peekNextStartedActivity());
    }

    @Test
    public void editsGoThroughPickersAndTheEditBoxThenToTheCameraOnReview() throws Exception {
        DAVideoDetailsActivity details = details(camera, 1);
        // VID1 was made five minutes ago, so it shows an ago text rather than a date.
        assertEquals("Recorded 5 minutes ago | 12500.0 MB", textOf(details, R.id.tvVideoCreationTimeSize));
        // Entry 1 of the event picker is Arrest, which becomes the first row below.
        assertEquals("Accident;Arrest;", pickerEntries(pick(details, 0, 1)));
        // Ethnicity entry 2 gives Latino, gender entry 1 Female, and age entry 4 50 and above, per
        // the rows asserted below.
        pick(details, 3, 2);
        pick(details, 4, 1);
        pick(details, 5, 4);
        assertEquals("Default;Court;", pickerEntries(pick(details, 6, 1)));

        // Position 2 is the incident row; it opens an edit dialog instead of a picker.
        rowsView(details).performItemClick(null, 2, 0);
        DACustomDialog edit = popup();
        ((EditText) edit.findViewById(R.id.editBox)).setText("INCIDENT-0123456789-TOO-LONG");
        edit.findViewById(R.id.OkButton).performClick();
        // The 28-character text is cut to its first 20, INCIDENT-0123456789-; the reference was
        // never set and reads Not added.
        assertEquals("[Arrest, INCIDENT-0123456789-, Not added, Latino, Female, 50 and above, Court]",
                rows(details).toString());

        review(details);
        assertFalse(details.findViewById(R.id.swReviewed).isEnabled());
        // The metadata reaches the camera over its own connection, so the test waits for the
        // reviewed flag before reading the fields.
        waitUntil("the camera stores the metadata", () -> camera.video("VID1.mp4").reviewed == 1);
        StandInCamera.Video video = camera.video("VID1.mp4");
        // The camera stores an empty string for the reference shown as Not added, and the codes L,
        // F and 5 for the chosen ethnicity, gender and age.
        assertEquals("Arrest|INCIDENT-0123456789-||L|F|5", video.eventDesc + "|" + video.incident + "|"
                + video.reference + "|" + video.ethnicity + "|" + video.gender + "|" + video.age);
        assertEquals("0007", new String(video.eventId, 0, 4));
        assertArrayEquals(COURT, video.workflowId);
        assertEquals(0, video.gps);

        DACustomDialog blank = new DACustomDialog(details, (ok, text) -> { }, true, false, true, 20);
        blank.setMessage(R.string.strVideoDetailsValNotAdded);
        assertEquals("Not added", ((EditText) blank.findViewById(R.id.editBox)).getText().toString());
    }

    @Test
    public void rotationKeepsTheDetailsAndTheFooterIsNoRow() throws Exception {
        DAVideoDetailsActivity details = details(camera, 2);
        rowsView(details).performItemClick(null, 8, 0);
        assertEquals(null, DAHost.shownPopup());
        // recreate rebuilds the activity as a rotation would; the duration is there at once, while
        // the metadata comes back after a wait.
        DAVideoDetailsActivity rotated = DAHost.controller(details).recreate().get();
        assertEquals("01 hr, 00 min, 00 sec", textOf(rotated, R.id.tvVideoLength));
        waitUntil("the metadata is shown again", () -> rows(rotated).get(0).equals("Arrest"));
    }

    /** The host's GPS, on. */
    static LocationManager gps(Activity activity) {
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locations;
    }

    /** The GPS finds the phone here. */
    static void position(LocationManager locations, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // simulateLocation hands the fix to the listeners registered with this manager, so the
        // switch must be on before this call.
        shadowOf(locations).simulateLocation(here);
    }

    @Test
    public void gpsSwitchSendsThePositionWithTheMetadata() throws Exception {
        DAVideoDetailsActivity details = details(camera, 1);
        LocationManager locations = gps(details);
        ((Switch) details.findViewById(R.id.swLocationTracking)).setChecked(true);
        position(locations, 51.5, -0.25);
        review(details);
        waitUntil("the camera stores the metadata", () -> camera.video("VID1.mp4").reviewed == 1);
        StandInCamera.Video video = camera.video("VID1.mp4");
        assertEquals(1, video.gps);
        // The position is sent as degrees times 10,000,000: 51.5 gives 515000000 and -0.25 gives
        // -2500000.
        assertEquals(515000000, video.latitude);
        assertEquals(-2500000, video.longitude);
    }

    @Test
    public void leavingWithTheGpsOnStopsItsUpdates() throws Exception {
        DAVideoDetailsActivity details = details(camera, 1);
        LocationManager locations = gps(details);
        ((Switch) details.findViewById(R.id.swLocationTracking)).setChecked(true);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Pausing, stopping and destroying the activity must remove every update listener it
        // registered.
        DAHost.controller(details).pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void reviewWhenTheCameraHasAPositionAndNoTrackerRuns() throws Exception {
        // The video already carries a position flag on the camera, so the switch opens checked,
        // and the review reaches the camera with no position simulated.
        camera.video("VID1.mp4").gps = 1;
        DAVideoDetailsActivity details = details(camera, 1);
        assertTrue(((Switch) details.findViewById(R.id.swLocationTracking)).isChecked());
        review(details);
        waitUntil("the camera stores the metadata", () -> camera.video("VID1.mp4").reviewed == 1);
    }

    @Test
    public void reviewWithoutPositionOffersSaveOrWait() throws Exception {
        DAVideoDetailsActivity details = details(camera, 1);
        gps(details);
        ((Switch) details.findViewById(R.id.swLocationTracking)).setChecked(true);
        // The switch is on but no position was simulated, so the review stops at a GPS alert whose
        // OK waits.
        review(details);
        DACustomDialog alert = popup();
        assertEquals("Alert: " + details.getString(R.string.strGpsNotAvailable), text(alert));
        alert.findViewById(R.id.OkButton).performClick();
        assertFalse("Wait leaves the video unreviewed", ((Switch) details.findViewById(R.id.swReviewed)).isChecked());

        review(details);
        DACustomDialog again = popup();
        // On the second attempt the dialog's cancel button reads Save and sends the metadata
        // without a position, so the camera's gps stays 0.
        assertEquals(details.getString(R.string.strSave), ((TextView) again.findViewById(R.id.CancelButton)).getText().toString());
        again.findViewById(R.id.CancelButton).performClick();
        waitUntil("the camera stores the metadata", () -> camera.video("VID1.mp4").reviewed == 1);
        assertEquals(0, camera.video("VID1.mp4").gps);
    }

    @Test
    public void playOpensThePlayerForThisVideo() throws Exception {
        DAVideoDetailsActivity details = details(camera, 1);
        details.findViewById(R.id.btVideoPlay).performClick();
        Intent play = shadowOf(DAHost.app()).getNextStartedActivity();
        assertEquals(DAVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("VID1.mp4", play.getStringExtra("video_name"));
        // The length is passed as a string of seconds: 00:01:30 gives 90.
        assertEquals("90", play.getStringExtra("video_length_seconds"));
    }
}
