/*
 * Describes the device and app build: device fields default to android.os.Build values read at
 * construction, app fields to fixed constants, and only deviceId is required.
 */
package com.obdadex.nsystest.robo_compatible.remote_logging.data.model

import android.os.Build
import androidx.annotation.Keep

@Keep
data class DeviceInfo(
    val deviceId: String,
    val osVersion: String = Build.VERSION.RELEASE,
    val sdkVersion: Int = Build.VERSION.SDK_INT,
    val manufacturer: String = Build.MANUFACTURER,
    val brand: String = Build.BRAND,
    val device: String = Build.DEVICE,
    val model: String = Build.MODEL,
    val appVersionName: String = "0.60.0-play",
    val appVersionCode: Int = 68,
    val commitHash: String = "feaea778"
) {
    /**
     * A call with just a deviceId picks this constructor over the defaulted primary one;
     * commitHash keeps its default.
     */
    constructor(deviceId: String) : this(
        deviceId,
        Build.VERSION.RELEASE,
        Build.VERSION.SDK_INT,
        Build.MANUFACTURER,
        Build.BRAND,
        Build.DEVICE,
        Build.MODEL,
        "0.60.0-play",
        68
    )
}
