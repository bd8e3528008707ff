/*
 * Checks the sensor tests against Robolectric's SensorManager shadow. Each test registers a
 * listener in syncView, stays Unknown until a reading crosses its threshold, and unregisters
 * everything on reset. addSensor adds both the sensor and the matching system feature, because a
 * test missing either reports Missing. Readings are built with SensorEventBuilder and fed straight
 * into onSensorChanged through send, which returns the result afterwards.
 */
package sensors2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import sensors.heartrate.HeartRateReadingTest;

@RunWith(RobolectricTestRunner.class)
public class SensorTestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));

    private Sensor addSensor(int type, String feature) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        return sensor;
    }

    private static eResult send(SensorTest test, Sensor sensor, int accuracy, float... values) {
        test.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setAccuracy(accuracy).build());
        return test.getResultValue();
    }

    /** A reading at the threshold leaves the test Unknown; one past it passes. */
    private void assertThreshold(SensorTest test, Sensor sensor, float[] at, float[] past) {
        assertTrue(test.syncView());
        assertTrue(sensors.hasListener(test, sensor));
        // Accuracy 3 is SENSOR_STATUS_ACCURACY_HIGH, so only the values decide these two outcomes.
        assertEquals(eResult.Unknown, send(test, sensor, 3, at));
        assertEquals(eResult.Passed, send(test, sensor, 3, past));
        test.reset();
        // After reset no listener may remain for any sensor, not only the one under test.
        assertFalse(sensors.hasListener(test));
    }

    @Test
    public void eachSensorPassesPastItsThreshold() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        // The two readings differ only in y, -0.9 against -0.95.
        assertThreshold(new AccelerometerTest(app), accelerometer, new float[]{0.1f, -0.9f, 0.2f}, new float[]{0.1f, -0.95f, 0.2f});
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE, PackageManager.FEATURE_SENSOR_GYROSCOPE);
        // 0.01 rad/s on x stays Unknown, while 0.02 on y passes.
        assertThreshold(new GyroscopeTest(app), gyroscope, new float[]{0.01f, 0, 0}, new float[]{0, 0.02f, 0});
        Sensor light = addSensor(Sensor.TYPE_LIGHT, PackageManager.FEATURE_SENSOR_LIGHT);
        // Exactly 16 lux does not pass; 16.5 does.
        assertThreshold(new LightTest(app), light, new float[]{16}, new float[]{16.5f});

        Sensor heartRate = addSensor(Sensor.TYPE_HEART_RATE, "android.hardware.sensor.heartrate");
        HeartRateReadingTest hrm = new HeartRateReadingTest(app);
        // For heart rate the passing value is the lower one: 200 stays Unknown and 72 passes.
        assertThreshold(hrm, heartRate, new float[]{200}, new float[]{72});
        // isAvailable clears the earlier Passed; without that, the next check could not see
        // Unknown.
        hrm.isAvailable();
        assertEquals(eResult.Unknown, send(hrm, heartRate, 0, 72)); // an unreliable reading never passes

        Sensor magnetic = addSensor(Sensor.TYPE_MAGNETIC_FIELD, PackageManager.FEATURE_SENSOR_COMPASS);
        CompassTest compass = new CompassTest(app);
        compass.syncView();
        // The field (20, 0, -40) µT passes on the first reading, and no reading at the threshold
        // is tried.
        assertEquals(eResult.Passed, send(compass, magnetic, 3, 20, 0, -40));
    }

    @Test
    public void proximityPassesWhenNearAndHoldsTheScreenOffLockMeanwhile() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY, PackageManager.FEATURE_SENSOR_PROXIMITY);
        ProximityWakeLockTest test = new ProximityWakeLockTest(app);
        test.syncView();
        // The latest wake lock is the one syncView acquired, and it must stay held while the test
        // waits for a near reading.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // 5 and 4 both count as far; only 0 passes, and passing also releases the lock.
        assertEquals(eResult.Unknown, send(test, proximity, 3, 5));
        assertEquals(eResult.Unknown, send(test, proximity, 3, 4));
        assertEquals(eResult.Passed, send(test, proximity, 3, 0));
        assertFalse(lock.isHeld());
    }

    @Test
    public void aMissingSensorOrFeatureGivesMissing() {
        LightTest noSensor = new LightTest(app);
        assertFalse(noSensor.syncView());
        assertEquals(eResult.Missing, noSensor.getResultValue());

        // The gyroscope exists but its feature is not declared, so the feature check alone gives
        // Missing.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        GyroscopeTest noFeature = new GyroscopeTest(app);
        assertFalse(noFeature.syncView());
        assertEquals(eResult.Missing, noFeature.getResultValue());
    }
}
