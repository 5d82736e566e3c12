/*
 * Checks that the camera list adapter keeps one row per camera IP. setItem reports true when it
 * adds a camera or changes a known camera's state and false for an exact repeat, and a changed
 * camera replaces its row in place.
 */
package com.norridor.fvhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norridor.fvhd.DAHost;
import com.norridor.fvhd.businesslayer.DACameraDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DACameraInfoBaseAdapterTest {

    /**
     * Builds camera details with only an IP and a state set, the two fields the adapter is
     * exercised on here.
     */
    static DACameraDetails camera(String ip, int state) {
        DACameraDetails camera = new DACameraDetails();
        camera.setCameraIp(ip);
        camera.setCameraState(state);
        return camera;
    }

    @Test
    public void oneRowPerCameraIpReplacedInPlaceWhenItsStateChanges() {
        DACameraInfoBaseAdapter adapter = new DACameraInfoBaseAdapter(DAHost.app());
        assertTrue(adapter.setItem(camera("10.0.0.2", 0)));
        assertTrue(adapter.setItem(camera("10.0.0.3", 0)));
        // A repeat of IP and state is refused, so the count stays at two.
        assertFalse("same camera, same state", adapter.setItem(camera("10.0.0.2", 0)));
        DACameraDetails recording = camera("10.0.0.2", 1);
        assertTrue(adapter.setItem(recording));
        assertEquals(2, adapter.getCount());
        // The state change puts the new object at position 0, where that IP already was, rather
        // than appending it; index 2 is past the end and gives null.
        assertSame(recording, adapter.getItem(0));
        assertEquals(null, adapter.getItem(2));
    }
}
