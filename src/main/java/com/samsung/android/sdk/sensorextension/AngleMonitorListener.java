/*
 * On each orientation event, checks every channel whose channelDone flag is still false and
 * measures the orientation's distance from algorithmOutput[7] with the owner's AngleCalculator. It
 * only does this once a location fix has produced a positive algorithmOutput[7]. Channels already
 * done just add 20 to their channelCounts entry per event.
 */
package com.samsung.android.sdk.sensorextension;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

class AngleMonitorListener implements SensorEventListener {
    final MaximUVSensor owner;

    AngleMonitorListener(MaximUVSensor owner) {
        this.owner = owner;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        for (int i = 0; i < owner.channelDone.length; i++) {

            if (owner.channelDone[i] == true) {
                owner.channelCounts[i] += 20;
                continue;
            }

            if (owner.sampler != null) {
                float azimuth;

                // Both a valid location and a positive output[7] are needed, so until a fix
                // arrives no channel can finish.
                if ((owner.algorithmOutput[7] > 0) && (owner.locationValid == true)) {
                    float[] target = { owner.algorithmOutput[8], 0 };
                    azimuth = owner.algorithmOutput[7];
                    target[1] = azimuth;

                    owner.ratioBuffer[i] = (float) owner.sampler.computeAngle(event.values, target);
                    // A channel finishes when its difference falls below its own threshold, e.g. 3
                    // against levelSteps 5, and its count restarts at 0.
                    if (owner.ratioBuffer[i] < owner.levelSteps[i]) {
                        owner.channelDone[i] = true;
                        owner.channelCounts[i] = 0;
                    }
                }
            } else {
                // Logged once per unfinished channel per event while sampler is null.
                Log.e("UvSLocation", "Angle Calculater is null");
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
