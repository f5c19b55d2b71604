/*
 * Builds a keyboard of letter keys in one or two rows. bind throws away the old keys and makes one
 * key per letter, and each key's click reports that letter's index. setKeyShown hides or shows a
 * key by the same index, leaving its space in place so the other keys don't move.
 */
package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pribevel.findthedifference.R
import com.pribevel.utils.extensions.click

/**
 * The word screen's keyboard: two rows of letter keys; a key placed in a block is hidden.
 */
class LetterKeyboardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val keys = mutableListOf<TextView>()

    /** The keys in the order of the letters given to [bind]. */
    val keyViews: List<TextView> get() = keys

    init {
        orientation = VERTICAL
    }

    fun bind(letters: List<Char>, onKeyClick: (index: Int) -> Unit) {
        // Old keys and their click handlers go away; empty letters leave the keyboard blank.
        removeAllViews()
        keys.clear()
        if (letters.isEmpty()) return
        val keyHeight = resources.getDimensionPixelSize(R.dimen.word_key_height)
        val keyMargin = resources.getDimensionPixelSize(R.dimen.word_key_margin)
        // Rounds up so the first row is never shorter, and chunked makes at most two rows: 7
        // letters give perRow 4, so rows of 4 and 3. 1 letter gives one row.
        val perRow = (letters.size + 1) / 2
        letters.chunked(perRow).forEachIndexed { row, rowLetters ->
            val rowLayout = LinearLayout(context)
            rowLetters.forEachIndexed { i, letter ->
                val index = row * perRow + i
                val key = TextView(context).apply {
                    text = letter.toString()
                    gravity = Gravity.CENTER
                    textSize = 20f
                    setTextColor(ContextCompat.getColor(context, R.color.word_key_text_color))
                    setBackgroundResource(R.drawable.background_keyboard_key)
                    click { onKeyClick(index) }
                }
                // Zero width with weight 1 shares the row evenly, so keys in a shorter second row
                // come out wider.
                rowLayout.addView(key, LayoutParams(0, keyHeight, 1f).apply { setMargins(keyMargin, keyMargin, keyMargin, keyMargin) })
                keys.add(key)
            }
            addView(rowLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setKeyShown(index: Int, shown: Boolean) {
        // An index with no key is ignored.
        keys.getOrNull(index)?.visibility = if (shown) VISIBLE else INVISIBLE
    }
}
