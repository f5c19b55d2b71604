package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.pribevel.findthedifference.R

/**
 * The count of tap points found on a tap question's image.
 */
class TapsLayout(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun showTaps(tapCount: Int) {
        visibility = VISIBLE
        text = resources.getString(R.string.word_taps, tapCount)
    }
}
