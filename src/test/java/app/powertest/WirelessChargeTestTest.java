/*
 * Checks under Robolectric that WirelessChargeTest reads the plug type from the sticky battery
 * broadcast. A USB plug leaves the result Unknown, and a later wireless plug turns it Passed.
 */
package app.powertest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WirelessChargeTestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a sticky ACTION_BATTERY_CHANGED that carries only EXTRA_PLUGGED, then runs the main
     * looper so registered receivers see it before the caller asserts.
     */
    private void plug(int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyAWirelessChargerPasses() {
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        WirelessChargeTest test = new WirelessChargeTest(app);
        test.syncView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eResult.Unknown, test.getResultValue());

        plug(BatteryManager.BATTERY_PLUGGED_WIRELESS);
        // No extra idle is needed here because plug already idles the looper.
        assertEquals(eResult.Passed, test.getResultValue());
        test.reset();
    }
}
