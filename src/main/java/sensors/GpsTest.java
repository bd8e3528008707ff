/*
 * GPS check built on LocationTest. start shows a waiting message once the base start succeeds, and
 * satellite reports from the status watcher replace it.
 */
package sensors;

import android.content.Context;

import com.obdadex.nsystest.R;

/**
 * Passes on a GPS fix (see LocationTest.onLocationChanged); the status line follows the engine.
 */
public class GpsTest extends LocationTest {
    public GpsTest(Context context) {
        super("Sensors", "Location", "GPS", context, R.drawable.ic_gps, context.getString(R.string.test_gps));
    }

    @Override
    public boolean start() {
        // If the base start fails, no message is shown and false is passed back.
        if (!super.start()) return false;
        showMessage(R.string.msg_gps_waiting_fix);
        return true;
    }

    /**
     * Engine start, stop and fix events leave the status line unchanged.
     */
    @Override
    public void onGpsEvent(int id) {
    }

    @Override
    public void onGpsActive() {
        showMessage(R.string.msg_gps_satellites);
    }
}
