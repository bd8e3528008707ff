package app.device2

/**
 * Every field has a default, so a Device can be built with no arguments; the SIM flags default to
 * false.
 */
data class Device(
    @t2.SerializedName("uuid") private val uuid: String? = null,
    @t2.SerializedName("deviceId") private val deviceId: String? = null,
    @t2.SerializedName("serial") private val serial: String? = null,
    @t2.SerializedName("manufacturer") private val manufacturer: String? = null,
    @t2.SerializedName("model") private val model: String? = null,
    @t2.SerializedName("osVersion") private val osVersion: String? = null,
    @t2.SerializedName("osInfoExt") private val osInfoExt: String? = null,
    @t2.SerializedName("cpu") private val cpu: String? = null,
    @t2.SerializedName("firmware") private val firmware: String? = null,
    @t2.SerializedName("IMEI") private val imei: String? = null,
    @t2.SerializedName("IMEI1") private val imei1: String? = null,
    @t2.SerializedName("IMEI2") val imei2: String? = null,
    @t2.SerializedName("SIM1") private val sim1: Boolean = false,
    @t2.SerializedName("SIM2") private val sim2: Boolean = false,
    @t2.SerializedName("regionInfo") private val regionInfo: String? = null,
    @t2.SerializedName("FRP") private val FRP: String? = null,
    @t2.SerializedName("ROM") private val ROM: Long? = null,
    @t2.SerializedName("RAM") private val RAM: Long? = null,
    @t2.SerializedName("color") private val color: String? = null
){
    /**
     * imei1 is private, so no getter is generated for it. Making it public would clash with this
     * getImei1 on the JVM.
     */
    fun getImei1(): String? {
        return imei1
    }
}
