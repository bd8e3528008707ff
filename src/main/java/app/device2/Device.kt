/*
 * Holds device details that Gson maps from and to JSON keys named by @SerializedName, such as
 * "IMEI1" for imei1. Every parameter has a default, so Kotlin emits a no-argument constructor and
 * keys missing from the JSON keep null or false. Only imei2 and getImei1 are readable from
 * outside, while equals, hashCode and toString cover all nineteen fields.
 */
package app.device2

import com.google.gson.annotations.SerializedName

data class Device(
    @SerializedName("uuid") private val uuid: String? = null,
    @SerializedName("deviceId") private val deviceId: String? = null,
    @SerializedName("serial") private val serial: String? = null,
    @SerializedName("manufacturer") private val manufacturer: String? = null,
    @SerializedName("model") private val model: String? = null,
    @SerializedName("osVersion") private val osVersion: String? = null,
    @SerializedName("osInfoExt") private val osInfoExt: String? = null,
    @SerializedName("cpu") private val cpu: String? = null,
    @SerializedName("firmware") private val firmware: String? = null,
    @SerializedName("IMEI") private val imei: String? = null,
    @SerializedName("IMEI1") private val imei1: String? = null,
    @SerializedName("IMEI2") val imei2: String? = null,
    @SerializedName("SIM1") private val sim1: Boolean = false,
    @SerializedName("SIM2") private val sim2: Boolean = false,
    @SerializedName("regionInfo") private val regionInfo: String? = null,
    @SerializedName("FRP") private val FRP: String? = null,
    @SerializedName("ROM") private val ROM: Long? = null,
    @SerializedName("RAM") private val RAM: Long? = null,
    @SerializedName("color") private val color: String? = null
){
    /**
     * Exposes the private imei1 value, the one stored under "IMEI1"; imei and imei2 are separate
     * fields.
     */
    fun getImei1(): String? {
        return imei1
    }
}
