/*
 * Two methods return flags, isSendSucceeded and canLeave; the other three return nothing.
 */
package callbacks;

/**
 * What the results screen offers: the upload, the wipe and leaving the tests.
 */
public interface TestCallbacks {
    void sendResults();

    boolean isSendSucceeded();

    void showWipeScreen();

    boolean canLeave();

    void onReturnHome();
}
