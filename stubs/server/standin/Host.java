/*
 * Part of the server stand-in's kit: plays the Android system's part under Robolectric for the
 * tests and the README's start command (launching what the app starts, waiting for the stand-in).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

public final class Host {
    private Host() {
    }

    /** Runs the main thread's work until done holds; the stand-in answers on other threads. */
    public static boolean await(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Main-thread work runs only here, once per poll, unlike on a device, where the looper
            // runs on its own; between polls nothing posted to it runs.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(10);
        }
    }

    /**
     * Grants what the manifest asks for, as a user accepting the permission dialogs, and gives the
     * app the install source of an app installed outside the Play Store (no installer).
     */
    public static void grantAll() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, null);
        // Grants every requested permission at once, where a device asks the user for each
        // dangerous one.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The next activity the app started, if it names one. */
    public static Intent peekStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null ? next : null;
    }

    /** Launches the activity the app started, as the system would. */
    public static Activity launchStarted() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** The text of the visible views, a line each (an empty field shows its hint). */
    public static String visibleText(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            TextView label = (TextView) view;
            CharSequence shown = label.getText().length() == 0 && view instanceof EditText ? label.getHint() : label.getText();
            if (shown != null && shown.length() > 0)
                text.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
