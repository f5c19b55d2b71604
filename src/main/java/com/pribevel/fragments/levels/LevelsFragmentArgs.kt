/*
 * Turns a navigation Bundle into a LevelsFragmentArgs value. fromBundle reads topicId, then
 * topicType, then topicTitle. It throws when topicId or topicType is missing, or when a present
 * topicType or topicTitle is null, so any object it returns has all three fields non-null.
 */
package com.pribevel.fragments.levels

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.pribevel.enums.ETopicType
import java.io.Serializable

/**
 * Arguments of the levels screen, read from the navigation bundle.
 * @property topicId Int
 * @property topicType ETopicType
 * @property topicTitle String
 */
data class LevelsFragmentArgs(
        val topicId: Int,
        val topicType: ETopicType,
        val topicTitle: String
) : NavArgs {

    companion object {
	    @JvmStatic
	    fun fromBundle(bundle: Bundle): LevelsFragmentArgs {
			// Set before any read so that a Parcelable or Serializable topicType is rebuilt with
			// this app's class loader.
			bundle.classLoader = LevelsFragmentArgs::class.java.classLoader
			val topicId: Int
			topicId = if (bundle.containsKey("topicId")) {
				bundle.getInt("topicId")
			} else {
				throw IllegalArgumentException("Required argument \"topicId\" is missing and " +
						"does not have an android:defaultValue")
			}

			val topicType: ETopicType?
			if (bundle.containsKey("topicType")) {
				if (Parcelable::class.java.isAssignableFrom(ETopicType::class.java) ||
						Serializable::class.java.isAssignableFrom(ETopicType::class.java)) {
					// The as cast lets null through to the check below, but throws
					// ClassCastException if the key holds some other type.
					topicType = bundle["topicType"] as ETopicType?
				} else {
					throw UnsupportedOperationException(ETopicType::class.java.name +
							" must implement Parcelable or Serializable or must be an Enum.")
				}
				if (topicType == null) {
					throw IllegalArgumentException("Argument \"topicType\" is marked as non-null but was passed a null value.")
				}
			} else {
				throw IllegalArgumentException("Required argument \"topicType\" is missing and does not have an android:defaultValue")
			}

			val topicTitle: String?
			topicTitle = if (bundle.containsKey("topicTitle")) {
				bundle.getString("topicTitle")
						?: throw IllegalArgumentException("Argument \"topicTitle\" is marked as non-null but was passed a null value.")
			} else {
				"\"\""
			}

			return LevelsFragmentArgs(topicId, topicType, topicTitle)
		}
    }

}
