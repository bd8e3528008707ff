/*
 * Needs the App instance and its results at construction. The title is the display name the
 * results give for name, or name itself when they give none.
 */
package basetest

import android.content.Context
import app.diagnostics.fragments.AudioTestFragment
import com.obdadex.nsystest.App
import com.obdadex.nsystest.model.Result
import test.items.TestItem

/**
 * A test shown in its own panel of the Audio page; its result is stored under its name.
 */
abstract class BaseTestView(val context: Context, owner: AudioTestFragment, val name: String) :
    TestItem("Audio", "Speakers", name, App.getInstance()!!.getResults()!!.getDisplayName(name) ?: name) {

    private var passEnabled = false

    protected fun setPassEnabled(enabled: Boolean) {
        passEnabled = enabled
    }

    protected fun submitResult(result: Result) {
        setResult(result)
    }

    open fun releaseTest() {
    }

    override fun isAvailable(): Boolean = true

    /**
     * Reports the flag set through setPassEnabled, which starts false.
     */
    override fun syncView(): Boolean = passEnabled
}
