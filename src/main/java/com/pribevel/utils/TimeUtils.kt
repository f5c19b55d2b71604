/*
 * Converts whole minutes to milliseconds, e.g. 2 gives 120000.
 */
package com.pribevel.utils

import java.util.concurrent.TimeUnit

object TimeUtils {
    fun toMillis(minutes: Int): Long = TimeUnit.MINUTES.toMillis(minutes.toLong())
}
