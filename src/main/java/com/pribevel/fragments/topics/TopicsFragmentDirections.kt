/*
 * Builds the navigation directions that lead from the topics screen to one of two level screens,
 * each carrying a topic id, topic type and title. Callers use the companion factory functions,
 * which hide the two private action classes behind NavDirections. The navigation component then
 * reads getActionId to pick the destination and getArguments to fill that destination's argument
 * bundle. Both actions use the same keys and value rules and differ only in their action id.
 */
package com.pribevel.fragments.topics

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import java.io.Serializable

class TopicsFragmentDirections {
    /**
     * Immutable holder for the three arguments of the route to the levels screen; equality is by
     * value, so two directions built with the same arguments compare equal.
     */
    private class ToLevelsFragmentAction(
        private val topicId: Int,
        private val topicType: ETopicType,
        private val topicTitle: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_topicsFragment_to_levelsFragment

        /**
         * The bundle keys must match the argument names the destination reads back. The topic type
         * is stored as Parcelable when its class implements that interface, and otherwise as
         * Serializable; the check looks at the class rather than the value, so every call takes
         * the same branch.
         */
        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle
            {
                val result = Bundle()
                result.putInt("topicId", this.topicId)
                if (Parcelable::class.java.isAssignableFrom(ETopicType::class.java)) {
                    result.putParcelable("topicType", this.topicType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ETopicType::class.java)) {
                    result.putSerializable("topicType", this.topicType as Serializable)
                } else {
                    throw UnsupportedOperationException(ETopicType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                result.putString("topicTitle", this.topicTitle)
                return result
            }

        /**
         * Equal only to another instance of this exact class with the same id, type and title; the
         * javaClass check keeps the levels and Mc actions apart even when their fields match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false
            other as ToLevelsFragmentAction

            if (topicId != other.topicId) return false
            if (topicType != other.topicType) return false
            if (topicTitle != other.topicTitle) return false

            return true
        }

        /**
         * Mixes the fields with multiplier 31 in the same order that equals compares them, so
         * equal actions hash alike; for topicId 2 the first step gives 62 plus the type's hash.
         */
        override fun hashCode(): Int {
            var result = topicId
            result = 31 * result + topicType.hashCode()
            result = 31 * result + topicTitle.hashCode()
            return result
        }

        override fun toString(): String {
            return "ActionTopicsFragmentToLevelsFragment(topicId=$topicId, topicType=$topicType, topicTitle=$topicTitle)"
        }
    }

    /**
     * Same arguments, keys and rules as the levels action, but it targets the Mc levels screen
     * through its own action id.
     */
    private class ToLevelsMcFragmentAction(
        private val topicId: Int,
        private val topicType: ETopicType,
        private val topicTitle: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_topicsFragment_to_levelsMcFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle
            {
                val result = Bundle()
                result.putInt("topicId", this.topicId)
                if (Parcelable::class.java.isAssignableFrom(ETopicType::class.java)) {
                    result.putParcelable("topicType", this.topicType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ETopicType::class.java)) {
                    result.putSerializable("topicType", this.topicType as Serializable)
                } else {
                    throw UnsupportedOperationException(ETopicType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                result.putString("topicTitle", this.topicTitle)
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false
            other as ToLevelsMcFragmentAction

            if (topicId != other.topicId) return false
            if (topicType != other.topicType) return false
            if (topicTitle != other.topicTitle) return false

            return true
        }

        override fun hashCode(): Int {
            var result = topicId
            result = 31 * result + topicType.hashCode()
            result = 31 * result + topicTitle.hashCode()
            return result
        }

        override fun toString(): String {
            return "ActionTopicsFragmentToLevelsMcFragment(topicId=$topicId, topicType=$topicType, topicTitle=$topicTitle)"
        }
    }

    /**
     * These are the only entry points: choose toLevelsFragment or toLevelsMcFragment according to
     * which levels screen should open.
     */
    companion object Actions {
        fun toLevelsFragment(
            topicId: Int,
            topicType: ETopicType,
            topicTitle: String
        ): NavDirections =
            ToLevelsFragmentAction(topicId, topicType, topicTitle)

        fun toLevelsMcFragment(
            topicId: Int,
            topicType: ETopicType,
            topicTitle: String
        ): NavDirections =
            ToLevelsMcFragmentAction(topicId, topicType, topicTitle)
    }
}
