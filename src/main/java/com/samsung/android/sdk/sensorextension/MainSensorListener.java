/*
 * Turns each event from the main sensor into algorithm inputs and a stored sample, with values[1]
 * selecting whether the event carries a side reading or a UV measurement. For a measurement it
 * fills algorithmInput, updates the owner's result and data objects, and appends a UvSampleRecord
 * to measurements. It then hands off to one of three publishing paths chosen by sensorMode.
 */
package com.samsung.android.sdk.sensorextension;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class MainSensorListener implements SensorEventListener {
    final MaximUVSensor owner;

    MainSensorListener(MaximUVSensor owner) {
        this.owner = owner;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Only an event arriving while hasPending is false records startTime; later events leave
        // it unchanged.
        if(!owner.hasPending)
        {
            owner.startTime = event.timestamp;
            owner.hasPending = true;
        }

        synchronized (this) {

            // values[1] acts as a tag: -2 and -3 carry side readings, non-negative values mark a
            // UV sample, and any other negative value is ignored.
            if (event.values[1] == -2.0f) {
                owner.algorithmInput[6] = event.values[0];
            } else if (event.values[1] == -3.0f) {
                owner.algorithmInput[5] = event.values[0];
            } else if (event.values[1] >= 0.0f) {
                float uv = event.values[0] * 2;
                float scaleTemp = event.values[1] / 16.0f;
                // The scaled value is read as a signed byte, e.g. values[1] = 4000 gives 250,
                // stored as -6.
                float fScaleTemp = scaleTemp > 127.0f ? -1.0f * (256.0f - scaleTemp) : scaleTemp;

                owner.algorithmInput[0] = uv;
                owner.algorithmInput[4] = fScaleTemp;

                // read temperature sensor internally
                if ((owner.measureCount++ % 150) == 0) {
                    owner.algorithmInput[11] = owner.readTemperature();
                }

                String date = new SimpleDateFormat("yyMMdd").format(Calendar.getInstance().getTime());
                String time = new SimpleDateFormat("HHmmss").format(Calendar.getInstance().getTime());

                owner.algorithmInput[12] = Integer.parseInt(date);
                owner.algorithmInput[13] = Integer.parseInt(time);

                if (owner.enabled) {
                    owner.algorithmInput[8] = 1;
                } else {
                    owner.algorithmInput[8] = 0;
                }

                owner.uvResult.locationValid = owner.locationValid;
                // The cast truncates toward zero, e.g. 5.8 gives uvIndex 5.
                owner.uvResult.uvIndex = (int)owner.algorithmInput[0];

                owner.copyToData();

                owner.currentTime = event.timestamp;
                owner.elapsedSeconds = owner.getElapsedSeconds();

                owner.uvData.elapsedSeconds = owner.elapsedSeconds;
                owner.uvData.peakValue = owner.peakValue;

                owner.measurements.add(new UvSampleRecord(owner.uvData));

                // Any sensorMode other than 0, 1 or 2 stores the sample but publishes nothing.
                if (owner.sensorMode == 0) {
                    owner.forcePublish();
                } else if (owner.sensorMode == 1) {
                    owner.publishAndUpdatePeaks();
                } else if (owner.sensorMode == 2) {
                    owner.onChannelChanged(0);
                }

                // referenceTime moves to this event only after the mode handler has run.
                owner.referenceTime = owner.currentTime;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
