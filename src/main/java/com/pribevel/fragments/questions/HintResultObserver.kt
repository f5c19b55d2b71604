/*
 * On every resume of a back stack entry, takes a hint result stored under the given key in that
 * entry's saved state and passes it to the question view model.
 */
package com.pribevel.fragments.questions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import com.pribevel.enums.EHint

internal class HintResultObserver(
    private val navBackStackEntry: NavBackStackEntry,
    private val key: String,
    private val fragment: QuestionFragment
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME && navBackStackEntry.savedStateHandle.contains(key)) {
            val value = navBackStackEntry.savedStateHandle.get<Any>(key)
            // The value is removed before dispatch, so a later resume cannot deliver the same hint
            // twice.
            navBackStackEntry.savedStateHandle.remove<Any>(key)
            value?.let { fragment.viewModel.onHintChosen(it as EHint) }
        }
    }
}
