/*
 * Attaches a CountdownTest as the timed test when the configuration has the TouchScreen entry.
 * Otherwise it sets no test and logs an error.
 */
package app.diagnostics.fragments

import app.touch.CountdownTest
import logging.AppLog

/**
 * Timed step for the touch-screen test, created only when the configuration enables it.
 */
class TouchScreenFragment : TimedTestFragment() {

    override fun onHostAttached(host: BaseTestFragment.TestHost) {
        super.onHostAttached(host)
        if (configuration.hasTest("TouchScreen", "TouchScreen", "TouchScreen")) {
            currentTest = CountdownTest(this)
        } else {
            AppLog.error("TouchScreenFragment", "TouchScreenFragment was created but the TouchScreen test is not enabled")
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = TouchScreenFragment()
    }
}
