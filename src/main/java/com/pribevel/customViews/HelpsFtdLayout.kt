/*
 * Shows a help button, a video button, a fill-level heart and one fruit icon per ftd point of a
 * question. bind stores the question, fruit and callback, wires every click to that callback, then
 * draws the points and the heart level. renderPoints needs bind to have set question and fruit
 * first.
 */
package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pribevel.databinding.HelpsFtdLayoutBinding
import com.pribevel.db.models.QuestionModel
import com.pribevel.helpers.LivesStore
import com.pribevel.enums.EFtdFruit
import com.pribevel.findthedifference.R
import com.pribevel.utils.Logger
import com.pribevel.utils.config.ENV
import com.pribevel.utils.extensions.clickWithDebounce

class HelpsFtdLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private val binding = HelpsFtdLayoutBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    /**
     * Set by bind; renderPoints throws if it runs before bind.
     */
    lateinit var question: QuestionModel
    lateinit var fruit: EFtdFruit
    lateinit var viewCallback: HelpsFtdCallback

    interface HelpsFtdCallback {
        fun onButtonLongClick()
        fun onHeartClick()
        fun onButtonClick()
        fun onVideoClick()
    }

    fun bind(question: QuestionModel, fruit: EFtdFruit, progress: Int, viewCallback: HelpsFtdCallback) {
        this.question = question
        this.fruit = fruit
        this.viewCallback = viewCallback
        binding.btnHelp.setOnClickListener {
            viewCallback.onButtonClick()
        }
        // The long-click hook is wired only when ENV.IS_STAGE is true.
        if (ENV.IS_STAGE)
            binding.btnHelp.setOnLongClickListener {
                viewCallback.onButtonLongClick()
                true
            }
        binding.layoutVideo.clickWithDebounce {
            Logger.log("TEST --> layoutVideo-> clickWithDebounce")
            viewCallback.onVideoClick()
        }
        binding.viewHeart.clickWithDebounce {
            viewCallback.onHeartClick()
        }
        renderPoints()
        setProgress(progress)
    }

    /**
     * Rebuilds the icons from scratch; for example, 5 points with 2 solved gives 2 selected and 3
     * unselected icons. Clearing first keeps repeat calls from adding duplicates.
     */
    fun renderPoints(){
        binding.layoutPoints.removeAllViews()
        for (i in 1..question.ftdPoints.size) {
            val image = ImageView(context)
            image.setImageResource(
                if (i <= question.solvedFtdPointsCount) fruit.selectedRes
                else fruit.unselectedRes
            )
            val size = context.resources.getDimensionPixelSize(R.dimen.ftd_count_image_size)
            image.layoutParams = ConstraintLayout.LayoutParams(size, size)
            binding.layoutPoints.addView(image)
        }
    }

    /**
     * The division is done in floating point, so progress 3 of a maximum of 5 fills 0.6 of the
     * heart, and invalidate makes the new level draw.
     */
    fun setProgress(progress: Int) {
        binding.viewHeart.fillProgress = progress.toFloat() / LivesStore.getMaxProgress()
        binding.viewHeart.invalidate()
    }

}
