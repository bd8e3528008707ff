/*
 * Stand-in for the Samsung Pass SDK's Spass: only the members the app calls. No device here has the
 * service, so initialize fails until a run or test sets supported, as on a device with it.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {

    public static boolean supported;

    public void initialize(Context context) {
        if (!supported) throw new UnsupportedOperationException("Samsung Pass is not supported on this device");
    }

    /**
     * Ignores type here, unlike the SDK, which answers for the feature asked for.
     */
    public boolean isFeatureEnabled(int type) {
        return supported;
    }
}
