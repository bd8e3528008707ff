/*
 * Stores each event's first value in the owner's peakValue, which MainSensorListener later copies
 * into uvData. When a second value is present, it goes into algorithmInput[3].
 */
package com.samsung.android.sdk.sensorextension;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

class PressureListener implements SensorEventListener {
    final MaximUVSensor owner;

    PressureListener(MaximUVSensor owner) {
        this.owner = owner;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        owner.peakValue = event.values[0];

        if (event.values.length >= 2) { // altitude, scaled from m to km
            owner.algorithmInput[3] = event.values[1] / 1000;
        } else {
            Log.e("UvSLocation", "Pressure Sensor has not Altitude info.....");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
