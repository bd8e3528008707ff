/*
 * Picks the app's private files directory, preferring the no-backup directory on API 21 and later
 * and falling back to filesDir.
 */
package app.storage

import android.content.Context
import android.os.Build
import java.io.File

object StorageUtil {
   @JvmStatic
   fun filesDirFor(context: Context): File = if (supportsNoBackupDir()) {
      // noBackup files are only in API 21+.
      context.noBackupFilesDir
   } else {
      context.filesDir
   }

   @JvmStatic
   fun supportsNoBackupDir(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
