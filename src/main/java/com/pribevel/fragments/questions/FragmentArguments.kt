package com.pribevel.fragments.questions

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Provides the [Fragment]'s arguments, throwing when they are missing.
 */
internal class FragmentArguments(
    private val fragment: Fragment
) : () -> Bundle {
    /**
     * Fails fast with the fragment's description instead of handing back an empty Bundle.
     */
    override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
