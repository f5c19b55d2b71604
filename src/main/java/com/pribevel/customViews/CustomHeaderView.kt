/*
 * Draws a screen header with a title, subtitle, back button and coin counter, all filled from a
 * HeaderItem by bind. Taps on back, and on coins where allowed, go to a HeaderCallback set via
 * setCallback; until one is set they do nothing. Coin values can be set directly with setCoins or
 * animated with animateCoins.
 */
package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.pribevel.databinding.HeaderLayoutBinding
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.enums.ECountAnimAction
import com.pribevel.findthedifference.R
import com.pribevel.utils.extensions.animateCount
import com.pribevel.utils.extensions.animateCountText
import com.pribevel.utils.extensions.clickWithDebounce

class CustomHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private val binding = HeaderLayoutBinding.inflate(LayoutInflater.from(context))
    private var callback: HeaderCallback? = null

    interface HeaderCallback {
        fun onBackClicked()
        fun onCoinsClicked()
    }

    init {
        addView(binding.root)
    }

    /**
     * Each call resets text, colors, visibility and the coins listener from the HeaderItem, so a
     * later bind replaces an earlier one; a backImage other than the two handled values keeps the
     * previous icon.
     */
    fun bind(headerItem: HeaderItem, coins: Int) {
        with(headerItem){
            binding.tvTitle.text = title
            // A title-only header is centered; otherwise the title aligns to the start.
            if (shouldShowOnlyTitle)
                binding.tvTitle.gravity =
                    Gravity.CENTER
            else
                binding.tvTitle.gravity =
                    Gravity.START
            binding.tvSubtitle.text = subTitle
            binding.tvTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                24f
            )
            binding.tvTitle.setTextColor(componentsColor)
            binding.tvSubtitle.setTextColor(componentsColor)
            // An empty string collapses its view to GONE, so no blank line is left.
            binding.tvTitle.visibility = if (title.isEmpty()) View.GONE
            else View.VISIBLE
            binding.tvSubtitle.visibility = if (subTitle.isEmpty()) View.GONE
            else View.VISIBLE
            binding.tvTitle.invalidate()
            binding.tvSubtitle.invalidate()
            binding.ivBack.visibility = if (shouldShowBack) View.VISIBLE
            else View.GONE
            // Any other backImage keeps whatever icon the view already shows.
            when (backImage) {
                HeaderItem.BackImage.BACK_ARROW -> binding.ivBack.setImageResource(R.drawable.ic_back)
                HeaderItem.BackImage.X -> binding.ivBack.setImageResource(R.drawable.ic_close)
                else -> {}
            }
            if (shouldShowCoins) {
                binding.tvCoins.visibility = View.VISIBLE
                binding.tvCoins.text = coins.toString()
                // The listener is cleared when coins are not clickable, so a listener from an
                // earlier bind does not linger.
                if (isCoinsClickable)
                    binding.tvCoins.setOnClickListener {
                        callback?.onCoinsClicked()
                    }
                else
                    binding.tvCoins.setOnClickListener(null)
            } else {
                binding.tvCoins.visibility = View.GONE
            }
            binding.ivBack.clickWithDebounce {
                callback?.onBackClicked()
            }
        }
    }

    /**
     * Clears running animations on both views before starting new ones; the counter animates over
     * 2000 ms.
     */
    fun animateCoins(coins: Int, countAnimAction: ECountAnimAction) {
        binding.tvCoinsAnim.clearAnimation()
        binding.tvCoins.clearAnimation()
        binding.tvCoinsAnim.animateCountText(coins, countAnimAction)
        binding.tvCoins.animateCount(coins, countAnimAction, 2000L, false)
    }

    /**
     * Sets the value at once, with no animation.
     */
    fun setCoins(coins: Int) {
        binding.tvCoins.text = coins.toString()
    }

    fun setCallback(callback: HeaderCallback) {
        this.callback = callback
    }
}
