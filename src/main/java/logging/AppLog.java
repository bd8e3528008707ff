/*
 * Static logging front end. Every message goes to the Android log. A message is also appended as a
 * timestamped line to a private app file when its priority is at least the current level. init
 * loads the level from LogSettings and must run before getSettings returns non-null. setLevel
 * changes only the in-memory level. The file starts over once it passes 128 KiB.
 */
package logging;

import android.content.Context;
import android.util.Log;

import com.obdadex.nsystest.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppLog {
    private static LogSettings settings;
    /**
     * Stays 0 until init runs, and at 0 every priority passes the file check. It is volatile so
     * log reads the latest value without taking the class lock.
     */
    private static volatile int level = 0;

    private static void deleteLogFile() {
        var context = App.Companion.getInstance();
        context.deleteFile(LOG_FILE);
    }
    public static void clear() {
        deleteLogFile();
    }

    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }
    public static void error(String tag, String message) { log(Log.ERROR, tag, message); }

    public static void logException(String tag, String message, Throwable t) {
        t.printStackTrace();
        // The stack trace always goes to stderr. The report is built and logged only at level 1 or
        // above, so before init nothing else is written.
        if (level < 1) return;
        log(Log.ERROR, tag, ErrorReport.buildReport(t, message));
    }

    public static File getLogFile() {
        return new File(App.Companion.getInstance().getFilesDir().getAbsolutePath() + "/" + AppLog.LOG_FILE);
    }
    public static File getFilesDirLogFile() {
        return new File(App.Companion.getInstance().getFilesDir(), AppLog.LOG_FILE);
    }
    public static LogSettings getSettings() {
        return settings;
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public synchronized static void init(Context context) {
        if (settings == null)
            settings = new LogSettings(context);
        level = settings.getLevel();
    }

    public synchronized static void setLevel(int level) {
        AppLog.level = level;
        // Levels 0 and 1 delete the existing file. Later messages that pass the check in log
        // create it again.
        if (AppLog.level < 2) {
            deleteLogFile();
        }
    }

    private static void log(int level, String tag, String message) {
        Log.println(level, tag, message);
        // With the default level Log.ERROR (6), debug (3) returns here and error (6) is written to
        // the file.
        if (AppLog.level > level) return;

        String timestamp;
        // SimpleDateFormat is not thread-safe, so one message is formatted at a time.
        synchronized (timestampFormat) {
            timestamp = timestampFormat.format(new Date());
        }

        // Each line holds the tag, the numeric priority and the timestamp, then the message.
        appendToLogFile(tag + " " + level + " " + timestamp + ": " + message + "\n");
    }

    /**
     * Synchronized so lines from different threads don't interleave, and so the size check and the
     * write happen together. MODE_PRIVATE truncates the file, while MODE_APPEND adds to it.
     * IOExceptions are swallowed so logging never throws to callers.
     */
    private synchronized static void appendToLogFile(String message) {
        var context = App.Companion.getInstance();
        try {
            // Start the file over once it grows past 128 KiB, otherwise append
            var mode = AppLog.getLogFile().length() > 128 * 1024 ? Context.MODE_PRIVATE : Context.MODE_APPEND;
            try (FileOutputStream fs = context.openFileOutput(LOG_FILE, mode)) {
                fs.write(message.getBytes());
            }
        } catch (IOException e) {
            // ignore
        }
    }
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);

    private final static String LOG_FILE = "application.log";
}
