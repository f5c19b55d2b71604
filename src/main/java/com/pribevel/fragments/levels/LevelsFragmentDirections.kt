/*
 * Builds the navigation action from the levels screen to the all-questions screen. Both classes
 * here have private constructors, so code outside this class can get the action only through
 * actionToAllQuestions. The returned NavDirections supplies its action id and a fresh Bundle
 * holding topicId, levelNum, topicType and topicTitle each time it is asked.
 */
package com.pribevel.fragments.levels

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import java.io.Serializable

class LevelsFragmentDirections private constructor() {

    private class ActionLevelsFragmentToAllQuestions(
        private val topicId: Int,
        private val levelNum: Int,
        private val topicType: ETopicType,
        private val topicTitle: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_levelsFragment_to_allQuestionsFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("topicId", topicId)
            result.putInt("levelNum", levelNum)
            // Parcelable is tried before Serializable, so a type implementing both is stored with
            // putParcelable. The check runs on every call, but its answer depends only on
            // ETopicType, never on the instance.
            if (Parcelable::class.java.isAssignableFrom(ETopicType::class.java)) {
                result.putParcelable("topicType", topicType as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ETopicType::class.java)) {
                result.putSerializable("topicType", topicType)
            } else {
                throw UnsupportedOperationException(
                        ETopicType::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            result.putString("topicTitle", topicTitle)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Comparing runtime classes means an instance can only equal another instance of this
            // same class, which makes the cast below succeed.
            if (javaClass != other?.javaClass) return false

            other as ActionLevelsFragmentToAllQuestions

            if (topicId != other.topicId) return false
            if (levelNum != other.levelNum) return false
            if (topicType != other.topicType) return false
            if (topicTitle != other.topicTitle) return false

            return true
        }

        override fun hashCode(): Int {
            // Uses the usual 31-multiplier combination. For topicId 2 and levelNum 3 the running
            // value is 31*2+3 = 65 before the topicType and topicTitle hashes are folded in.
            var result = topicId
            result = 31 * result + levelNum
            result = 31 * result + topicType.hashCode()
            result = 31 * result + topicTitle.hashCode()
            return result
        }

        override fun toString(): String {
            return "ActionLevelsFragmentToAllQuestionsFragment(topicId=$topicId, " +
                    "levelNum=$levelNum, topicType=$topicType, topicTitle=$topicTitle)"
        }
    }

    companion object {
        fun actionToAllQuestions(topicId: Int,
                                 levelNum: Int,
                                 topicType: ETopicType,
                                 topicTitle: String
        ): NavDirections = ActionLevelsFragmentToAllQuestions(topicId, levelNum, topicType, topicTitle)
    }
}
