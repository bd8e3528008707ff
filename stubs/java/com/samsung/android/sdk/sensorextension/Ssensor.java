/*
 * Stand-in for the Samsung sensor extension SDK's Ssensor: a sensor of one type.
 */
package com.samsung.android.sdk.sensorextension;

public class Ssensor {

    private final int type;

    Ssensor(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
