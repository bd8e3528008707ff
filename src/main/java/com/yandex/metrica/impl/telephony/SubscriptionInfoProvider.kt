/*
 * Reads the device's active SIM subscriptions from the subscription system service and converts
 * each one to a SimSubscriptionData with country and network codes, a roaming flag and the carrier
 * name. The companion holds one shared instance and a static method that hands the service lookup
 * to SystemServiceHelper. A null lookup result becomes an empty list.
 */
package com.yandex.metrica.impl.telephony

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import com.yandex.metrica.DoNotInline

@TargetApi(23)
@DoNotInline
class SubscriptionInfoProvider private constructor() {

    companion object {
        @JvmField
        val instance = SubscriptionInfoProvider()

        @JvmStatic
        fun getActiveSubscriptions(context: Context?): List<SimSubscriptionData> {
            val subscriptions =
                SystemServiceHelper.getSystemServiceOrNull(
                    { manager: SubscriptionManager -> manager.activeSubscriptionInfoList },
                    context,
                    Context.TELEPHONY_SUBSCRIPTION_SERVICE,
                    "getting active subcription info list",
                    "SubscriptionManager"
                ) as List<SubscriptionInfo>?

            return subscriptions?.let {
                it.map { subscriptionInfo ->
                    SimSubscriptionData(
                        mccCompatibility = if (SystemServiceHelper.isApiAtLeast(Build.VERSION_CODES.Q)) {
                            SubscriptionInfoCompat.getMcc(subscriptionInfo)
                        } else {
                            @Suppress("deprecation")
                            subscriptionInfo.mcc
                        },
                        mncCompatibility = if (SystemServiceHelper.isApiAtLeast(Build.VERSION_CODES.Q)) {
                            SubscriptionInfoCompat.getMnc(subscriptionInfo)
                        } else {
                            @Suppress("deprecation")
                            subscriptionInfo.mnc
                        },
                        dataRoaming = subscriptionInfo.dataRoaming == SubscriptionManager.DATA_ROAMING_ENABLE,
                        carrierName = subscriptionInfo.carrierName?.toString()
                    )
                }
            } ?: emptyList()
        }
    }
}
