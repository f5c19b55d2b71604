package com.pribevel.utils.extensions

import android.animation.ObjectAnimator
import android.os.SystemClock
import android.view.View
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes

/**
 * Sets alpha to from, then fades to to after delay ms over duration ms.
 */
fun View.animateAlpha(from: Float, to: Float, delay: Int, duration: Int) {
    animate().cancel()
    alpha = from
    animate().alpha(to).setStartDelay(delay.toLong()).setDuration(duration.toLong()).start()
}

/**
 * Pulses the view (scale up 5% and back) over durationMs.
 */
fun View.animateFor(durationMs: Long) {
    animate().cancel()
    scaleX = 1f
    scaleY = 1f
    animate().scaleX(1.05f).scaleY(1.05f).setStartDelay(0L).setDuration(durationMs / 2).withEndAction {
        animate().scaleX(1f).scaleY(1f).setDuration(durationMs / 2).start()
    }.start()
}

fun View.animateView(@AnimRes anim: Int) {
    startAnimation(AnimationUtils.loadAnimation(context, anim))
}

fun View.click(action: () -> Unit) {
    setOnClickListener { action() }
}

/**
 * Like click, but a click within debounceMs of the last handled one is ignored.
 */
fun View.clickWithDebounce(debounceMs: Long = 600L, action: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long? = null

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            val last = lastClickTime
            if (last != null && now - last < debounceMs) return
            lastClickTime = now
            action()
        }
    })
}

/**
 * Shakes the view sideways for durationMs.
 */
fun View.shake(durationMs: Long) {
    ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
        .setDuration(durationMs)
        .start()
}
