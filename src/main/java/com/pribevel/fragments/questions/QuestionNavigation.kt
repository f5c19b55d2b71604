package com.pribevel.fragments.questions

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.findthedifference.R

/**
 * Directions from the find-the-difference question to its solved and failed screens.
 */
object QuestionNavigation {

    /**
     * hasPending (ActionManager had a pending action) shows the bonus video button on the solved
     * screen.
     */
    fun actionToSolved(
        args: QuestionArgs,
        solvingTime: Long,
        isLastQuestionInLevelOrAllSolved: Boolean,
        hasPending: Boolean
    ): NavDirections = Directions(
        R.id.action_questionFtdFragment_to_questionFtdFinishFragment,
        bundleOf(
            "questionArgs" to args,
            "solvingTime" to solvingTime,
            "isLastQuestionInLevelOrAllSolved" to isLastQuestionInLevelOrAllSolved,
            "shouldShowBonusAdButton" to hasPending
        )
    )

    fun actionToFailed(args: QuestionArgs, isLastQuestionInLevelOrAllSolved: Boolean): NavDirections = Directions(
        R.id.action_questionFtdFragment_to_questionFtdFailFragment,
        bundleOf(
            "questionArgs" to args,
            "isLastQuestionInLevelOrAllSolved" to isLastQuestionInLevelOrAllSolved
        )
    )

    /**
     * An action with its arguments.
     */
    class Directions(private val id: Int, private val args: Bundle) : NavDirections {
        override fun getActionId(): Int = id
        override fun getArguments(): Bundle = args
    }
}
