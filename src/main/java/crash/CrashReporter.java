/*
 * Holds static helpers only. install() writes the configuration map once to the log. sendLogFile()
 * wraps a log file in a content URI from the app's FileProvider and offers it through a share
 * chooser, with the configuration text as the message body.
 */
package crash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.obdadex.nsystest.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import logging.AppLog;

/**
 * Puts the app and device configuration into the log and sends the log file to an app of the
 * user's choice through the reporting FileProvider.
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    /**
     * Starts the log of this run with the configuration, so a log sent later tells where it came from.
     */
    public static void install(Context context) {
        AppLog.info("CrashReporter", getConfiguration(context).toString());
    }

    public static Map<String, String> getConfiguration(Context context) {
        // Insertion order is kept, so the text reads app, version, device, android.
        Map<String, String> config = new LinkedHashMap<>();
        config.put("app", context.getPackageName());
        try {
            config.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package still leaves a version key, with a null value.
            config.put("version", null);
        }
        config.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        config.put("android", Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
        return config;
    }

    public static void sendLogFile(Activity activity, String configuration, File logFile) {
        // The authority is the package name plus .reporting. It must match a declared FileProvider
        // whose paths cover logFile, or this throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".reporting", logFile);
        // The read grant lets the chosen app open the URI.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " log")
                .putExtra(Intent.EXTRA_TEXT, configuration)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.title_send_log)));
    }
}
