/*
 * Holds one local log message in a data class that shrinking tools keep.
 */
package com.obdadex.nsystest.robo_compatible.local_logging.data.model

import androidx.annotation.Keep

@Keep
data class RoboLogDto(
    val logMessage: String
)
