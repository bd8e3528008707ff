/*
 * Prints the stack trace of a camera access exception to standard error.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;

public final class CameraErrorLogger {

    public static void logError(CameraAccessException exception) {
        exception.printStackTrace();
    }
}
