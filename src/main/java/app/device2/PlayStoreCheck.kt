/*
 * Reports whether the installer package is the Play Store. It uses getInstallSourceInfo on Android
 * R and later and the deprecated call before that; a null installer yields false.
 */
package app.device2

import android.content.Context
import android.os.Build

object PlayStoreCheck {
    fun isInstalledFromPlayStore(context: Context): Boolean {
        val pm = context.packageManager
        val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pm.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            pm.getInstallerPackageName(context.packageName)
        }
        return "com.android.vending" == installer
    }
}
