/*
 * Declares the single callback through which a UvSensorResult is delivered.
 */
package com.samsung.android.sdk.sensorextension;

interface ResultCallback {
    void onResult(UvSensorResult result);
}
