/*
 * Divides byte counts by 2^30 and formats with US digits. RAM keeps one decimal and flash rounds
 * to whole gigabytes, so 3221225472 bytes gives "3.0 GB" or "3 GB".
 */
package app.device2;

import java.util.Locale;

/**
 * Sizes for the results summary, in gigabytes.
 */
public class SizeFormat {
    private static final double GB = 1024.0 * 1024.0 * 1024.0;

    public static String formatRam(long bytes) {
        return String.format(Locale.US, "%.1f GB", bytes / GB);
    }

    public static String formatFlash(long bytes) {
        return String.format(Locale.US, "%.0f GB", bytes / GB);
    }
}
