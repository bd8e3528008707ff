/*
 * Stand-in for the Samsung sensor extension SDK's SsensorManager: only the members the app calls.
 * Every sensor type asked for exists; a run or test feeds readings with sendReading(...), which
 * reaches the listeners registered for that type.
 */
package com.samsung.android.sdk.sensorextension;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SsensorManager {

    private static final List<Object[]> registrations = new ArrayList<>();

    public SsensorManager(Context context, SsensorExtension extension) {
    }

    public Ssensor getDefaultSensor(int type) {
        return new Ssensor(type);
    }

    /**
     * Ignores rate, which the SDK uses to pace delivery; here readings arrive only through
     * sendReading.
     */
    public boolean registerListener(SsensorEventListener listener, Ssensor sensor, int rate) {
        return registrations.add(new Object[]{listener, sensor});
    }

    public void unregisterListener(SsensorEventListener listener, Ssensor sensor) {
        registrations.removeIf(r -> r[0] == listener && r[1] == sensor);
    }

    /** Delivers a reading of the given sensor type to its registered listeners. */
    public static void sendReading(int type, int accuracy, float... values) {
        for (Object[] r : new ArrayList<>(registrations)) {
            final Ssensor sensor = (Ssensor) r[1];
            if (sensor.getType() == type) {
                ((SsensorEventListener) r[0]).OnSensorChanged(new SsensorEvent(sensor, accuracy, values));
            }
        }
    }
}
