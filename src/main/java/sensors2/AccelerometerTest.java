/*
 * Passes the accelerometer check once any of the three axis readings exceeds 0.9 in absolute
 * value, while every event also shows the x, y, z values and refreshes the result payload.
 */
package sensors2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import androidx.annotation.NonNull;

import com.obdadex.nsystest.R;

public class AccelerometerTest extends SensorTest {
    public AccelerometerTest(@NonNull Context context) {
        super ("Accelerometer", context,
            Sensor.TYPE_ACCELEROMETER, R.drawable.ic_axel,
            PackageManager.FEATURE_SENSOR_ACCELEROMETER,
            context.getString(R.string.test_accelerometer));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        setStatusText(String.format("%.2f, %.2f, %.2f",
                event.values[0],
                event.values[1],
                event.values[2]));
        refreshResult();

        // Once a result exists it is kept, and later events only update the text.
        if (hasResult()) return;

        float maxAbsValue = maxAbsValue(event.values, 3);

        if (maxAbsValue > 0.9f) {
            setPassed();
        }
    }

}
