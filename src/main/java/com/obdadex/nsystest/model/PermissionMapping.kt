/*
 * Maps each diagnostic test, named by page, group and test, to the Android permissions it needs,
 * and gathers the permissions for a whole configuration. collect walks every page, group and test
 * of a Configuration, looks each one up through getMapping in the private table, merges the
 * results into one set and then adds the IMEI permissions from PermissionUtils. The SDK-dependent
 * entries come from three helper functions that run while the companion's table is built, so they
 * reflect the device the app runs on.
 */
package com.obdadex.nsystest.model

import android.Manifest
import android.os.Build
import app.device2.PermissionUtils

class PermissionMapping {

    /**
     * Two instances holding the same three strings are equal and hash alike, which lets getMapping
     * build a fresh key for each lookup.
     */
    data class Test(val page: String, val group: String, val test: String)

    companion object {

        /**
         * Keys match by data-class equality on all three names, and a test not listed here needs
         * no permissions. The HRM, fingerprint and Bluetooth lists are built once, from the SDK
         * level, when this object loads.
         */
        private val permissions = mapOf(
            Test("Sensors", "Location", "GPS") to listOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
            Test("Sensors", "Location", "Geolocation") to listOf("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"),
            Test("Buttons", "Sensors", "NFC") to listOf("android.permission.NFC"),
            Test("Sensors", "Sensors", "HRM") to HRMPermissions(),
            Test("Sensors", "Wireless", "WiFi") to listOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE"),
            Test("Buttons", "Fingerprints", "Fingerprint") to fingerprintPermissions(), // fingerprint API 23 only
            Test("Buttons", "Sensors", "Network") to listOf("android.permission.CALL_PHONE"),
            Test("Sensors", "Wireless", "Bluetooth") to bluetoothPermissions(),
            Test("Cameras", "Cameras", "Camera") to listOf("android.permission.CAMERA"),
            Test("Cameras", "Cameras", "Autofocus") to listOf("android.permission.CAMERA"),
            Test("Audio", "Microphones", "PhoneMic") to listOf("android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS"),
            Test("Audio", "Microphones", "VideoMic") to listOf("android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS"),
            Test("Audio", "Speakers", "LoudSpeaker") to listOf("android.permission.MODIFY_AUDIO_SETTINGS"),
            Test("Audio", "Speakers", "Speaker") to listOf("android.permission.MODIFY_AUDIO_SETTINGS"),
            Test("Audio", "AutomatedAudio", "AudioTest") to listOf("android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS"),
            Test("Audio", "Vibro", "Vibro") to listOf("android.permission.VIBRATE")
        )

        /**
         * BODY_SENSORS is requested only from KITKAT_WATCH upward; on older devices the HRM test
         * maps to an empty list and adds nothing.
         */
        private fun HRMPermissions(): List<String> {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) listOf(Manifest.permission.BODY_SENSORS) else listOf()
        }

        // From API 31 the adapter calls need BLUETOOTH_CONNECT, a runtime permission.
        private fun bluetoothPermissions(): List<String> {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                listOf("android.permission.BLUETOOTH_ADMIN", Manifest.permission.BLUETOOTH_CONNECT)
            } else listOf("android.permission.BLUETOOTH_ADMIN")
        }

        private fun fingerprintPermissions(): List<String> {
            // Below M the empty list means the fingerprint test contributes no permission at all.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                listOf("android.permission.USE_FINGERPRINT")
            } else listOf()
        }

        @JvmStatic
        fun collect(configuration: Configuration): List<String> {
            // An empty configuration returns the shared list from PermissionUtils as it is, so the
            // IMEI list is not appended on this path.
            if (configuration.isEmpty())
                return PermissionUtils.sTestsPermissions
            // A set keeps a permission once when several tests need it, e.g. GPS and WiFi both add
            // ACCESS_FINE_LOCATION, and it keeps first-insertion order.
            val permissions = mutableSetOf<String>()
            configuration.getPages().forEach { page ->
                page.groups.forEach { group ->
                    group.tests.forEach { test ->
                        permissions.addAll(PermissionMapping.getMapping(page.name, group.name, test.name))
                    }
                }
            }
            // Added for every non-empty configuration, even one whose tests all map to nothing.
            permissions.addAll(PermissionUtils.sIMEIPermissions)
            return permissions.toList()
        }

        /**
         * Names must match exactly, case included; ("Sensors", "Location", "gps") finds no key and
         * returns an empty list.
         */
        @JvmStatic
        fun getMapping(page: String, group: String, test: String): List<String> = permissions[Test(page, group,
            test)]
                ?: listOf()

    }

}
