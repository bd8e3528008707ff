/*
 * Follows a crash through the app's log: an uncaught exception is recorded, a long press on the
 * startup logo opens LogActivity showing it, Send shares the log file through a chooser, and Clear
 * deletes it.
 */
package com.obdadex.nsystest.ui.debug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.ui.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import logging.AppLog;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    @Test
    public void crashGoesToTheLogWhichShowsSendsAndClears() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler outer = Thread.getDefaultUncaughtExceptionHandler();
        // The runner's handler is removed so that building StartupActivity installs the app's own,
        // which the next call then reaches; the finally puts the runner's back for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // The long press on the logo is what starts LogActivity.
            startup.findViewById(R.id.img_logo).performLongClick();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(outer);
        }
        LogActivity log = (LogActivity) Host.launchStarted();
        assertTrue(((TextView) log.findViewById(R.id.log)).getText().toString().contains("IllegalStateException: boom"));

        log.findViewById(R.id.btn_send).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share intent sits inside the chooser; its stream must be a content URI of the app's
        // reporting authority that names the log file.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obdadex.nsystest.reporting", uri.getAuthority());
        assertEquals(AppLog.getLogFile().getName(), uri.getLastPathSegment());

        log.findViewById(R.id.btn_clear).performClick();
        // Clear deletes the file itself and also disables Send.
        assertFalse(AppLog.getLogFile().exists());
        assertFalse(log.findViewById(R.id.btn_send).isEnabled());
    }
}
