/*
 * Rebuilds the find-the-difference question screen's only argument from a navigation Bundle, and
 * throws instead of falling back to a default when the key is absent, holds null or names a type a
 * Bundle cannot carry.
 */
package com.pribevel.fragments.questions

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.pribevel.dataClasses.QuestionArgs
import java.io.Serializable

data class QuestionFtdFragmentArgs(
    val questionArgs: QuestionArgs,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QuestionFtdFragmentArgs {
            // Set before reading, so that a parcelled QuestionArgs is unmarshalled with the app's
            // classes.
            bundle.classLoader = QuestionFtdFragmentArgs::class.java.classLoader
            val __questionArgs : QuestionArgs?
            if (bundle.containsKey("questionArgs")) {
                // Bundle.get returns an untyped value, so the type is checked at run time before
                // the cast is tried.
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
            return QuestionFtdFragmentArgs(__questionArgs)
        }
    }
}
