/*
 * Passes once the proximity reading drops below 4.0, which means something is near the sensor.
 * Unlike the other sensor tests, this one files the test under the Buttons area.
 */
package sensors2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import androidx.annotation.NonNull;

import com.obdadex.nsystest.R;

public class ProximityTest extends SensorTest {
    public ProximityTest(@NonNull Context context) {
        super("Proximity", "Buttons", context,
            Sensor.TYPE_PROXIMITY, R.drawable.ic_prox_empty,
            PackageManager.FEATURE_SENSOR_PROXIMITY,
            context.getString(R.string.test_proximity));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float proximity = event.values[0];
        setStatusText(getContext().getString(R.string.lbl_distance_f, proximity));
        boolean isNear = proximity < 4.0f;
        // The icon follows every reading, even after a pass, so it keeps showing near or far. No
        // refreshResult call is made here.
        setIcon(isNear ? R.drawable.ic_prox : R.drawable.ic_prox_empty);
        if (hasResult()) return;

        if (isNear) {
            setPassed();
        }
    }
}
