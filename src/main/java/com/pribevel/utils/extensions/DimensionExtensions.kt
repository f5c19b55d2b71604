package com.pribevel.utils.extensions

import android.content.res.Resources

/**
 * Pixels for value dp on this device's screen.
 */
fun dp(value: Int): Float = value * Resources.getSystem().displayMetrics.density

/**
 * Pixels for this many dp.
 */
fun Int.toDp(): Float = dp(this)
