@file:JvmName("b_2")

package app.injection.android

import android.content.Context

/**
 * Any lookup failure, including a failed cast, is rethrown as bb.a_2 with a setup hint; the
 * original exception is dropped.
 */
fun pb.a_2.a(): Context =
    try {
        // لازم حتماً از نوع Context ها باشه
        e(Context::class, null, null) as Context
    } catch (e: Exception) {
        throw bb.a_2("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
    }
