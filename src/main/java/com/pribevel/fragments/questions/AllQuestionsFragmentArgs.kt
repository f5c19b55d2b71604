/*
 * Rebuilds the all-questions screen's navigation arguments from a Bundle, checking every key
 * before the data class is built. The keys topicId, levelNum and topicType are required: a missing
 * key throws IllegalArgumentException, and topicType also throws if the stored value is null. The
 * key topicTitle is optional and falls back to the same default as the constructor, but a present
 * null value still throws.
 */
package com.pribevel.fragments.questions

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.pribevel.enums.ETopicType
import java.io.Serializable

data class AllQuestionsFragmentArgs(
    val topicId: Int,
    val levelNum: Int,
    val topicType: ETopicType,
    val topicTitle: String = "\"\"",
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AllQuestionsFragmentArgs {
            // The class loader is set before any read so that the enum value stored in the bundle
            // can be unmarshalled with this app's classes.
            bundle.classLoader = AllQuestionsFragmentArgs::class.java.classLoader
            val __topicId: Int
            // The containsKey check is what tells a missing key from a stored 0, because getInt
            // returns 0 for an absent key.
            if (bundle.containsKey("topicId")) {
                __topicId = bundle.getInt("topicId")
            } else {
                throw IllegalArgumentException("Required argument \"topicId\" is missing and does not have an android:defaultValue")
            }
            val __levelNum: Int
            if (bundle.containsKey("levelNum")) {
                __levelNum = bundle.getInt("levelNum")
            } else {
                throw IllegalArgumentException("Required argument \"levelNum\" is missing and does not have an android:defaultValue")
            }
            val __topicType: ETopicType?
            if (bundle.containsKey("topicType")) {
                // The check looks at the declared class rather than the value, so every bundle
                // gets the same result. Kotlin enums extend java.lang.Enum, which implements
                // Serializable, so ETopicType passes.
                if (Parcelable::class.java.isAssignableFrom(ETopicType::class.java) ||
                                Serializable::class.java.isAssignableFrom(ETopicType::class.java)) {
                    // A value of another type under this key makes the cast throw
                    // ClassCastException.
                    __topicType = bundle.get("topicType") as ETopicType?
                } else {
                    throw UnsupportedOperationException(ETopicType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__topicType == null) {
                    throw IllegalArgumentException("Argument \"topicType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"topicType\" is missing and does not have an android:defaultValue")
            }
            // When the key is absent, the default is the two-character string of double-quote
            // marks, not an empty string.
            val __topicTitle: String = if (bundle.containsKey("topicTitle")) {
                val topicTitle = bundle.getString("topicTitle")
                if (topicTitle == null) {
                    throw IllegalArgumentException("Argument \"topicTitle\" is marked as non-null but was passed a null value.")
                } else {
                    topicTitle
                }
            } else {
                "\"\""
            }
            return AllQuestionsFragmentArgs(__topicId, __levelNum, __topicType, __topicTitle)
        }
    }
}
