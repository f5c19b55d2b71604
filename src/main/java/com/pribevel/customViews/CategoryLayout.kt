/*
 * Wraps an inflated category layout in a FrameLayout and lets callers set the text of its category
 * label.
 */
package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.pribevel.databinding.CategoryLayoutBinding

class CategoryLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Inflated without a parent, then added in init as this view's only child.
     */
    private val binding = CategoryLayoutBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    fun setCategory(category: String) {
        binding.tvCategory.text = category
    }
}
