/*
 * Carries one remote log entry as time, tag and message strings.
 */
package com.obdadex.nsystest.robo_compatible.remote_logging.data.model

import androidx.annotation.Keep

@Keep
data class RemoteLogDto(
    val time: String,
    val tag: String,
    val message: String
)
