/*
 * Returns the same fragment instance it was constructed with on every invocation.
 */
package com.pribevel.fragments.questions

import androidx.fragment.app.Fragment

/**
 * Provides the given [Fragment].
 */
internal class FragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
