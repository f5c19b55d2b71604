/*
 * Shows a word question: the question image above SolutionView blocks, one per answer char, split
 * into a top and a bottom LinearLayout row. showBlocks rebuilds the blocks. setBlockLetter, the
 * play methods and showRightAnswer all act on the blocks from the latest showBlocks.
 * setOnBlockTapListener turns a single tap on the solution area into the tapped block's position.
 */
package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.pribevel.customClasses.SwipeTouchListener
import com.pribevel.customViews.blocksKeyboard.SolutionView
import com.pribevel.databinding.WordQuestionViewBinding
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.utils.extensions.animateAlpha
import com.pribevel.utils.extensions.animateFor
import com.pribevel.utils.extensions.shake

/**
 * The word question: its image (QuestionImageLayout) above the answer's letter blocks
 * (SolutionView), in one or two rows.
 */
class WordQuestionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Inflated without a parent; init adds the root with explicit params.
     */
    private val binding = WordQuestionViewBinding.inflate(LayoutInflater.from(context))

    /** The answer's blocks, one per answer char. */
    var blocks: List<SolutionView> = emptyList()
        private set

    val questionImageLayout: QuestionImageLayout get() = binding.questionImageLayout

    init {
        orientation = VERTICAL
        addView(binding.root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun showQuestion(question: QuestionModel, topicType: ETopicType, tapListener: TapView.Listener?) {
        binding.questionImageLayout.visibility = VISIBLE
        binding.questionImageLayout.showQuestion(
            question,
            QuestionImageLayout.ImagePlace.QUESTION,
            ContextCompat.getColor(context, R.color.header_components_color),
            topicType,
            tapListener
        )
    }

    /**
     * Shows a block per char of [answer] with what [tries] holds there; [status] 2 (solved) shows
     * the answer. A long answer is split after a word near its middle.
     */
    fun showBlocks(answer: String, tries: String, status: Int) {
        // Both rows are cleared before the new blocks replace the list.
        binding.solutionRowTop.removeAllViews()
        binding.solutionRowBottom.removeAllViews()
        val size = resources.getDimensionPixelSize(R.dimen.word_solution_block_size)
        val firstRowLength = firstRowLength(answer)
        // tries is read at every index of answer, so it must be at least as long as answer.
        blocks = answer.indices.map { i ->
            val isFirstRow = i < firstRowLength
            SolutionView(context).also { block ->
                (if (isFirstRow) binding.solutionRowTop else binding.solutionRowBottom).addView(block)
                block.bind(status, answer[i], tries[i], size, size, i, isFirstRow)
                // SolutionView sets ConstraintLayout params; the rows are LinearLayouts.
                block.layoutParams = LayoutParams(block.layoutParams as ViewGroup.MarginLayoutParams)
            }
        }
        // The bottom row only takes space when the answer was split.
        binding.solutionRowBottom.visibility = if (firstRowLength < answer.length) VISIBLE else GONE
    }

    /**
     * A position with no block is ignored; setLastTryChar keeps the block's last try equal to the
     * letter shown.
     */
    fun setBlockLetter(position: Int, letter: Char) {
        blocks.getOrNull(position)?.apply {
            this.letter = letter.toString()
            setLastTryChar(this.letter)
            textView.setTextColor(ContextCompat.getColor(context, R.color.board_solution_letter_text_color))
        }
    }

    /** A tap on the blocks reports the block's position. */
    fun setOnBlockTapListener(listener: (position: Int) -> Unit) {
        binding.solutionLayout.setOnTouchListener(object : SwipeTouchListener(context) {
            override fun onSingleTap(motionEvent: MotionEvent, currentView: View) {
                // A tap that hits no block reports nothing.
                blocks.firstOrNull { it.isTouchInside(motionEvent.x, motionEvent.y) }?.let { listener(it.position) }
            }
        })
    }

    fun animateCard() {
        binding.questionImageLayout.animateAlpha(0f, 1f, 0, CARD_ANIMATION_MS)
    }

    fun playCorrect() {
        // Runs first so the correct letters and colours show during the animation.
        showRightAnswer()
        binding.solutionLayout.animateFor(CARD_ANIMATION_MS.toLong())
    }

    /** Marks the placed letters wrong. */
    fun playWrong() {
        // Only blocks holding a letter turn the wrong colour; empty blocks stay as they are.
        blocks.filter { it.isLetterFilled() }.forEach {
            it.textView.setTextColor(ContextCompat.getColor(context, R.color.word_wrong_letter_text_color))
        }
        binding.solutionLayout.shake(CARD_ANIMATION_MS.toLong())
    }

    fun playHint() {
        blocks.filter { it.isHintType() }.forEach { it.animateFor(CARD_ANIMATION_MS.toLong()) }
    }

    fun showRightAnswer() {
        // Blocks of any other type are left as they are.
        blocks.filter { it.isLetterType() || it.isHintType() }.forEach {
            it.restoreSolution()
            it.textView.setTextColor(ContextCompat.getColor(context, R.color.word_correct_letter_text_color))
        }
    }

    /**
     * Splits after the last space or hyphen at or before index 8. For "ice cream cone" the space
     * at 3 gives 4, so "ice " is on top and "cream cone" below. With no such char after index 0,
     * "basketball" splits at 8 into "basketba" and "ll".
     */
    private fun firstRowLength(answer: String): Int {
        if (answer.length <= MAX_ROW_LENGTH) return answer.length
        val separator = answer.lastIndexOfAny(charArrayOf(' ', '-'), MAX_ROW_LENGTH)
        return if (separator > 0) separator + 1 else MAX_ROW_LENGTH
    }

    companion object {
        private const val MAX_ROW_LENGTH = 8
        private const val CARD_ANIMATION_MS = 500
    }
}
