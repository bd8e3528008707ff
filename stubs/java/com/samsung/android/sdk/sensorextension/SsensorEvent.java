/*
 * Stand-in for the Samsung sensor extension SDK's SsensorEvent: one reading of a sensor.
 */
package com.samsung.android.sdk.sensorextension;

public class SsensorEvent {

    public final Ssensor sensor;
    public final int accuracy;
    public final float[] values;

    public SsensorEvent(Ssensor sensor, int accuracy, float[] values) {
        this.sensor = sensor;
        this.accuracy = accuracy;
        this.values = values;
    }
}
