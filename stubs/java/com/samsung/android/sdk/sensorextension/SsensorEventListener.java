/*
 * Stand-in for the Samsung sensor extension SDK's SsensorEventListener.
 */
package com.samsung.android.sdk.sensorextension;

public interface SsensorEventListener {
    void OnSensorChanged(SsensorEvent event);

    void OnAccuracyChanged(Ssensor sensor, int accuracy);
}
