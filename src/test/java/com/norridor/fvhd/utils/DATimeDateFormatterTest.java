/*
 * Checks DATimeDateFormatter's texts directly: how long ago a video was made, a duration in words
 * and in seconds, and remaining or elapsed time from milliseconds.
 */
package com.norridor.fvhd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norridor.fvhd.DAHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "ago", duration and remaining-time texts of the video list and camera details. */
@RunWith(RobolectricTestRunner.class)
public class DATimeDateFormatterTest {

    static String ago(String videoTime, String now) {
        // Both of the last two arguments get the same full day-and-time text, and the video's day
        // is fixed, so only its time and the day and time of now vary.
        return DATimeDateFormatter.compareAndFormatDateTime(DAHost.app(), "16/12/2026", videoTime, now, now);
    }

    @Test
    public void agoTextTakesTheLargestUnitAndDatesOlderOrFutureVideos() {
        String today = "16/12/2026 ";
        assertEquals("30 seconds ago", ago("12:00:00", today + "12:00:30"));
        // Units round down: 119 seconds gives 1 minute, and 1 hour 59 minutes gives 1 hour.
        assertEquals("1 minute ago", ago("12:00:00", today + "12:01:59"));
        assertEquals("5 minutes ago", ago("12:00:00", today + "12:05:00"));
        assertEquals("1 hour ago", ago("12:00:00", today + "13:59:00"));
        assertEquals("2 hours ago", ago("09:30:00", today + "12:00:00"));
        // A video from the day before, or later than now, shows its time and a month-first date
        // instead.
        assertEquals("12:00, 12/16/2026", ago("12:00:00", "17/12/2026 12:00:00"));
        assertEquals("12:00, 12/16/2026", ago("12:00:00", today + "11:00:00"));
        assertNull("a video with no date", DATimeDateFormatter.compareAndFormatDateTime(DAHost.app(), null, null, "16/12/2026", "12:00:00"));
    }

    @Test
    public void durationTextsAndSeconds() {
        assertEquals("01 hr, 02 min, 03 sec", DATimeDateFormatter.formatVideoDurationTime("01:02:03", "hr", "min", "sec"));
        assertEquals("02 min, 03 sec", DATimeDateFormatter.formatVideoDurationTime("00:02:03", "hr", "min", "sec"));
        assertEquals("Invalid duration", DATimeDateFormatter.formatVideoDurationTime("0a:02:03", "hr", "min", "sec"));
        // 1 * 3600 + 2 * 60 + 3 = 3723; a non-numeric or two-part duration gives -1, or Invalid
        // duration as text.
        assertEquals(3723, DATimeDateFormatter.formatVideoDurationToSeconds("01:02:03"));
        assertEquals(-1, DATimeDateFormatter.formatVideoDurationToSeconds("xx:02:03"));
        assertEquals("Invalid duration", DATimeDateFormatter.formatVideoDurationTime("01:30", "hr", "min", "sec"));
        assertEquals(-1, DATimeDateFormatter.formatVideoDurationToSeconds("01:30"));
    }

    @Test
    public void remainingTimeAndPlayerTimeTexts() {
        // 3900000 ms is 65 minutes, so 1 hour and 5. Hours get two digits and minutes none, and
        // under an hour only minutes show.
        assertEquals("01 hr 5 min", DATimeDateFormatter.formatTimeFromMillis(3900000, "hr", "min"));
        assertEquals("01 hr 25 min", DATimeDateFormatter.formatTimeFromMillis(5100000, "hr", "min"));
        assertEquals("45 min", DATimeDateFormatter.formatTimeFromMillis(2700000, "hr", "min"));
        // The single-argument form gives mm:ss and adds hh: from one hour up: 3605000 ms is
        // 01:00:05.
        assertEquals("01:05", DATimeDateFormatter.formatTimeFromMillis(65000));
        assertEquals("01:00:05", DATimeDateFormatter.formatTimeFromMillis(3605000));
    }
}
