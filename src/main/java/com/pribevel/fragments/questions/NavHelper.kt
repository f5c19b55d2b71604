package com.pribevel.fragments.questions

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.findthedifference.R

/**
 * Where the multiple-choice question screen goes next.
 */
object NavHelper {

    /** The level's next question; it replaces the current one on the back stack. */
    fun getDefaultQuestionMcDirections(args: QuestionArgs): NavDirections = object : NavDirections {
        override fun getActionId(): Int = R.id.action_questionMcFragment_self

        override fun getArguments() = bundleOf("questionArgs" to args)
    }

    /** The level-finish dialog over the last question. */
    fun getDefaultQuestionMcCompletionDirections(): NavDirections =
        ActionOnlyNavDirections(R.id.action_questionMcFragment_to_levelMcFinishDialogFragment)
}
