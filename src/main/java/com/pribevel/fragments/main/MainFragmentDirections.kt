/*
 * Builds the navigation requests that leave the main screen. Callers use the companion's factory
 * methods. Three of them return argument-free directions that hold only an action ID. The two
 * topic routes return private data classes whose getArguments packs topicId, topicType and
 * topicTitle into a Bundle under those exact key names, which the destination must read back.
 */
package com.pribevel.fragments.main

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import java.io.Serializable

/**
 * The private constructor blocks instances, so all use goes through the companion Builder.
 */
class MainFragmentDirections private constructor() {
  /**
   * As a data class, two requests with the same topicId, topicType and topicTitle compare equal.
   */
  private data class ActionMainFragmentToLevelsFragment(
    public val topicId: Int,
    public val topicType: ETopicType,
    public val topicTitle: String
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_mainFragment_to_levelsFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("topicId", this.topicId)
        // Parcelable is tried before Serializable, so a type that is both is stored with
        // putParcelable. A type that is neither makes getArguments throw instead of returning a
        // partial Bundle.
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
  }

  private data class ActionMainFragmentToLevelsMcFragment(
    public val topicId: Int,
    public val topicType: ETopicType,
    public val topicTitle: String
  ) : NavDirections {
    /**
     * This class differs from the one above only in this action ID; the argument keys and packing
     * are the same.
     */
    public override fun getActionId(): Int = R.id.action_mainFragment_to_levelsMcFragment

    public override fun getArguments(): Bundle {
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
  }

  public companion object Builder {
    /**
     * These action-only directions give an empty argument Bundle, so destinations reached through
     * them receive no topic data.
     */
    public fun toChangeDbTypeDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_changeDbTypeDialogFragment)

    public fun toLevelsFragment(
      topicId: Int,
      topicType: ETopicType,
      topicTitle: String
    ): NavDirections = ActionMainFragmentToLevelsFragment(topicId, topicType, topicTitle)

    public fun toLevelsMcFragment(
      topicId: Int,
      topicType: ETopicType,
      topicTitle: String
    ): NavDirections = ActionMainFragmentToLevelsMcFragment(topicId, topicType, topicTitle)

    public fun toSettings(): NavDirections = ActionOnlyNavDirections(R.id.action_mainFragment_to_nav_settings)

    public fun toTopicsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_topicsFragment)
  }
}
