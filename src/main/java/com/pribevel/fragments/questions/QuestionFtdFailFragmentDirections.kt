/*
 * Builds the navigation action that goes from the fail screen back to the question screen. The
 * constructor is private, so the companion factory is the only way to create the action. The
 * action carries QuestionArgs in a Bundle under the key questionArgs, which is the key
 * QuestionFtdFailFragmentArgs reads.
 */
package com.pribevel.fragments.questions

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.findthedifference.R
import java.io.Serializable

class QuestionFtdFailFragmentDirections private constructor() {
    private data class ActionQuestionFtdFailFragmentToQuestionFtdFragment(
        val questionArgs: QuestionArgs,
    ) : NavDirections {
        /**
         * The action ID must match the action declared in the navigation graph for this
         * destination.
         */
        override fun getActionId(): Int = R.id.action_questionFtdFailFragment_to_questionFtdFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val result = Bundle()
                // Parcelable is tried before Serializable, so a type that implements both is
                // stored with putParcelable.
                if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
                    result.putParcelable("questionArgs", this.questionArgs as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
                    result.putSerializable("questionArgs", this.questionArgs as Serializable)
                } else {
                    throw UnsupportedOperationException(QuestionArgs::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        /**
         * Hides the private data class behind the NavDirections interface, so callers see only the
         * action ID and the bundle.
         */
        fun actionToQuestionFtdFragment(questionArgs: QuestionArgs): NavDirections =
            ActionQuestionFtdFailFragmentToQuestionFtdFragment(questionArgs)
    }
}
