package com.pribevel.utils.extensions

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import com.pribevel.enums.ECountAnimAction

/**
 * Counts the number shown in this TextView up (INCREASE) or down (DECREASE, not below 0) by
 * value over durationMs. With fromZero the count starts at 0 instead of the number shown; a text
 * that is not a number counts as 0.
 */
fun TextView.animateCount(value: Int, action: ECountAnimAction, durationMs: Long, fromZero: Boolean) {
    val startValue = if (fromZero) 0 else text.toString().trim().toIntOrNull() ?: 0
    val endValue = when (action) {
        ECountAnimAction.INCREASE -> startValue + value
        ECountAnimAction.DECREASE -> (startValue - value).coerceAtLeast(0)
    }
    val textView = this
    ValueAnimator.ofInt(startValue, endValue).apply {
        duration = durationMs
        addUpdateListener { animator -> textView.text = (animator.animatedValue as Int).toString() }
        start()
    }
}

/**
 * Shows "+value" or "-value" for a second, then fades it out and makes the view invisible.
 */
fun TextView.animateCountText(value: Int, action: ECountAnimAction) {
    text = when (action) {
        ECountAnimAction.INCREASE -> "+$value"
        ECountAnimAction.DECREASE -> "-$value"
    }
    animate().cancel()
    alpha = 1f
    visibility = View.VISIBLE
    animate().alpha(0f).setStartDelay(1000L).setDuration(500L).withEndAction {
        visibility = View.INVISIBLE
    }.start()
}
