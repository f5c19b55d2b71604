package com.pribevel.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pribevel.databinding.ItemLevelLockBinding
import com.pribevel.databinding.ItemLevelOpenBinding
import com.pribevel.databinding.ItemSpacerBinding
import com.pribevel.db.models.LevelModel
import com.pribevel.findthedifference.R
import com.pribevel.sealedClasses.ListItem

/**
 * Level rows of a normal or find-the-difference topic: open levels with answered of total, locked
 * levels with the answers still needed, and the closing spacer.
 */
class LevelsAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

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
        is ListItem.LevelOpenListItem -> R.layout.item_level_open
        is ListItem.LevelLockListItem -> R.layout.item_level_lock
        else -> R.layout.item_spacer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.item_level_open -> OpenViewHolder(ItemLevelOpenBinding.inflate(inflater, parent, false))
            R.layout.item_level_lock -> LockViewHolder(ItemLevelLockBinding.inflate(inflater, parent, false))
            else -> SpacerViewHolder(ItemSpacerBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is OpenViewHolder -> holder.bind(item as ListItem.LevelOpenListItem)
            is LockViewHolder -> holder.bind(item as ListItem.LevelLockListItem)
        }
    }

    inner class OpenViewHolder(private val binding: ItemLevelOpenBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: ListItem.LevelOpenListItem) {
            val context = itemView.context
            binding.tvLevel.text = context.getString(R.string.levels_level_title, row.item.levelNum)
            binding.tvProgress.text = context.getString(
                R.string.levels_progress,
                row.item.answeredQuestions,
                row.item.totalNumberOfQuestions
            )
            itemView.setOnClickListener { listener.onOpenLevelClicked(row.item.level) }
        }
    }

    inner class LockViewHolder(private val binding: ItemLevelLockBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: ListItem.LevelLockListItem) {
            val context = itemView.context
            binding.tvLevel.text = context.getString(R.string.levels_level_title, row.item.levelNum)
            binding.tvQuestionsLeft.text = context.getString(R.string.levels_questions_left, row.item.questionsLeft)
            itemView.setOnClickListener { listener.onLockedLevelClicked(row.item.level) }
        }
    }

    class SpacerViewHolder(binding: ItemSpacerBinding) : RecyclerView.ViewHolder(binding.root)
}
