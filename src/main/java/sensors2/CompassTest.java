/*
 * Checks the magnetic field sensor and shows a heading. It listens to the magnetometer through the
 * base class and to the accelerometer itself, and keeps the last reading of each. When both exist,
 * it combines them into a rotation matrix whose azimuth is shown in degrees. The test passes on
 * the first magnetic event, whether or not a heading can be computed.
 */
package sensors2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

import com.obdadex.nsystest.R;

public class CompassTest extends SensorTest {
    private final Sensor accelerometerSensor;
    private float[] gravityValues;
    private float[] magneticValues;

    public CompassTest(@NonNull Context context) {
        super("Compass", context,
            Sensor.TYPE_MAGNETIC_FIELD, R.drawable.ic_compass,
            PackageManager.FEATURE_SENSOR_COMPASS,
            context.getString(R.string.test_compass));
        accelerometerSensor = getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;

        //-- The accelerometer readings are needed to compute the rotation matrix
        if (accelerometerSensor != null) {
            // The base stop() calls unregisterListener(this), which removes this listener from
            // every sensor, so this registration is released there as well.
            getSensorManager().registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }

        return true;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravityValues = event.values;
        }
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values;
            if (!hasResult()) setPassed();
        }

        // -720 is a sentinel below the azimuth range of getOrientation (-pi to pi radians), and it
        // means no heading yet.
        float compassAngle = -720.0f;
        if (gravityValues != null && magneticValues != null) {
            float[] rotation = new float[9];
            float[] inclination = new float[9];
            if (SensorManager.getRotationMatrix(rotation, inclination, gravityValues, magneticValues)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                compassAngle = orientation[0];
            }
        }

        if (compassAngle <= -720.0f) {
            setStatusText("...");
        }
        else {
            // The azimuth is negated before conversion, so an azimuth of -0.5 rad is shown as
            // about 28.65 degrees.
            setStatusText(getContext().getString(R.string.lbl_angle_f, Math.toDegrees(-compassAngle)));
            refreshResult();
        }
    }
}
