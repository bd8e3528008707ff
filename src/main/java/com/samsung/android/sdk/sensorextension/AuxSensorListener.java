/*
 * Copies the first value of each event into slot 7 of the owner's shared algorithmInput array,
 * overwriting the previous reading; accuracy changes are ignored.
 */
package com.samsung.android.sdk.sensorextension;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class AuxSensorListener implements SensorEventListener {
    final MaximUVSensor owner;

    AuxSensorListener(MaximUVSensor owner) {
        this.owner = owner;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        owner.algorithmInput[7] = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
