package pages;

import app.diagnostics.fragments.BaseTestFragment;

/**
 * A page shown inside a host fragment; the host drives it through these calls.
 */
public interface PageHost {
    void onStart();

    void onStop();

    void onRetry(BaseTestFragment.KeyPress keyPress);

    void stop();

    boolean dismissDialog(boolean allow);
}
