/*
 * Rebuilds the arguments for the fail screen from a Bundle. Both keys are required, and reading
 * either one throws IllegalArgumentException if it is missing. The questionArgs key also throws if
 * it holds null. The class loader is set first so that the stored QuestionArgs object can be read
 * back.
 */
package com.pribevel.fragments.questions

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.pribevel.dataClasses.QuestionArgs
import java.io.Serializable

data class QuestionFtdFailFragmentArgs(
    val questionArgs: QuestionArgs,
    val isLastQuestionInLevelOrAllSolved: Boolean,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QuestionFtdFailFragmentArgs {
            bundle.classLoader = QuestionFtdFailFragmentArgs::class.java.classLoader
            val __questionArgs : QuestionArgs?
            if (bundle.containsKey("questionArgs")) {
                // The type test runs on the QuestionArgs class itself, so it gives the same answer
                // for every bundle. If the value under the key has another type, the cast below
                // throws ClassCastException.
                if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java) ||
                        Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
                    __questionArgs = bundle.get("questionArgs") as QuestionArgs?
                } else {
                    throw UnsupportedOperationException(QuestionArgs::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__questionArgs == null) {
                    throw IllegalArgumentException("Argument \"questionArgs\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"questionArgs\" is missing and does not have an android:defaultValue")
            }
            val __isLastQuestionInLevelOrAllSolved : Boolean
            // The containsKey check keeps an absent flag from being read as false, which is what
            // getBoolean returns for a missing key.
            if (bundle.containsKey("isLastQuestionInLevelOrAllSolved")) {
                __isLastQuestionInLevelOrAllSolved = bundle.getBoolean("isLastQuestionInLevelOrAllSolved")
            } else {
                throw IllegalArgumentException("Required argument \"isLastQuestionInLevelOrAllSolved\" is missing and does not have an android:defaultValue")
            }
            return QuestionFtdFailFragmentArgs(__questionArgs, __isLastQuestionInLevelOrAllSolved)
        }
    }
}
