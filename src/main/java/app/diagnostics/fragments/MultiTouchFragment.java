/*
 * A timed test step that, when the host attaches, creates a MultiTouchTest if the configuration
 * lists the MultiTouch test; otherwise it logs an error and leaves currentTest unset.
 */
package app.diagnostics.fragments;

import com.obdadex.nsystest.model.Configuration;

import app.touch.MultiTouchTest;
import logging.AppLog;

public class MultiTouchFragment extends TimedTestFragment {

    public static MultiTouchFragment newInstance() {
        return new MultiTouchFragment();
    }

    @Override
    protected void onHostAttached(BaseTestFragment.TestHost host) {
        super.onHostAttached(host);
        Configuration config = getConfiguration();
        if (config.hasTest("MultiTouch", "MultiTouch", "MultiTouch")) {
            currentTest = new MultiTouchTest(this);
        } else {
            AppLog.error("MultiTouchFragment", "MultiTouchFragment as created but MultiTouchTest is not enabled");
        }
    }
}
