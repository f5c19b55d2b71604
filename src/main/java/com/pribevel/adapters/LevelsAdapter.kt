/*
 * Shows level rows built from ListItem values: open rows and locked rows each get their own card
 * layout, and any other item becomes a spacer. The layout id is also the view type, so
 * getItemViewType and onCreateViewHolder must map the same three ids. updateData swaps the whole
 * list, and each bind builds an info line from the item's kind. RowHolder then sets the title and
 * info and a click that reports the level to Listener as open or locked.
 */
package com.pribevel.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pribevel.databinding.ItemLevelLockBinding
import com.pribevel.databinding.ItemLevelOpenBinding
import com.pribevel.databinding.ItemSpacerBinding
import com.pribevel.db.models.LevelModel
import com.pribevel.findthedifference.R
import com.pribevel.sealedClasses.ListItem

/**
 * Rows of both level lists: open and locked levels (normal/FTD or MC) and the closing spacer.
 */
class LevelsAdapter(private val listener: Listener) : RecyclerView.Adapter<LevelsAdapter.RowHolder>() {

    interface Listener {
        fun onOpenLevelClicked(level: LevelModel)
        fun onLockedLevelClicked(level: LevelModel)
    }

    /**
     * Owned by the adapter: updateData copies the elements in, so later changes to the caller's
     * list are not seen until the next updateData.
     */
    private val items = mutableListOf<ListItem>()

    fun updateData(newData: List<ListItem>) {
        items.clear()
        items.addAll(newData)
        // Every row is rebound; there is no diffing, so even a one-row change redraws the full
        // list.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Two item kinds share each card layout: LevelOpenListItem and OpenLevelItem are open,
     * LevelLockListItem and LockedLevelItem are locked, and every other ListItem falls to the
     * spacer.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ListItem.LevelOpenListItem, is ListItem.OpenLevelItem -> R.layout.item_level_open
        is ListItem.LevelLockListItem, is ListItem.LockedLevelItem -> R.layout.item_level_lock
        else -> R.layout.item_spacer
    }

    /**
     * A spacer gets a holder whose text views are null; onBindViewHolder never calls bind for it,
     * so it gets no click listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.item_level_open -> ItemLevelOpenBinding.inflate(inflater, parent, false)
                .let { RowHolder(it.root, it.tvLevel, it.tvInfo) }
            R.layout.item_level_lock -> ItemLevelLockBinding.inflate(inflater, parent, false)
                .let { RowHolder(it.root, it.tvLevel, it.tvInfo) }
            else -> RowHolder(ItemSpacerBinding.inflate(inflater, parent, false).root, null, null)
        }
    }

    /**
     * The info line depends on the kind: answered of total questions for an open level, questions
     * left for a locked one, the score percent for an open MC level, and the score left for a
     * locked MC level.
     */
    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val context = holder.itemView.context
        when (val item = items[position]) {
            is ListItem.LevelOpenListItem -> holder.bind(item.item.level, true, context.getString(
                R.string.levels_progress, item.item.answeredQuestions, item.item.totalNumberOfQuestions))
            is ListItem.LevelLockListItem -> holder.bind(item.item.level, false,
                context.getString(R.string.levels_questions_left, item.item.questionsLeft))
            is ListItem.OpenLevelItem -> holder.bind(item.levelMcOpenItem.level, true,
                context.getString(R.string.levels_mc_score, item.levelMcOpenItem.level.scoreAsPercent))
            is ListItem.LockedLevelItem -> holder.bind(item.levelMcLockItem.level, false,
                context.getString(R.string.levels_mc_score_left, item.levelMcLockItem.score))
            else -> Unit
        }
    }

    /**
     * Inner so its click can reach the adapter's listener.
     */
    inner class RowHolder(view: View, private val tvLevel: TextView?, private val tvInfo: TextView?) :
        RecyclerView.ViewHolder(view) {

        fun bind(level: LevelModel, isOpen: Boolean, info: String) {
            tvLevel?.text = itemView.context.getString(R.string.levels_level_title, level.levelNum)
            tvInfo?.text = info
            // Set again on every bind, so a recycled holder reports the level it shows now; isOpen
            // picks which Listener method runs.
            itemView.setOnClickListener {
                if (isOpen) listener.onOpenLevelClicked(level) else listener.onLockedLevelClicked(level)
            }
        }
    }
}
