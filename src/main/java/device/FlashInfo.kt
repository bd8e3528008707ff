/*
 * Reads the file system holding the data directory; a total of zero becomes null.
 */
package device

import android.os.Environment
import android.os.StatFs

object FlashInfo {
    /**
     * The size of the data partition, or null when it reads as zero.
     */
    @JvmStatic
    fun getFlashBytes(): Long? {
        return StatFs(Environment.getDataDirectory().path).totalBytes.takeIf { it > 0 }
    }
}
