package compat

import android.os.Build
import platform.SuppressionStrategy

open class AndroidSuppressionStrategy : SuppressionStrategy() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // addSuppressed exists from KITKAT on. Older versions fall back to the superclass.
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else super.addSuppressed(cause, exception)
    }

    // An unknown SDK version counts as new enough.
    private fun isSdkAtLeast(version: Int): Boolean {
        return SdkVersionHolder.sdkInt?.let { it >= version } ?: true
    }

    private object SdkVersionHolder {
        // Read by reflection; non-positive values are treated as unknown.
        @JvmField
        val sdkInt: Int? = (try {
            // When read by reflection, a missing class or field gives null, which counts as new
            // enough, instead of failing.
            val fieldValue = Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null)
            fieldValue as? Int
        } catch (e: Throwable) {
            null
        })?.takeIf { it > 0 }
    }
}
