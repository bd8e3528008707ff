/*
 * Gathers identifiers, build properties, SIM presence, locale, account state and memory sizes into
 * one Device and wraps it in an AuthRequest. build reads every value fresh on each call and caches
 * nothing between calls.
 */
package app.device2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

import device.DeviceInfo;
import device.FlashInfo;
import device.FrpAccountDetector;
import device.MemoryInfo;
import device.SimStateReader;

/**
 * Reads the device's identity, SIM state and memory into an AuthRequest.
 */
public class AuthRequestFactory {
    private final Context context;
    private final DeviceInfo deviceInfo;

    public AuthRequestFactory(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    /**
     * @param imei an IMEI the caller already knows; null reads it from the device.
     */
    public AuthRequest build(String imei) {
        // At most two IMEIs and two SIM states are used. Missing slots become null or false, so
        // empty lists give null IMEIs and two false SIM flags.
        List<String> imeis = deviceInfo.getIMEIs();
        List<Boolean> sims = SimStateReader.getSimStates(context);
        Device device = new Device(
                deviceInfo.getOrCreateUuid(),
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                deviceInfo.getSerialNumber(),
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.DISPLAY,
                Build.HARDWARE,
                Build.FINGERPRINT,
                imei != null ? imei : deviceInfo.getIMEI(),
                imeis.size() > 0 ? imeis.get(0) : null,
                imeis.size() > 1 ? imeis.get(1) : null,
                sims.size() > 0 && sims.get(0),
                sims.size() > 1 && sims.get(1),
                Locale.getDefault().toString(),
                String.valueOf(FrpAccountDetector.hasTrustedAccount(context)),
                FlashInfo.getFlashBytes(),
                MemoryInfo.getRamBytes(context),
                null);
        return new AuthRequest(device);
    }
}
