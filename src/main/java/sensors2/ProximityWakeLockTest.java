/*
 * Adds a proximity screen-off wake lock to the proximity test. The lock is held while the test
 * runs or after a positive availability check, and it is released on pass or stop, so the screen
 * can turn off while something covers the sensor.
 */
package sensors2;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

public class ProximityWakeLockTest extends ProximityTest {
    private final PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    public ProximityWakeLockTest(@NonNull Context context) {
        super (context);
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    }

    private void setWakeLockHeld(boolean held) {
        // The null check makes acquire and release idempotent, so repeated start or isAvailable
        // calls never take a second lock.
        if (held && (wakeLock == null)) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "sampleapp:proximity");
            wakeLock.acquire();
        }
        else if (!held && wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void setPassed() {
        super.setPassed();
        setWakeLockHeld(false);
    }

    @Override
    public void stop() {
        // The lock is released before the listener is removed.
        setWakeLockHeld(false);
        super.stop();
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;
        setWakeLockHeld(true);
        return true;
    }

    @Override
    public Boolean isAvailable() {
        //-- Don't touch the wakelock if the call was not successful
        Boolean result = super.isAvailable();
        if (result != null && result) {
            setWakeLockHeld(true);
        }
        return result;
    }
}
