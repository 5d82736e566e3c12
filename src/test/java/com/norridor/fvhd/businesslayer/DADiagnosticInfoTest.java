/*
 * Pins the mapping from battery millivolts to four levels by testing both sides of each threshold.
 * It also pins DACameraUtility's mapping from level to icon, in which level 0 takes ic_battery_04.
 */
package com.norridor.fvhd.businesslayer;

import static org.junit.Assert.assertEquals;

import com.norridor.fvhd.R;
import com.norridor.fvhd.utils.DACameraUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DADiagnosticInfoTest {

    /**
     * Returns the level that setBatteryState derived from the millivolts.
     */
    static int level(int millivolts) {
        DADiagnosticInfo info = new DADiagnosticInfo();
        info.setBatteryState(millivolts);
        return info.getBatteryState();
    }

    @Test
    public void batteryMillivoltsGiveFourLevelsAndTheirIcons() {
        // Pairs of millivolts and level: 3642 and above gives 0, 3585 to 3641 gives 1, 3480 to
        // 3584 gives 2, and below 3480, down to 0 mV, gives 3.
        int[][] cases = {{4000, 0}, {3642, 0}, {3641, 1}, {3585, 1}, {3584, 2}, {3480, 2}, {3479, 3}, {0, 3}};
        for (int[] c : cases) {
            assertEquals("mV " + c[0], c[1], level(c[0]));
        }
        // The icons run backwards: level 0 is ic_battery_04 and level 3 is ic_battery_01.
        int[] icons = {R.drawable.ic_battery_04, R.drawable.ic_battery_03, R.drawable.ic_battery_02, R.drawable.ic_battery_01};
        for (int level = 0; level < 4; level++) {
            assertEquals(icons[level], DACameraUtility.getBatteryStateResId(level));
        }
    }
}
