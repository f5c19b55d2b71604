/*
 * Shows one block of a solution row as a single inflated text view, and tracks which answer
 * character belongs there and which character was last tried in it. bind() sets the block's type,
 * solution character, last-try character, size and row flag, and decides what text and colours to
 * show. The other methods read that shared state: they check whether the block is solved, filled
 * or wrong, test whether a touch falls inside it, reveal a hint or reset its background. Call
 * bind() before these checks, because solutionChar stays null and type stays TYPE_LETTER until it
 * runs.
 */
package com.pribevel.customViews.blocksKeyboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pribevel.databinding.SolutionViewBinding
import com.pribevel.enums.EKeyboardSpecialChar
import com.pribevel.findthedifference.R

class SolutionView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    enum class SolutionType {
        TYPE_SEPARATOR, TYPE_SPECIAL_CHAR, TYPE_LETTER, TYPE_HINT
    }

    /**
     * The letter is not stored in a field. It is read from and written to the text view, so
     * setting it changes the display at once.
     */
    var letter: String
        get() = binding.tvSolution.text.toString()
        set(value) {
            binding.tvSolution.text = value
        }
    /**
     * Stays -1 until bind() assigns the block's index.
     */
    var letterPosition = -1
        private set
    var lastTryChar: Char? = null
        private set

    /**
     * Inflated with no parent. It must be declared above the init block, because Kotlin runs
     * initializers in order and init adds binding.root.
     */
    private val binding = SolutionViewBinding.inflate(LayoutInflater.from(context))
    private var enableForTouch = true

    init {
        addView(binding.root)
    }

    val position: Int
        get() = letterPosition
    var positionOfKeyboard: Int = -1
        private set
    private var type: SolutionType = SolutionType.TYPE_LETTER

    val textView: TextView
        get() = binding.tvSolution

    /**
     * For a letter block this gives the typed letter, or "#" when the block is empty. For other
     * types it gives lastTryChar, for example "@" after showHint(), or "null" if lastTryChar was
     * never set.
     */
    val charForLastTry: String
        get() = if (isLetterType()) {
            if (isLetterFilled()) {
                letter
            } else {
                "#"
            }
        } else {
            lastTryChar.toString()
        }

    var solutionChar: Char? = null
        private set

    private var isFirstRow = false

    private fun isNotLetterType() = !isLetterType()

    /**
     * Compares as strings. For example, solution 'A' with letter "A" is correct, and "a" is not.
     */
    private fun isCorrectLetter() = isLetterFilled() && solutionChar.toString() == letter

    private fun hasLetter(): Boolean = letter.isNotEmpty()

    /**
     * The block itself gets a right-hand gap only. The inner text view gets the same margin on all
     * four sides, inside the given size.
     */
    private fun applyLayoutParams(
        solutionWidth: Int,
        solutionHeight: Int
    ) {
        val marginHorizontal = resources.getDimensionPixelSize(R.dimen.solution_view_margin_horizontal)
        val marginVertical = resources.getDimensionPixelSize(R.dimen.solution_view_margin)
        val solutionViewLayoutParams = LayoutParams(solutionWidth, solutionHeight)
        val tvSolutionLayoutParams = LayoutParams(solutionWidth, solutionHeight)
        solutionViewLayoutParams.setMargins(0, 0, marginHorizontal, 0)
        layoutParams = solutionViewLayoutParams
        tvSolutionLayoutParams.setMargins(marginVertical, marginVertical, marginVertical, marginVertical)
        binding.tvSolution.layoutParams = tvSolutionLayoutParams
    }

    fun isHintType(): Boolean {
        return type == SolutionType.TYPE_HINT
    }

    fun isLetterType(): Boolean {
        return type == SolutionType.TYPE_LETTER
    }

    fun isLetterFilled() = isLetterType() && hasLetter()

    /**
     * A letter block is solved when it holds the solution letter; every other block type counts as solved
     */
    fun isSolved() = when (type) {
        SolutionType.TYPE_LETTER -> isCorrectLetter()
        SolutionType.TYPE_SPECIAL_CHAR,
        SolutionType.TYPE_HINT,
        SolutionType.TYPE_SEPARATOR -> true
    }

    /**
     * Check if letter is different than solution
     * return true if is in letter state and does not hold the solution letter
     */
    fun isWrongLetter() = isLetterType() && !isCorrectLetter()

    /**
     * letter can be touched only if touch is enabled and it is a letter type
     */
    fun canTouch() = enableForTouch && isLetterType()

    fun setEnableForTouch(isEnabled: Boolean) {
        enableForTouch = isEnabled
    }

    /**
     * Coordinates at or below zero are rejected. The rest are compared with this view's edges in
     * its parent.
     */
    fun isTouchInside(x: Float, y: Float): Boolean {
        if (x <= 0 || y <= 0) return false
        var bottom = bottom
        var top = top
        // Example: top 0, bottom 100, height 100 and a letter margin of 8 give a checked range of
        // 216 to 316 when the block is not in the first row.
        if (!isFirstRow) {
            val topLetterMargin: Int =
                resources.getDimensionPixelOffset(R.dimen.solution_view_left_right_letters_margin) * 2
            bottom += height + topLetterMargin
            top += height + topLetterMargin
        }
        // Blocks outside the first row are checked one block height plus the row margins lower.
        return x <= right && left <= x && y <= bottom && top <= y
    }

    fun showHint() {
        // The '@' marker is set even when no solution char is known. The type and text change only
        // when solutionChar is non-null.
        lastTryChar = '@'
        if (solutionChar != null) {
            type = SolutionType.TYPE_HINT
            binding.tvSolution.apply {
                text = solutionChar.toString()
                setTextColor(ContextCompat.getColor(context, R.color.board_solution_letter_text_color))
                setBackgroundResource(R.drawable.background_letter_solution_reveal)
            }
        }
    }

    /**
     * Restores the normal background for the current type, for example after
     * setPressedBackground().
     */
    fun updateBackground() {
        when (type) {
            SolutionType.TYPE_SEPARATOR,
            SolutionType.TYPE_SPECIAL_CHAR -> binding.tvSolution.setBackgroundResource(R.drawable.background_letter_solution_special_char)
            SolutionType.TYPE_LETTER -> binding.tvSolution.setBackgroundResource(R.drawable.background_letter_solution)
            SolutionType.TYPE_HINT -> binding.tvSolution.setBackgroundResource(R.drawable.background_letter_solution_reveal)
        }
    }

    fun setPressedBackground() {
        binding.tvSolution.setBackgroundResource(R.drawable.background_letter_solution_pressed)
    }

    /**
     * restore the letter text view to solution
     */
    fun restoreSolution() {
        // Does nothing when solutionChar is null, and leaves the type unchanged.
        solutionChar?.let {
            letter = it.toString()
        }
    }

    override fun generateDefaultLayoutParams() = LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT
    )

    fun setLastTryChar(tappedChar: String) {
        // Only the first character is kept. An empty string throws an index exception.
        this.lastTryChar = tappedChar.toCharArray()[0]
    }

    fun setLetterPositionInKeyboardView(selectedKeyboardPosition: Int) {
        positionOfKeyboard = selectedKeyboardPosition
    }

    override fun toString(): String {
        return "SolutionView(letterPosition=$letterPosition, positionOfKeyboard=$positionOfKeyboard, type=$type, lastTryChar=$lastTryChar, solutionChar=$solutionChar, isFirstRow=$isFirstRow)"
    }

    fun clearLetter() {
        binding.tvSolution.setText("")
        // '#' is the same empty-try marker that bind() treats as "nothing typed".
        lastTryChar = '#'
    }

    /**
     * True for every non-letter block, and for a letter block only when it holds text.
     */
    fun hasValue(): Boolean {
        return isNotLetterType() || hasLetter()
    }

    fun bind(
        blockType: Int,
        solutionChar: Char,
        tryChar: Char,
        solutionLetterWidth: Int,
        solutionLetterHeight: Int,
        letterPosition: Int,
        isFirstRow: Boolean
    ) {
        // The type and text are reset first because this view may be rebound. Later branches can
        // only narrow the type to TYPE_SPECIAL_CHAR or TYPE_HINT.
        type = SolutionType.TYPE_LETTER
        // Clears leftover text before any branch below sets new text.
        letter = ""
        this.letterPosition = letterPosition
        lastTryChar = tryChar
        this.solutionChar = solutionChar
        this.isFirstRow = isFirstRow
        // The apostrophe is never played as a letter. This branch only changes the type; any text
        // comes from the branches below.
        if (solutionChar == EKeyboardSpecialChar.APOSTROPHE.char) {
            type = SolutionType.TYPE_SPECIAL_CHAR
        }
        applyLayoutParams(solutionLetterWidth, solutionLetterHeight)
        // Resets any hint or special background left from an earlier bind before the branches pick
        // one.
        binding.tvSolution.setBackgroundResource(R.drawable.background_letter_solution)
        // The branch order decides the display. Block type 2 shows the solution in letter colour,
        // then word separators, then a hint marker '@', then any other tried char. A '#' or
        // separator try leaves the block empty.
        if (blockType == 2 && !EKeyboardSpecialChar.isCharWordsSeparator(tryChar)) {
            binding.tvSolution.apply {
                setTextColor(ContextCompat.getColor(context, R.color.board_solution_letter_text_color))
                text = solutionChar.toString()
            }
        } else if (EKeyboardSpecialChar.isCharWordsSeparator(solutionChar)) {
            type = SolutionType.TYPE_SPECIAL_CHAR
            binding.tvSolution.apply {
                text = solutionChar.toString()
                setTextColor(ContextCompat.getColor(context, R.color.board_solution_separator_letter_text_color))
                setBackgroundResource(R.drawable.background_letter_solution_special_char)
            }
        } else if (tryChar == '@') {
            showHint()
        } else if (tryChar != '#' && !EKeyboardSpecialChar.isCharWordsSeparator(tryChar)) {
            binding.tvSolution.apply {
                setTextColor(ContextCompat.getColor(context, R.color.board_solution_letter_text_color))
                text = tryChar.toString()
            }
        }
    }

    /**
     * Same as a letter block without text, the opposite of isLetterFilled() for letter blocks.
     */
    fun isEmptyLetter() = isLetterType() && letter.isEmpty()
}
