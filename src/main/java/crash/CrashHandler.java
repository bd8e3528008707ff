/*
 * Building one doesn't install it; the constructor only records which handler to forward to.
 */
package crash;

import android.content.Context;

import androidx.annotation.NonNull;

import logging.AppLog;

/**
 * Writes an uncaught exception to the app's log, then hands it on to the handler that was in
 * place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        // An installed CrashHandler is unwrapped to its own previous handler, so the chain stays
        // one deep. With system handler S and two handlers built in turn, both forward to S.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Each start of the login screen installs a new handler; it replaces the last one.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable e) {
        AppLog.logException("CrashHandler", "Uncaught exception in " + thread.getName(), e);
        // With no previous handler, the exception goes no further than the log.
        if (previous != null)
            previous.uncaughtException(thread, e);
    }
}
