/*
 * Asks the ActivityManager for total memory; a missing service or a total of zero gives null
 * instead of a number.
 */
package device

import android.app.ActivityManager
import android.content.Context

object MemoryInfo {
    /**
     * The device's total RAM, or null when the system does not tell it.
     */
    @JvmStatic
    fun getRamBytes(context: Context): Long? {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return null
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        return if (info.totalMem > 0) info.totalMem else null
    }
}
