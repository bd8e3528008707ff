/*
 * Base class for automatic sensor tests. A constructor looks up the default sensor of the given
 * type and sets an Unknown result. start() checks the feature and the sensor, marks the result
 * Missing if either is absent, and otherwise registers this object for sensor events. Subclasses
 * judge each event in onSensorChanged and call setPassed, and stop() unregisters. Every result
 * written here carries the same Validation/Auto payload.
 */
package sensors2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import test.items.HardwareTestItem;

public abstract class SensorTest extends HardwareTestItem implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final String featureName;
    private boolean registered;

    protected SensorTest(@NonNull String testName, @NonNull Context context, int sensorType,
                         int iconRes, @NonNull String featureName, @NonNull String title)
    {
        super("Sensors", "Sensors", testName, context, iconRes, title);
        this.featureName = featureName;
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(sensorType);

        Result res = new Result(eResult.Unknown);
        res.putPayload("Validation", "Auto", 0, null);
        setResult(res);
    }

    /**
     * Same as the other constructor, but it takes a caller-chosen area instead of Sensors.
     */
    protected SensorTest(@NonNull String testName,
                         @NonNull String area,
                         @NonNull Context context, int sensorType,
                         int iconRes, @NonNull String featureName, @NonNull String title)
    {
        super(area, "Sensors", testName, context, iconRes, title);
        this.featureName = featureName;
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(sensorType);

        Result res = new Result(eResult.Unknown);
        res.putPayload("Validation", "Auto", 0, null);
        setResult(res);
    }

    //-- This helper function will return the max value in absolute terms of some float[]
    protected static float maxAbsValue(float[] arr, int arrLen) {
        // Requires 1 <= arrLen <= arr.length. For [-2.0, 1.0, 0.5] and a length of 3, the result
        // is 2.0.
        float retVal = Math.abs(arr[0]);
        for (int i = 1; i < arrLen; i++) {
            float val = Math.abs(arr[i]);
            if (retVal < val) retVal = val;
        }
        return retVal;
    }

    protected SensorManager getSensorManager() {
        return sensorManager;
    }

    @Override
    protected boolean isAutomatic() {
        return true;
    }
    public boolean checkAvailable() {
        //-- Missing (ie, not supported)
        if (!hasSystemFeature(featureName) || sensor == null) {
            Result res = new Result(eResult.Missing);
            res.putPayload("Validation", "Auto", 0, null);
            setResult(res);
            return false;
        }
        return true;
    }

    protected boolean hasResult() {
        // True for any state except Unknown, including Missing and Passed, so subclasses stop
        // judging events once either is set.
        return eResult.Unknown != getResultState();
    }

    protected void setPassed() {
        Result res = new Result(eResult.Passed);
        res.putPayload("Validation", "Auto", 0, null);
        setResult(res);
    }

    public void refreshResult() {
        // Re-writes the current result with the payload and keeps its state.
        Result res = getResult();
        res.putPayload("Validation", "Auto", 0, null);
        setResult(res);
    }

    @Override
    public void stop() {
        //-- Without a sensor there is nothing to unregister
        if (sensor == null) return;
        //-- If we have not registered the sensor, then there is no need to unregister
        if (!registered) return;
        //-- Otherwise deregister the sensor
        sensorManager.unregisterListener(this);
        // Cleared so that a later start() registers again.
        registered = false;
    }


    @Override
    public boolean start() {
        //-- Start listening to events
        super.start();
        // super.start() runs before the availability check, even when the check fails.
        if (!checkAvailable()) return false;
        if (sensor != null && !registered) {
            // The flag stops a second start() from registering the same listener twice.
            registered = true;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        return true;
    }

    @Override
    public Boolean isAvailable() {
        //-- Not supported
        if (!checkAvailable()) return Boolean.FALSE;
        // When the sensor is available, any earlier result, including Passed, is replaced by
        // Unknown.
        Result res = new Result(eResult.Unknown);
        res.putPayload("Validation", "Auto", 0, null);
        setResult(res);
        return Boolean.TRUE;
    }


    /**
     * Accuracy changes do not affect the result.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
