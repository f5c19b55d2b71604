/*
 * Provides the two navigation actions that leave the multiple-choice levels screen: one to a retry
 * dialog and one to the multiple-choice question screen. Callers get them only through the
 * companion factory methods. Each factory wraps its inputs in a private NavDirections class that
 * turns them into a Bundle on demand and defines value equality over those same fields.
 */
package com.pribevel.fragments.levels

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.findthedifference.R
import java.io.Serializable

/**
 * Navigation actions available from the multiple-choice levels screen.
 */
class LevelsMcFragmentDirections private constructor() {

    private class ActionLevelsMcToRetryDialogFragment(
            private val timeInMills: Long,
            private val topicId: Int,
            private val levelNum: Int
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_levelsMcFragment_to_levelsMcRetryDialogFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The Bundle carries three primitive entries and nothing that needs a class loader to
            // read back.
            result.putLong("timeInMills", timeInMills)
            result.putInt("topicId", topicId)
            result.putInt("levelNum", levelNum)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ActionLevelsMcToRetryDialogFragment

            if (timeInMills != other.timeInMills) return false
            if (topicId != other.topicId) return false
            if (levelNum != other.levelNum) return false

            return true
        }

        override fun hashCode(): Int {
            // Long.hashCode XORs the high and low 32 bits, which for 5000 gives 5000 itself. With
            // timeInMills 5000, topicId 1 and levelNum 2 the result is (5000*31+1)*31+2 = 4805033.
            var result = timeInMills.hashCode()
            result = 31 * result + topicId
            result = 31 * result + levelNum
            return result
        }

        override fun toString(): String {
            return "ActionLevelsMcFragmentToLevelsMcRetryDialogFragment(timeInMills=$timeInMills, " +
                    "topicId=$topicId, levelNum=$levelNum)"
        }
    }

	private class ActionLevelsMcToQuestionMcFragment(
		private val questionArgs: QuestionArgs,
		private val shouldShowInterstitial: Boolean
	) : NavDirections {
		override fun getArguments() = Bundle().apply {
			// putParcelable accepts questionArgs without a cast, so QuestionArgs is a Parcelable
			// at compile time and this first branch is the one taken.
			if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
				putParcelable("questionArgs", questionArgs)
			} else if (Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
				putSerializable("questionArgs", questionArgs as Serializable)
			} else {
				throw UnsupportedOperationException(
					QuestionArgs::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
				)
			}
			// The flag is stored as a plain boolean next to questionArgs. A false value is written
			// too, not left out.
			putBoolean("shouldShowInterstitial", shouldShowInterstitial)
		}

		override fun getActionId(): Int = R.id.action_levelsMcFragment_to_questionMcFragment

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false

			other as ActionLevelsMcToQuestionMcFragment

			if (questionArgs != other.questionArgs) return false
			if (shouldShowInterstitial != other.shouldShowInterstitial) return false

			return true
		}

		override fun hashCode(): Int {
			var result = questionArgs.hashCode()
			// The Boolean adds 1 or 0, so two actions with equal questionArgs that differ only in
			// the flag have hashes that differ by exactly 1.
			result = 31 * result + (if (shouldShowInterstitial) 1 else 0)
			return result
		}

		override fun toString(): String {
			return "ActionLevelsMcFragmentToQuestionMcFragment(questionArgs=$questionArgs, " +
					"shouldShowInterstitial=$shouldShowInterstitial)"
		}
	}

    companion object {
        fun actionToRetryDialogFragment(
                timeInMills: Long,
                topicId: Int,
                levelNum: Int
        ): NavDirections = ActionLevelsMcToRetryDialogFragment(timeInMills, topicId, levelNum)

        /**
         * shouldShowInterstitial defaults to false, so a caller that leaves it out gets an action
         * whose Bundle holds false for that key.
         */
        fun actionToQuestionMcFragment(
            questionArgs: QuestionArgs,
            shouldShowInterstitial: Boolean = false
	    ): NavDirections = ActionLevelsMcToQuestionMcFragment(questionArgs, shouldShowInterstitial)
    }
}
