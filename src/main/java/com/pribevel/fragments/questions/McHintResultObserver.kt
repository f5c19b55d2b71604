/*
 * Hands a chosen hint back to the question screen. On each ON_RESUME of the back stack entry, an
 * EHint stored under resultKey in its saved state is taken, cleared and passed to onHintClicked.
 */
package com.pribevel.fragments.questions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import com.pribevel.enums.EHint

class McHintResultObserver(
    private val backStackEntry: NavBackStackEntry,
    private val resultKey: String,
    private val fragment: QuestionMcFragment
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (
            event == Lifecycle.Event.ON_RESUME &&
            backStackEntry.savedStateHandle.contains(resultKey)
        ) {
            val result = backStackEntry.savedStateHandle.get<EHint>(resultKey)
            // The key is cleared first, so the same hint is never applied again on a later resume.
            backStackEntry.savedStateHandle.remove<EHint>(resultKey)
            if (result != null) {
                fragment.viewModel.onHintClicked(result)
            }
        }
    }
}
