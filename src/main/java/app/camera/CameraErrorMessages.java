/*
 * Returns the detail message of a camera access exception, which may be null.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;

public final class CameraErrorMessages {

    public static String messageOf(CameraAccessException exception) {
        return exception.getMessage();
    }
}
