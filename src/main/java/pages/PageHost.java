/*
 * Calls a page must answer so its host can start and stop it, retry on a key press and close its
 * dialog.
 */
package pages;

import com.obdadex.nsystest.ui.MainActivity;

/**
 * A page shown inside a host fragment; the host drives it through these calls.
 */
public interface PageHost {
    void onStart();

    void onStop();

    void onRetry(MainActivity.KeyPress keyPress);

    void stop();

    boolean dismissDialog(boolean allow);
}
