/*
 * Passes the gyroscope check once any axis reports a rate above 0.01 in absolute value, so the
 * device has to be moved. Each event shows the three readings with two decimals and refreshes the
 * result payload.
 */
package sensors2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import androidx.annotation.NonNull;

import com.obdadex.nsystest.R;

public class GyroscopeTest extends SensorTest {
    public GyroscopeTest(@NonNull Context context) {
        super("Gyroscope", context,
            Sensor.TYPE_GYROSCOPE, R.drawable.ic_gyro,
            PackageManager.FEATURE_SENSOR_GYROSCOPE,
            context.getString(R.string.test_gyroscope));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        setStatusText(String.format("%.2f, %.2f, %.2f",
                event.values[0],
                event.values[1],
                event.values[2]));
        refreshResult();

        // After a pass, events only update the text.
        if (hasResult()) return;

        float maxAbsValue = maxAbsValue(event.values, 3);

        if (maxAbsValue > 0.01f) {
            setPassed();
        }
    }
}
