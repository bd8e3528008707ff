/*
 * Static helpers with no shared state: duration formatting, monotonic time, sleeping that swallows
 * interrupts, counting CPU cores from sysfs, and hex MD5 digests of strings.
 */
package app.device2;

import android.os.SystemClock;

import java.io.File;
import java.io.FileFilter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

public final class SystemUtils {

    /**
     * Formats millis
     * */
    public static String formatDuration(long millis, boolean withHour) {
        // Negative input gives an empty string instead of a signed time.
        if (millis < 0) {
            return "";
        }

        String formated;
        long sec = (millis / 1000) % 60;
        // Minutes are not wrapped when withHour is false, so 3,725,000 ms formats as "62:05"; with
        // withHour it becomes "1:02:05".
        long min = (millis / 1000) / 60;
        if (!withHour) {
            formated = String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        } else {
            long hour = min / 60;
            min = min % 60;
            formated = String.format(Locale.getDefault(), "%d:%02d:%02d", hour, min, sec);
        }
        return formated;
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static void sleepQuietly(long sleepMsec) {
        try {
            Thread.sleep(sleepMsec);
        } catch (InterruptedException e) {
            // The interrupt is printed and swallowed; Thread.sleep has already cleared the
            // interrupted flag, so callers cannot see it afterwards.
            e.printStackTrace();
        }
    }

    public static int countCpuCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            // Counts entries named cpu plus digits, such as cpu0 or cpu7, so names like cpufreq do
            // not count. If listFiles returns null, the length access throws and the catch uses
            // availableProcessors, at least 1. A readable directory with no match returns 0.
            File[] files = dir.listFiles(cpuFileFilter);
            return files.length;
        } catch(Exception e) {
            return Math.max(1, Runtime.getRuntime().availableProcessors());
        }
    }

    private static final FileFilter cpuFileFilter = pathname -> isCpuDir(pathname);

    private static boolean isCpuDir(File pathname) {
        return Pattern.matches("cpu[0-9]+", pathname.getName());
    }

    public static String md5Hex(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which on Android is UTF-8.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking turns a signed byte into 0 to 255; byte -1 gives "ff" and byte 10 gives
                // "a", which the loop pads to "0a", so the digest always yields 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }
}
