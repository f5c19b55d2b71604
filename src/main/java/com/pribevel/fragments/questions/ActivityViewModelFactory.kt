/*
 * Supplies the host activity's default ViewModel factory each time it is invoked; invoking it
 * before the fragment is attached to an activity throws.
 */
package com.pribevel.fragments.questions

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Provides the Activity-scoped [ViewModelProvider.Factory] for ViewModel delegation.
 */
internal class ActivityViewModelFactory(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
