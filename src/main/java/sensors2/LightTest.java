/*
 * Shows the measured light level and passes once a reading exceeds 16. Only the first value of a
 * light event is used.
 */
package sensors2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import androidx.annotation.NonNull;

import com.obdadex.nsystest.R;

public class LightTest extends SensorTest {
    public LightTest(@NonNull Context context) {
        super("Light", context,
            Sensor.TYPE_LIGHT, R.drawable.ic_light,
            PackageManager.FEATURE_SENSOR_LIGHT,
            context.getString(R.string.test_light));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float lightMeasured = event.values[0];
        setStatusText(getContext().getString(R.string.lbl_light_f, lightMeasured));
        refreshResult();

        if (hasResult()) return;

        // The test is strict, so a reading of exactly 16 does not pass.
        if (lightMeasured > 16) {
            setPassed();
        }
    }
}
