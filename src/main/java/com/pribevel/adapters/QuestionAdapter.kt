/*
 * Shows a grid of question cards, plus loading rows, in a RecyclerView. updateData replaces the
 * whole list and records the db type code and topic type used when binding. It also derives the
 * cell height from the first question's image type, then refreshes everything. View types are
 * layout resource ids, so onCreateViewHolder picks QuestionViewHolder or LoadingViewHolder from
 * them, and onBindViewHolder casts each item to match its holder. Each question holder reads the
 * adapter's columnWidth, itemSize and topicType, and reports taps through QuestionClickListener
 * with a 1-based position.
 */
package com.pribevel.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pribevel.customClasses.LoadingViewHolder
import com.pribevel.customViews.QuestionImageLayout
import com.pribevel.databinding.ItemLoadingBinding
import com.pribevel.databinding.ItemQuestionBinding
import com.pribevel.dataClasses.LoadingStateItem
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.sealedClasses.ListItem
import com.pribevel.utils.ImageLoader
import com.pribevel.utils.extensions.dp

class QuestionAdapter(
    val columnWidth: Int,
    val callback: QuestionClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts with one loading row, so a loading row shows before the first updateData call.
     */
    private val items = mutableListOf<ListItem>(
        ListItem.LoadingUiModel(LoadingStateItem())
    )
    /**
     * Read only when building FTD image URLs; set by updateData.
     */
    private var dbTypeCode = ""
    private var topicType = ETopicType.TYPE_NORMAL
    /**
     * Cell height in pixels; stays 0 until updateData sees a question as its first item, and
     * holders read it only when they are created.
     */
    private var itemSize = 0

    /**
     * Receives the tapped question, its 1-based position and the current item count, which counts
     * loading rows too.
     */
    interface QuestionClickListener {
        fun onQuestionClicked(
            question: QuestionModel,
            adapterPosition: Int,
            itemCount: Int
        )
    }

    /**
     * Returns null for a position outside the list, such as the -1 of a holder not yet laid out.
     */
    private fun getItem(position: Int): ListItem?
        = if (position in items.indices) items[position]
        else null

    /**
     * Null for loading rows as well as for positions outside the list, so callers can simply skip
     * them.
     */
    private fun getQuestionModel(position: Int): QuestionModel?
        = (getItem(position) as? ListItem.QuestionUiModel)?.item?.question

    /**
     * Replaces the list rather than appending to it; dbTypeCode and topicType are set before
     * notifyDataSetChanged so that rebinding uses the new values.
     */
    fun updateData(newData: List<ListItem>, dbTypeCode: String, topicType: ETopicType) {
        this.dbTypeCode = dbTypeCode
        this.topicType = topicType
        items.clear()
        items.addAll(newData)

        (getItem(0) as? ListItem.QuestionUiModel)?.item?.question?.run {
            itemSize = when (this.questionImageType) {
                EQuestionImageType.TYPE_EMOJI -> (columnWidth * 0.8).toInt()
                else -> columnWidth
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Layout ids double as view types; any item that is not a question is shown as a loading row.
     */
    override fun getItemViewType(position: Int): Int
        = when (items[position]) {
            is ListItem.QuestionUiModel -> R.layout.item_question
            else -> R.layout.item_recycler_loading
        }

    /**
     * The casts hold because getItemViewType and onCreateViewHolder pair each item kind with its
     * holder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is QuestionViewHolder -> holder.bind(item as ListItem.QuestionUiModel)
            is LoadingViewHolder -> holder.bindLoading(item as ListItem.LoadingUiModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.item_question -> {
                val binding: ItemQuestionBinding = ItemQuestionBinding.inflate(layoutInflater,parent,false)
                QuestionViewHolder(binding)
            }
            else -> {
                val binding: ItemLoadingBinding = ItemLoadingBinding.inflate(layoutInflater,parent,false)
                LoadingViewHolder(binding)
            }
        }
    }

    /**
     * Binds one question card, whose size and look follow the adapter's current columnWidth,
     * itemSize and topicType.
     */
    inner class QuestionViewHolder(private val binding: ItemQuestionBinding) : RecyclerView.ViewHolder(binding.root) {
        private val card: CardView = binding.cvQuestion
        private val checkedIcon: ImageView = binding.ivChecked
        private val badgeIcon: ImageView = binding.ivBadge
        private val questionImageLayout: QuestionImageLayout = binding.layoutQuestionImage
        private val badgeColor = ContextCompat.getColor(itemView.context, R.color.dark_gray)
        private val rootLayout: ViewGroup = binding.layoutRoot
        private val viewDark: View = binding.viewDark.root

        init {
            // The position is read at click time, so a holder with no position yet (-1), or one on
            // a loading row, sends nothing.
            card.setOnClickListener {
                getQuestionModel(this@QuestionViewHolder.adapterPosition)?.let { questionModel ->
                    callback.onQuestionClicked(
                        questionModel,
                        this@QuestionViewHolder.adapterPosition + 1,
                        itemCount
                    )
                }
            }

            // Set once per holder, so a card keeps the size from the latest updateData before the
            // holder was created.
            rootLayout.layoutParams.apply {
                width = columnWidth
                height = itemSize
            }
        }

        fun bind(questionModel: ListItem.QuestionUiModel) {

            questionImageLayout.showQuestion(
                questionModel.item.question,
                QuestionImageLayout.ImagePlace.BADGE,
                badgeColor,
                topicType
            )


            // This default remains only for topic types other than normal, MC and FTD.
            var radius = dp(8)
            when (topicType) {
                ETopicType.TYPE_NORMAL,
                ETopicType.TYPE_MC -> {
                    badgeIcon.visibility = View.GONE
                    // Status 2 shows the check icon here, the medal in the FTD branch and the dark
                    // overlay at the end of bind.
                    if (questionModel.item.question.status == 2)
                        checkedIcon.visibility = View.VISIBLE
                    else
                        checkedIcon.visibility = View.INVISIBLE
                    radius = itemView.context.resources.getDimension(
                        R.dimen.all_questions_item_radius
                    )
                }

                ETopicType.TYPE_FTD -> {
                    checkedIcon.visibility = View.INVISIBLE
                    if (questionModel.item.question.status == 2) {
                        badgeIcon.visibility = View.VISIBLE
                        // The medal is a third of the column, e.g. 100 px for a 300 px column.
                        val size = columnWidth / 3
                        badgeIcon.layoutParams.width = size
                        badgeIcon.layoutParams.height = size
                        // The medal image is chosen from the question's solving time.
                        badgeIcon.setImageResource(
                            QuestionModel.getMedalResForTime(
                                questionModel.item.question.solvingTime
                            )
                        )
                    } else
                        badgeIcon.visibility = View.INVISIBLE

                    val imgUrl = ImageLoader.getImageUrl(
                        dbTypeCode,
                        questionModel.item.question.folder,
                        questionModel.item.question.image
                    )

                    ImageLoader.loadImage(
                        itemView.context,
                        imgUrl
                    )
                    // Half the column width, e.g. 150 for 300, so a card that is columnWidth wide
                    // and high draws as a circle.
                    radius = columnWidth / 2f
                }

                else -> { }
            }

            card.radius = radius

            // The position is spoken as 1-based, matching the position the click callback reports.
            card.contentDescription = itemView.context.getString(R.string.question_badge_cv) +
                    " " +
                    (this@QuestionViewHolder.adapterPosition + 1).toString()

            viewDark.visibility = View.VISIBLE
            if (questionModel.item.question.status == 2)
                viewDark.visibility = View.VISIBLE
            else
                viewDark.visibility = View.INVISIBLE
        }
    }
}
