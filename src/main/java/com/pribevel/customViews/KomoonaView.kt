package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.pribevel.databinding.ViewKomoonaBinding
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ESharePlatform
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R

/**
 * The picture of a multiple-choice question: a QuestionImageLayout in the QUESTION place, whose
 * zoom can be taken back to the whole picture.
 */
class KomoonaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val binding = ViewKomoonaBinding.inflate(LayoutInflater.from(context), this, true)
    private var question: QuestionModel? = null

    fun bind(question: QuestionModel, topicType: ETopicType, tapListener: TapView.Listener) {
        this.question = question
        binding.questionImage.showQuestion(
            question,
            QuestionImageLayout.ImagePlace.QUESTION,
            ContextCompat.getColor(context, R.color.mc_tint),
            topicType,
            tapListener
        )
    }

    /** A zoomed-in picture zooms out to its whole size. */
    fun zoomOut() {
        if (question?.questionImageType == EQuestionImageType.TYPE_ZOOM) {
            binding.questionImage.resetTapOrZoom(0)
        }
    }

    /**
     * Shows the picture as it really is: a zoomed-in one zooms out, a tap overlay fades after
     * durationMs.
     */
    fun animateToPerfectSize(durationMs: Int) {
        if (question != null) {
            binding.questionImage.resetTapOrZoom(durationMs)
        }
    }

    fun shareKomoonaImage(platform: ESharePlatform) {
        if (question != null) {
            binding.questionImage.shareQuestion(platform)
        }
    }
}
