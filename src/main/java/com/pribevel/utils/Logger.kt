package com.pribevel.utils

import android.util.Log

/**
 * Writes to logcat under the tag "PribevelLog". Plain messages go at DEBUG level, forced ones at
 * INFO.
 */
object Logger {
    const val TAG = "PribevelLog"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    fun log(msg: String, force: Boolean) {
        if (force) Log.i(TAG, msg) else Log.d(TAG, msg)
    }

    fun logError(e: Throwable, msg: String) {
        Log.e(TAG, msg, e)
    }
}
