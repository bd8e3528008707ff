/*
 * Declares a public, non-extendable class whose body is empty.
 */
package com.samsung.android.sdk.sensorextension;

public final class SensorConstants {
}
