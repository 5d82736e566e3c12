/*
 * Opens the profile data picker directly with picker type 1 for list position 0 and checks that it
 * lists five events. It then recreates the picker, as a rotation does, and checks that the list
 * fills again. DAHost builds, drives and waits on the activities, and tearDown resets it after
 * each test.
 */
package com.norridor.fvhd.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norridor.fvhd.DAHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DAProfileDataPickerTest {

    @After
    public void stop() {
        DAHost.tearDown();
    }

    @Test
    public void eventPickerOffersTheFiveDefaultsWhenTheConfigHasNoEvents() {
        Intent intent = new Intent(DAHost.app(), DAProfileDataPickerListActivity.class)
                .putExtra(DAProfileDataPickerListActivity.KEY_PROFILE_PICKER_TYPE, 1)
                .putExtra(DAProfileDataPickerListActivity.KEY_LIST_ITEM_POSITION, 0);
        DAProfileDataPickerListActivity picker = DAHost.build(DAProfileDataPickerListActivity.class, intent);
        // Entries are read only after the count has reached five.
        DAHost.waitUntil("the picker fills", () -> picker.getListView().getAdapter().getCount() == 5);
        assertEquals("Traffic stop;DUI;Accident;Pursuit;Warning;", DAVideoDetailsJobsTest.pickerEntries(picker));
        DAProfileDataPickerListActivity rotated = DAHost.controller(picker).recreate().get();
        DAHost.waitUntil("the recreated picker fills", () -> rotated.getListView().getAdapter().getCount() == 5);
    }
}
