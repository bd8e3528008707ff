/*
 * Application subclass holding process-wide state. onCreate publishes itself through the static
 * instance, initialises AppLog, loads or creates Results, makes an empty Configuration and starts
 * Koin with this context and the ServiceLocator modules. onTerminate stops the mic tester and
 * Koin, then clears the instance. The mic tester is created lazily, and the current tag is read
 * and written under the App's own lock.
 */
package com.obdadex.nsystest

import audio.MicBackgroundTester
import com.obdadex.nsystest.model.Configuration
import com.obdadex.nsystest.model.Results
import di.ServiceLocator
import logging.AppLog
import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * Application class holding the app-wide state.
 */
class App : Application() {

    private var results: Results? = null

    private var micTester: MicBackgroundTester? = null

    private var configuration: Configuration? = null

    private var currentTag: String? = null

    @get:JvmName("isEnabled")
    var enabled: Boolean = true

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppLog.init(this)
        results = Results.loadOrCreate()
        configuration = Configuration()
        startKoin {
            androidContext(this@App)
            modules(ServiceLocator.getModules())
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        stopMicTester()
        stopKoin()
        instance = null
    }

    /**
     * Created on first call and reused afterwards. stopMicTester does not clear the field, so a
     * later call returns the same stopped instance.
     */
    fun getMicTester(): MicBackgroundTester {
        if (micTester == null)
            micTester = MicBackgroundTester(this)
        return micTester!!
    }

    fun getResults(): Results? {
        return results
    }

    fun getConfiguration(): Configuration? {
        return configuration
    }

    /**
     * Synchronized on this App together with setCurrentTag, so a tag set on one thread is seen by
     * readers on another.
     */
    @Synchronized
    fun getCurrentTag(): String? {
        return currentTag
    }

    @Synchronized
    fun setCurrentTag(tag: String?) {
        currentTag = tag
    }

    fun stopMicTester() {
        micTester?.stop()
    }

    companion object {
        /**
         * Null before onCreate runs and again after onTerminate, so callers of getInstance must
         * handle null.
         */
        private var instance: App? = null

        @JvmStatic
        fun getInstance(): App? {
            return instance
        }
    }

}
