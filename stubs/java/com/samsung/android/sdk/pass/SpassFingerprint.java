/*
 * Stand-in for the Samsung Pass SDK's SpassFingerprint: only the members the app calls. A run or
 * test says whether a finger is registered and feeds identify results with identify(status).
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public static boolean registeredFinger;
    private static IdentifyListener current;

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return registeredFinger;
    }

    /**
     * Calls onReady and onStarted at once, on the caller's thread, where the SDK reports them
     * later from the sensor.
     */
    public void startIdentify(IdentifyListener listener) {
        current = listener;
        listener.onReady();
        listener.onStarted();
    }

    public void cancelIdentify() {
        if (current == null) throw new IllegalStateException("No identify request is running");
        current = null;
    }

    /** Ends the running identify request with the given status, as the sensor does. */
    public static void identify(int status) {
        final IdentifyListener listener = current;
        current = null;
        listener.onFinished(status);
        listener.onCompleted();
    }

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }
}
