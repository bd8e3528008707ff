/*
 * Gathers device identifiers: a display name, IMEIs, a serial number and an app-local UUID.
 * getInstance hands out one shared DeviceInfo from Koin, whose Context and SharedPreferences back
 * every lookup. IMEIs and serials come from sources tried in a fixed order, and failures are
 * logged and turned into null or a shorter list instead of being thrown.
 */
package device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import logging.AppLog
import org.koin.java.KoinJavaComponent
import app.simtest.DualSimHelper
import app.device2.SystemPropertyReader
import java.util.ArrayList
import java.util.UUID

class DeviceInfo(
    private val context: Context,
    private val preferences: SharedPreferences,
) {
    companion object {
        /**
         * Resolved from Koin only when value is first read, then reused by every later getInstance
         * call.
         */
        private val instance: Lazy<DeviceInfo> = KoinJavaComponent.inject(DeviceInfo::class.java)

        fun getInstance(): DeviceInfo {
            return instance.value
        }

        fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Avoids naming the maker twice: manufacturer "Maker" with model "Maker M1" gives
            // "Maker M1", and model "M1" also gives "Maker M1".
            return if (model.contains(manufacturer)) {
                model
            } else {
                "$manufacturer $model"
            }
        }
    }

    /**
     * Null when the telephony service is missing, READ_PHONE_STATE is not granted, or the read
     * throws SecurityException.
     */
    fun getIMEI(): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        try {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                return tm.deviceId
            }
        } catch (e: SecurityException) {
            AppLog.error("NSTest", "getIMEI failed: ${e.message}")
        }

        return null
    }

    fun getIMEIs(): List<String> {
        // A set drops duplicates, so an IMEI reported both here and by DualSimHelper appears once,
        // and the returned list keeps insertion order.
        val results = mutableSetOf<String>()

        getIMEI()?.let {
            results.add(it)
        }

        try {
            val helper = DualSimHelper.getInstance(context)
            helper.deviceId1?.let {
                results.add(it)
            }

            helper.deviceId2?.let {
                results.add(it)
            }
        } catch (e: Exception) {
            AppLog.logException("NSTest", "getIMEIs failed", e)
        }
        return ArrayList(results)
    }

    fun getSerialNumber(): String? {
        // Checked in this order: the first non-empty property wins, and getSystemSerial runs only
        // when all three are empty.
        val sysKeys = arrayOf("sys.serialnumber", "ril.serialnumber", "ro.serialno")
        for (sysKey in sysKeys) {
            val serialNumber = SystemPropertyReader.get(sysKey, null)
            if (!TextUtils.isEmpty(serialNumber)) {
                return serialNumber
            }
        }

        return getSystemSerial()
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getSystemSerial(): String? {
        val serialNumber = SystemPropertyReader.get("ro.serialno", null)
        if (!TextUtils.isEmpty(serialNumber)) {
            return serialNumber
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    return Build.getSerial()
                } else {
                    AppLog.error("NSTest", "READ_PHONE_STATE permission missing in getSerial")
                }
            }
        } catch (e: SecurityException) {
            // The exception is logged only below Q; on Q and later it is dropped without a log
            // before the Build.SERIAL fallback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                AppLog.logException("NSTest", "Build.getSerial failed", e)
            }
        }

        // Last resort, rejected when it equals Build.UNKNOWN.
        val buildSerial = Build.SERIAL
        if (Build.UNKNOWN != buildSerial) {
            return buildSerial
        }

        AppLog.error("NSTest", "Failed to retrieve device serial number in getSysSerial")
        return null
    }

    /**
     * Synchronized so two first-time callers on this instance cannot each create and store a
     * different UUID; apply writes in the background, but the new value is returned at once.
     */
    @Synchronized
    fun getOrCreateUuid(): String {
        var uuid = preferences.getString("uuid", null)
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            preferences.edit().putString("uuid", uuid).apply()
        }
        return uuid
    }
}
