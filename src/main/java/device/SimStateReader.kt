/*
 * Reports one Boolean per SIM slot telling whether a card is present, with an empty list when
 * there is no telephony service. On O and later it asks TelephonyManager about each slot index up
 * to a modem count chosen by SDK level. Before O it asks DualSimHelper about two slots on dual-SIM
 * devices and otherwise reads the single default SIM state.
 */
package device

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.simtest.DualSimHelper

object SimStateReader {
    @JvmStatic
    fun getSimStates(context: Context): List<Boolean> {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            ?: return emptyList()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val simStates = mutableListOf<Boolean>()
            val modemCount = getModemCount(context, telephonyManager)
            // Slot indices run from 0 up to the count minus one, so a count of 2 yields states for
            // slots 0 and 1, in that order.
            for (i in 0 until modemCount) {
                simStates.add(isSimActive(telephonyManager.getSimState(i)))
            }
            return simStates
        } else {
            val duos = DualSimHelper.getInstance(context)
            if (duos.isDualSim) {
                return listOf(
                    duos.isSimReady1,
                    duos.isSimReady2,
                )
            } else {
                return listOf(
                    isSimActive(telephonyManager.simState)
                )
            }
        }
    }

    private fun getModemCount(context: Context, telMgr: TelephonyManager): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // activeModemCount counts only modems currently in use, so a dual-SIM phone set to
            // single-SIM mode yields 1.
            telMgr.activeModemCount
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            telMgr.phoneCount
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val subMgr = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            subMgr.activeSubscriptionInfoCountMax
        } else {
            1
        }
    }

    /**
     * Locked cards needing a PIN, a PUK or a network unlock still count as present; absent,
     * unknown and every other state give false.
     */
    private fun isSimActive(simState: Int): Boolean {
        return when (simState) {
            TelephonyManager.SIM_STATE_ABSENT,
            TelephonyManager.SIM_STATE_UNKNOWN
            -> false

            TelephonyManager.SIM_STATE_READY,
            TelephonyManager.SIM_STATE_PIN_REQUIRED,
            TelephonyManager.SIM_STATE_PUK_REQUIRED,
            TelephonyManager.SIM_STATE_NETWORK_LOCKED
            -> true

            else -> false
        }
    }
}
