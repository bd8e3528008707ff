/*
 * Answers whether the device holds any account whose type is in a fixed set. It returns false when
 * GET_ACCOUNTS is not granted, the account service is missing, or the lookup throws. Every account
 * type found is logged before any match is checked.
 */
package device

import android.Manifest
import android.accounts.AccountManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import logging.AppLog

// Checks whether an account of a well-known provider type is registered on the device.

object FrpAccountDetector {
    private val TRUSTED_ACCOUNT_TYPES = setOf(
        "com.google",           // Google
        "com.osp.app.signin",   // Samsung
        "com.huawei.hwid",      // Huawei
        "com.xiaomi",           // Xiaomi
    )

    @JvmStatic
    fun hasTrustedAccount(ctx: Context): Boolean {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            return false
        }

        val accountManager = ctx.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager? ?: return false

        try {
            // From O onward, passing null to getAccountsByType asks for accounts of every type;
            // older releases read the accounts property instead.
            val accounts = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                accountManager.getAccountsByType(null)
            } else {
                accountManager.accounts
            }

            for (account in accounts) {
                AppLog.info("FRP", "Found account of type ${account.type}")
            }

            // The first account whose type is in the set returns true, so account order does not
            // change the result.
            for (account in accounts) {
                if (account.type in TRUSTED_ACCOUNT_TYPES) {
                    return true
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
