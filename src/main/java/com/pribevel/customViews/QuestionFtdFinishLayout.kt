/*
 * Inflates its bound layout at construction and adds the root as its only child, so the content
 * shows with no further calls.
 */
package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.pribevel.databinding.QuestionFtdFinishBinding

class QuestionFtdFinishLayout@JvmOverloads constructor(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {

    private val binding = QuestionFtdFinishBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }
}
