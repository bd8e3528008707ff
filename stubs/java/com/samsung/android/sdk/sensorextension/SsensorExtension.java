/*
 * Stand-in for the Samsung sensor extension SDK's SsensorExtension: only the members the app calls.
 * No device here has the extension, so initialize fails until a run or test sets supported.
 */
package com.samsung.android.sdk.sensorextension;

import android.content.Context;

public class SsensorExtension {

    public static boolean supported;

    public void initialize(Context context) {
        if (!supported) throw new UnsupportedOperationException("Sensor extension is not supported on this device");
    }
}
