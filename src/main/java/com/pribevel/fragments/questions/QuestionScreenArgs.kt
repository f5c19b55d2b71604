package com.pribevel.fragments.questions

import android.os.Bundle
import androidx.navigation.NavArgs
import com.pribevel.dataClasses.QuestionArgs

/**
 * The navigation arguments of the multiple-choice question screen.
 */
class QuestionScreenArgs(
    val questionArgs: QuestionArgs,
    val shouldShowInterstitial: Boolean
) : NavArgs {
    /** The tap tutorial belongs to the first level of topic 1. */
    fun isTutorialEnabled(): Boolean = questionArgs.topicId == 1 && questionArgs.levelNum == 1

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): QuestionScreenArgs = QuestionScreenArgs(
            bundle.getParcelable("questionArgs") ?: QuestionArgs(),
            bundle.getBoolean("shouldShowInterstitial", false)
        )
    }
}
