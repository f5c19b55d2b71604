package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The word screen's bar of the level's solved questions, in percent.
 */
class WordProgressView(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {

    init {
        max = 100
    }

    fun reset() {
        progress = 0
    }
}
