package com.obdadex.nsystest

import audio.MicBackgroundTester
import app.injection.android.a
import com.obdadex.nsystest.model.Configuration
import com.obdadex.nsystest.model.Results
import di.ServiceLocator
import logging.AppLog
import n0.b_2

/**
 * Application class holding the app-wide state.
 */
class App : b_2() {

    private var results: Results? = null

    private var micTester: MicBackgroundTester? = null

    private var configuration: Configuration? = null

    private var currentTag: String? = null

    var enabled: Boolean = true
        private set

    override fun onCreate() {
        super.onCreate()
        // Set first so getInstance() already returns this app while the rest of onCreate runs.
        instance = this
        AppLog.init(this)
        results = Results.loadOrCreate()
        configuration = Configuration()
        // Registers this App as the Context and Application binding before the ServiceLocator
        // modules are added.
        fb.a_2.a {
            it.a(this@App)
            it.e(ServiceLocator.getModules())
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        stopMicTester()
        instance = null
    }

    /**
     * Created on first call and then reused; stopMicTester() stops it but keeps the reference, so
     * later calls return that same tester.
     */
    fun getMicTester(): MicBackgroundTester {
        if (micTester == null)
            micTester = MicBackgroundTester(this)
        return micTester!!
    }

    /**
     * Null until onCreate has run.
     */
    fun getResults(): Results? {
        return results
    }

    fun getConfiguration(): Configuration? {
        return configuration
    }

    /**
     * Reads and writes of currentTag both lock this App instance.
     */
    @Synchronized
    fun getCurrentTag(): String? {
        return currentTag
    }

    @Synchronized
    fun setCurrentTag(tag: String?) {
        currentTag = tag
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun stopMicTester() {
        micTester?.stop()
    }

    companion object {
        private var instance: App? = null
            get() {
                return field
            }

        @JvmStatic
        fun getInstance(): App? {
            return instance
        }
    }

}
