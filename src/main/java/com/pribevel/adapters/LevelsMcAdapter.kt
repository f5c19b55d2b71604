package com.pribevel.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pribevel.databinding.ItemLevelMcLockBinding
import com.pribevel.databinding.ItemLevelMcOpenBinding
import com.pribevel.databinding.ItemSpacerBinding
import com.pribevel.db.models.LevelModel
import com.pribevel.findthedifference.R
import com.pribevel.sealedClasses.ListItem

/**
 * Level rows of a multiple-choice topic: open levels with their score, locked levels with the
 * points still needed, and the closing spacer.
 */
class LevelsMcAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onOpenLevelClicked(level: LevelModel)
        fun onLockedLevelClicked(level: LevelModel)
    }

    private val items = mutableListOf<ListItem>()

    fun updateData(newData: List<ListItem>) {
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ListItem.OpenLevelItem -> R.layout.item_level_mc_open
        is ListItem.LockedLevelItem -> R.layout.item_level_mc_lock
        else -> R.layout.item_spacer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.item_level_mc_open -> OpenViewHolder(ItemLevelMcOpenBinding.inflate(inflater, parent, false))
            R.layout.item_level_mc_lock -> LockViewHolder(ItemLevelMcLockBinding.inflate(inflater, parent, false))
            else -> SpacerViewHolder(ItemSpacerBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is OpenViewHolder -> holder.bind(item as ListItem.OpenLevelItem)
            is LockViewHolder -> holder.bind(item as ListItem.LockedLevelItem)
        }
    }

    inner class OpenViewHolder(private val binding: ItemLevelMcOpenBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: ListItem.OpenLevelItem) {
            val context = itemView.context
            val level = row.levelMcOpenItem.level
            binding.tvLevel.text = context.getString(R.string.levels_level_title, row.levelMcOpenItem.levelNum)
            binding.tvScore.text = context.getString(R.string.levels_mc_score, level.scoreAsPercent)
            itemView.setOnClickListener { listener.onOpenLevelClicked(level) }
        }
    }

    inner class LockViewHolder(private val binding: ItemLevelMcLockBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: ListItem.LockedLevelItem) {
            val context = itemView.context
            binding.tvLevel.text = context.getString(R.string.levels_level_title, row.levelMcLockItem.levelNum)
            binding.tvScoreLeft.text = context.getString(R.string.levels_mc_score_left, row.levelMcLockItem.score)
            itemView.setOnClickListener { listener.onLockedLevelClicked(row.levelMcLockItem.level) }
        }
    }

    class SpacerViewHolder(binding: ItemSpacerBinding) : RecyclerView.ViewHolder(binding.root)
}
