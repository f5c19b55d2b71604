package com.pribevel.fragments.questions

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.findthedifference.R

object QuestionFragmentDirections {

    /**
     * From the find-the-difference solved screen to the level's next question.
     */
    fun toNextQuestion(args: QuestionArgs): NavDirections = QuestionNavigation.Directions(
        R.id.action_questionFtdFinishFragment_to_questionFtdFragment,
        bundleOf("questionArgs" to args)
    )
}
