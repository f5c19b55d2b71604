/*
 * Shows the answers of one multiple-choice question, each with a mutable AnswerState. removeAnswer
 * and disableAnswers change the state on the answer items and notify the changed rows.
 * onBindViewHolder turns each state into visibility and alpha. A tap reports correctness only
 * while the answer is IDLE; stopping later taps is left to disableAnswers.
 */
package com.pribevel.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pribevel.dataClasses.McAnswerItem
import com.pribevel.databinding.ItemMcAnswerBinding
import com.pribevel.sealedClasses.ListItem

/**
 * The answers of a multiple-choice question and their states. A tap on an answer that is still
 * IDLE reports whether it was the correct one.
 */
class McAnswerState(
    answers: List<ListItem>,
    private val correctAnswerIndex: Int,
    private val onAnswerClicked: (isCorrect: Boolean) -> Unit
) : RecyclerView.Adapter<McAnswerState.AnswerViewHolder>() {

    enum class AnswerState { IDLE, REMOVED_BY_HINT, DISABLED }

    /**
     * Only McAnswerRow items are kept, so positions and correctAnswerIndex count answers only: for
     * [header, A, B], A is 0 and B is 1. The state is written on the same McAnswerItem objects the
     * caller passed in.
     */
    private val items: List<McAnswerItem> = answers.filterIsInstance<ListItem.McAnswerRow>().map { it.item }

    /** Hides the answer at index, as the remove-one-answer hint does. */
    fun removeAnswer(index: Int) {
        // Nothing here sets a removed answer back to IDLE; an index outside the answers throws.
        items[index].state = AnswerState.REMOVED_BY_HINT
        notifyItemChanged(index)
    }

    /** Answers still shown stop taking taps. */
    fun disableAnswers() {
        // Removed answers keep REMOVED_BY_HINT, so they stay hidden instead of being dimmed.
        items.forEachIndexed { index, item ->
            if (item.state == AnswerState.IDLE) {
                item.state = AnswerState.DISABLED
                notifyItemChanged(index)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder =
        AnswerViewHolder(ItemMcAnswerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        val item = items[position]
        val tvAnswer = holder.binding.tvAnswer
        tvAnswer.text = item.text
        // INVISIBLE keeps the row's space, so the other answers don't move when one is removed.
        tvAnswer.visibility = if (item.state == AnswerState.REMOVED_BY_HINT) View.INVISIBLE else View.VISIBLE
        tvAnswer.alpha = if (item.state == AnswerState.DISABLED) DISABLED_ALPHA else 1f
        tvAnswer.setOnClickListener {
            // The position is read when the tap happens, not at bind time, so it stays right after
            // rows change; it is NO_POSITION while the holder is being removed.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION && items[index].state == AnswerState.IDLE) {
                onAnswerClicked(index == correctAnswerIndex)
            }
        }
    }

    class AnswerViewHolder(val binding: ItemMcAnswerBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        const val DISABLED_ALPHA = 0.5f
    }
}
