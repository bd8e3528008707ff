/*
 * Reads whole numbers from fixed files under the battery's power_supply directory, and any read or
 * parse failure becomes null.
 */
package device;

import android.content.Context;
import android.os.BatteryManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Battery health and charge cycles from the kernel's power supply files; null when the device
 * does not expose them.
 */
public final class BatteryInfo {
    private static final String DIR = "/sys/class/power_supply/battery/";

    /**
     * Full charge as a percentage of the design capacity. Without a charge_full file, the full
     * charge is estimated from the charge counter and the level.
     */
    public static Double getHealth(Context context) {
        // Without a positive design capacity there is nothing to divide by, so the result is null.
        final Long design = readLong("charge_full_design");
        if (design == null || design <= 0) return null;
        Long full = readLong("charge_full");
        if (full == null) {
            final BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            final int counter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            final int level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            if (counter <= 0 || level <= 0) return null;
            // The counter times 100 over the percent: 2000000 at 50 gives 4000000. The long
            // literal keeps the product from overflowing int.
            full = counter * 100L / level;
        }
        // A design of 4000000 and a full charge of 3600000 give 90.0; both values are taken in the
        // same unit.
        return full * 100.0 / design;
    }

    public static Long getCycles() {
        return readLong("cycle_count");
    }

    private static Long readLong(String name) {
        try (BufferedReader reader = new BufferedReader(new FileReader(DIR + name))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return null;
        }
    }
}
