/*
 * Writes the given display-cutout mode into window layout parameters.
 */
package app.diagnostics.fragments;

import android.view.WindowManager;

public final class WindowUtils {
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
