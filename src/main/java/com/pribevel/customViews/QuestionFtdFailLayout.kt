/*
 * Inflates its bound layout at construction and adds the root as its only child, and keeps a
 * class-level list of five strings that callers can read without an instance.
 */
package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.pribevel.databinding.QuestionFtdFailBinding

class QuestionFtdFailLayout@JvmOverloads constructor(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {

    private val binding = QuestionFtdFailBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    companion object {
        val emojis = listOf("\uD83D\uDE14", "\uD83D\uDE41", "\uD83E\uDD2F", "\uD83E\uDD2C", "\uD83D\uDE22")
    }
}
