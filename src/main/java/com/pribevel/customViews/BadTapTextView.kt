package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.pribevel.findthedifference.R
import com.pribevel.utils.extensions.animateAlpha

/**
 * The line that tells a tap missed the picture's tap points; it fades out by itself.
 */
class BadTapTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun animateBadTap(tapNum: Int) {
        text = context.getString(R.string.mc_bad_tap, tapNum)
        visibility = View.VISIBLE
        animateAlpha(1f, 0f, FADE_DELAY_MS, FADE_DURATION_MS)
    }

    private companion object {
        const val FADE_DELAY_MS = 700
        const val FADE_DURATION_MS = 300
    }
}
