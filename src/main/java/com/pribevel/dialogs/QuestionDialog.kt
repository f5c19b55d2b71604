/*
 * A plain Dialog over an Activity that shows one QuestionModel. The picture goes to
 * QuestionImageLayout in its LARGE place, with the header components color and the normal topic
 * type. The question text appears below only when it is not blank and the picture is not emoji.
 * The close button dismisses the dialog.
 */
package com.pribevel.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.pribevel.customViews.QuestionImageLayout
import com.pribevel.databinding.DialogQuestionBinding
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R

/**
 * Shows a question's picture and text, with a button that closes the dialog.
 */
class QuestionDialog(activity: Activity, private val question: QuestionModel) : Dialog(activity) {

    private lateinit var binding: DialogQuestionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogQuestionBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        binding.questionImageLayout.showQuestion(
            question,
            QuestionImageLayout.ImagePlace.LARGE,
            ContextCompat.getColor(context, R.color.header_components_color),
            ETopicType.TYPE_NORMAL
        )
        // An emoji question's text is its picture, so it is not repeated below.
        binding.tvQuestion.text = question.questionTxt
        // Example: an emoji question with text hides the text view, and a normal picture with
        // blank text hides it too.
        binding.tvQuestion.isVisible =
            question.questionTxt.isNotBlank() && question.questionImageType != EQuestionImageType.TYPE_EMOJI
        binding.btnClose.setOnClickListener { dismiss() }
    }
}
