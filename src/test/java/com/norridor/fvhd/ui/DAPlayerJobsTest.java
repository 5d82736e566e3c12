package com.norridor.fvhd.ui;

import static com.norridor.fvhd.DAHost.next;
import static com.norridor.fvhd.DAHost.popup;
import static com.norridor.fvhd.DAHost.text;
import static com.norridor.fvhd.DAHost.textOf;
import static com.norridor.fvhd.DAHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norridor.fvhd.DAHost;
import com.norridor.fvhd.R;
import com.norridor.fvhd.camera.StandInCamera;
import com.norridor.fvhd.utils.DACustomSeekBar;
import com.norridor.fvhd.utils.DANoteCustomDialog;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.videolan.libvlc.LibVLC;

/** The player: live stream, recorded playback, marks and notes. */
@RunWith(RobolectricTestRunner.class)
public class DAPlayerJobsTest {

    StandInCamera camera;

    @Before
    public void camera() throws Exception {
        camera = new StandInCamera("CAM-1", 0x8000ABCD, StandInCamera.STANDBY);
        camera.addUser("officer", "secret");
        // The duration 00:01:30 is what the player later shows as 1:30.
        StandInCamera.Video video = DAVideoListJobsTest.video("VID1.mp4", "Stop", 5, "00:01:30");
        video.marks.add(new StandInCamera.Mark(0, 20, "", ""));
        video.marks.add(new StandInCamera.Mark(1, 60, "Suspect", "Ran north"));
        camera.addVideo(video);
    }

    @After
    public void stop() {
        camera.close();
        DAHost.tearDown();
    }

    /** Builds the player the app started; the window system gives its view a surface. */
    static DAVideoActivity player() {
        // Each call to a player method goes through a proxy that answers getSurface with a surface
        // made from a new SurfaceTexture and forwards every other method to the view's own holder;
        // surfaceCreated and surfaceChanged at 640 by 480 then run as the window system would call
        // them.
        return next(DAVideoActivity.class, player -> {
            SurfaceHolder viewHolder = ((SurfaceView) player.findViewById(R.id.surface)).getHolder();
            Surface surface = new Surface(new SurfaceTexture(false));
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) ->
                            method.getName().equals("getSurface") ? surface : method.invoke(viewHolder, args));
            player.surfaceCreated(holder);
            player.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
        });
    }

    static boolean playing() {
        // LibVLC is a single shared instance, so this reflects whichever player last started.
        return LibVLC.getInstance().isPlaying();
    }

    static boolean shown(DAVideoActivity player, int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void liveStreamPlaysRecordsSendsPositionsAndStops() throws Exception {
        DAVideoListActivity list = DAVideoListJobsTest.videoList(camera);
        list.getListView().performItemClick(null, 0, 0);
        DAVideoActivity player = player();
        // Playback counts as started once LibVLC plays and the progress bar is hidden.
        waitUntil("the live stream plays", () -> playing() && !shown(player, R.id.progressBar));
        assertEquals("live", camera.stream());
        // The battery icon is checked by the drawable resource it was built from.
        assertEquals(R.drawable.ic_battery_04, shadowOf(player.findViewById(R.id.ibBattery).getBackground()).getCreatedFromResId());

        player.findViewById(R.id.btVideoRecord).performClick();
        // Record hides itself and shows Stop, and the camera goes into the recording state.
        waitUntil("recording starts", () -> shown(player, R.id.btVideoStop) && !shown(player, R.id.btVideoRecord));
        assertEquals(player.getString(R.string.strVideoRecording), textOf(player, R.id.tvHeaderOverlayTitleTime));
        assertEquals(StandInCamera.RECORDING, camera.state());

        LocationManager locations = DAVideoDetailsJobsTest.gps(player);
        player.findViewById(R.id.ibLocation).performClick();
        // A position of 40.25, -3.5 reaches the camera as 402500000 and -35000000, each degree
        // value times 10,000,000.
        DAVideoDetailsJobsTest.position(locations, 40.25, -3.5);
        waitUntil("the camera gets the position", () -> camera.gpsPositions().size() == 1);
        assertEquals(402500000, camera.gpsPositions().get(0)[0]);
        assertEquals(-35000000, camera.gpsPositions().get(0)[1]);
        // This second click turns location sending off; it is turned on again below, after
        // recording stops.
        player.findViewById(R.id.ibLocation).performClick();

        player.findViewById(R.id.btVideoStop).performClick();
        waitUntil("recording stops", () -> shown(player, R.id.btVideoRecord) && !shown(player, R.id.btVideoStop));
        assertEquals(player.getString(R.string.strLiveStreamingTitle), textOf(player, R.id.tvHeaderOverlayTitleTime));
        // The video recorded here is added next to the one made in setup, giving two.
        assertEquals(2, camera.videos().size());

        // At 3500 millivolts the icon drops from level 04 to 02.
        camera.setBatteryMillivolts(3500);
        waitUntil("the battery icon follows", () -> shadowOf(player.findViewById(R.id.ibBattery).getBackground())
                .getCreatedFromResId() == R.drawable.ic_battery_02);

        player.findViewById(R.id.ibLocation).performClick();
        // Pausing and resuming the player must not stop positions from being sent.
        DAHost.controller(player).pause().resume();
        DAVideoDetailsJobsTest.position(locations, 40.5, -3.25);
        waitUntil("positions go on after the player comes back", () -> camera.gpsPositions().size() == 2);

        player.findViewById(R.id.ibShrink).performClick();
        // Shrink finishes the player, and the camera stops streaming soon after.
        assertTrue(player.isFinishing());
        waitUntil("the camera stops streaming", () -> camera.stream() == null);
    }

    /** Opens the recorded video from its details' Play and waits until it plays. */
    static DAVideoActivity recorded(StandInCamera camera, int row) throws Exception {
        DAVideoDetailsJobsTest.details(camera, row).findViewById(R.id.btVideoPlay).performClick();
        DAVideoActivity player = player();
        // Waiting for the length text 1:30 makes sure the video's duration is known before the
        // test seeks.
        waitUntil("the video plays", () -> playing() && !shown(player, R.id.progressBar)
                && textOf(player, R.id.player_overlay_length).equals("1:30"));
        return player;
    }

    static long seconds() {
        // Milliseconds to whole seconds, truncated: 40999 gives 40.
        return LibVLC.getInstance().getTime() / 1000;
    }

    /** Drags the seek bar as the user would. */
    static void drag(DAVideoActivity player, int seconds) {
        // Calls ProgressBar's setProgressInternal with fromUser true and animate false, so the
        // seek bar's listeners treat it as a user drag to that many seconds.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, player.findViewById(R.id.player_overlay_seekbar),
                "setProgressInternal", ClassParameter.from(int.class, seconds), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void recordedVideoPlaysPausesSeeksJumpsBetweenMarksAndEnds() throws Exception {
        DAVideoActivity player = recorded(camera, 1);
        assertEquals("VID1.mp4", camera.stream());
        assertTrue(textOf(player, R.id.player_overlay_time).startsWith("0:0"));
        DACustomSeekBar seekBar = player.findViewById(R.id.player_overlay_seekbar);
        // The seek bar draws one mark per camera mark, two here, once the marks have loaded.
        waitUntil("the marks are drawn", () -> ((List<?>) ReflectionHelpers.getField(seekBar, "mMarkInfoList")).size() == 2);
        assertTrue((Boolean) ReflectionHelpers.getField(seekBar, "mEnableMarkDraw"));

        Configuration turned = new Configuration(player.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A turn to landscape must keep the same activity instance, not create a new one.
        assertEquals("turning the phone keeps the player", player, DAHost.controller(player).configurationChange(turned).get());

        player.findViewById(R.id.player_overlay_play_pause).performClick();
        // Pausing is visible at once; resuming is waited for.
        assertTrue(!playing());
        player.findViewById(R.id.player_overlay_play_pause).performClick();
        waitUntil("it plays again", DAPlayerJobsTest::playing);

        drag(player, 40);
        assertEquals(40, seconds());
        waitUntil("the seek settles", () -> playing() && textOf(player, R.id.player_overlay_time).startsWith("0:4"));
        // From 40 s, forward jumps to the next mark at 60 s.
        player.findViewById(R.id.player_overlay_forward).performClick();
        assertEquals("next mark", 60, seconds());
        waitUntil("the seek settles", () -> playing() && textOf(player, R.id.player_overlay_time).startsWith("1:0"));
        drag(player, 50);
        // From 50 s, backward jumps to the previous mark at 20 s.
        player.findViewById(R.id.player_overlay_backward).performClick();
        assertEquals("previous mark", 20, seconds());
        waitUntil("the seek settles", DAPlayerJobsTest::playing);

        // A drag to 88 s of 90 plays to the end, and the end popup finishes the player on OK.
        drag(player, 88);
        waitUntil("the video ends", () -> DAHost.shownPopup() != null);
        assertEquals("Alert: " + player.getString(R.string.strPlayEnd), text(popup()));
        popup().findViewById(R.id.OkButton).performClick();
        assertTrue(player.isFinishing());
        waitUntil("the camera stops streaming", () -> camera.stream() == null);
    }

    @Test
    public void missingVideoShowsConnectFailed() throws Exception {
        DAVideoDetailsActivity details = DAVideoDetailsJobsTest.details(camera, 1);
        // The video is deleted after its details are open, so Play asks for a file the camera no
        // longer has.
        camera.deleteVideo("VID1.mp4");
        details.findViewById(R.id.btVideoPlay).performClick();
        DAVideoActivity player = player();
        waitUntil("the player gives up", () -> DAHost.shownPopup() != null);
        assertEquals("Alert: " + player.getString(R.string.strConnectFailed), text(popup()));
    }

    @Test
    public void backStopsTheLiveStream() throws Exception {
        DAVideoListJobsTest.videoList(camera).getListView().performItemClick(null, 0, 0);
        DAVideoActivity player = player();
        waitUntil("the live stream plays", () -> playing() && "live".equals(camera.stream()));
        // Back finishes the player and ends the camera's live stream, as shrink does.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        waitUntil("the camera stops streaming", () -> camera.stream() == null);
    }

    static DANoteCustomDialog noteDialog() {
        // Waits for the latest dialog to be a note dialog that is showing, then returns it.
        waitUntil("a note shows", () -> ShadowDialog.getLatestDialog() instanceof DANoteCustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (DANoteCustomDialog) ShadowDialog.getLatestDialog();
    }

    static StandInCamera.Mark markAt(StandInCamera camera, int time, String title) {
        // Looks through the camera's copy of VID1.mp4 for a mark at that time with that title and
        // returns null if none matches.
        for (StandInCamera.Mark mark : camera.video("VID1.mp4").marks) {
            if (mark.time == time && mark.title.equals(title)) {
                return mark;
            }
        }
        return null;
    }

    @Test
    public void marksAndNotesAreAddedListedShownAndSentToTheCamera() throws Exception {
        DAVideoActivity player = recorded(camera, 1);
        drag(player, 40);
        waitUntil("the seek settles", () -> playing() && textOf(player, R.id.player_overlay_time).startsWith("0:4"));
        // Mark mode pauses playback before the note is opened.
        player.findViewById(R.id.ibMarkMode).performClick();
        assertTrue(!playing());
        player.findViewById(R.id.ibMarkModeNext).performClick();
        DANoteCustomDialog note = noteDialog();
        // The mark time comes from the note's time label after its first three characters, so the
        // check below uses the time the dialog showed.
        int time = Integer.parseInt(((TextView) note.findViewById(R.id.tvMarkTime)).getText().toString().substring(3));
        ((EditText) note.findViewById(R.id.etNoteTitle)).setText("Door");
        ((EditText) note.findViewById(R.id.etNoteDetails)).setText("Kicked in");
        note.findViewById(R.id.ib_titlebar_right_button).performClick();
        waitUntil("the camera keeps the mark", () -> markAt(camera, time, "Door") != null);
        // A mark added from the phone carries source 1, against 0 and 1 for those set up on the
        // camera.
        assertEquals(1, markAt(camera, time, "Door").source);
        assertEquals("Kicked in", markAt(camera, time, "Door").notes);
        // The seek bar now holds three marks, the two from the camera and the new one.
        assertEquals(3, ((List<?>) ReflectionHelpers.getField(player.findViewById(R.id.player_overlay_seekbar), "mMarkInfoList")).size());
        waitUntil("it plays again", DAPlayerJobsTest::playing);

        player.findViewById(R.id.ibMarksNotesList).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ListView list = notes.findViewById(R.id.listviewMarksNotes);
        assertEquals(3, list.getAdapter().getCount());
        // Entry 2 of the three is the Suspect mark, and its note shows its title and details.
        list.performItemClick(null, 2, 0);
        DANoteCustomDialog suspect = noteDialog();
        assertEquals("Suspect", ((TextView) suspect.findViewById(R.id.tvNoteTitle)).getText().toString());
        assertEquals("Ran north", ((TextView) suspect.findViewById(R.id.tvNoteDetails)).getText().toString());
        suspect.dismiss();
        notes.findViewById(R.id.bt_titlebar_left_button).performClick();

        // A drag to 17 s, just before the untitled mark at 20 s, brings up its note overlay with
        // the blank-note text as title.
        drag(player, 17);
        View overlay = player.findViewById(R.id.note_overlay);
        waitUntil("the blank mark's note shows", () -> overlay.getVisibility() == View.VISIBLE);
        assertEquals(player.getString(R.string.strBlankNoteDetails), textOf(player, R.id.note_title));
        player.findViewById(R.id.ibMoreNote).performClick();
        DANoteCustomDialog blank = noteDialog();
        ((EditText) blank.findViewById(R.id.etNoteTitle)).setText("Gate");
        // Giving the blank mark a title saves it on the camera at the same 20 s.
        blank.findViewById(R.id.ib_titlebar_right_button).performClick();
        waitUntil("the camera keeps the note", () -> markAt(camera, 20, "Gate") != null);
    }
}
