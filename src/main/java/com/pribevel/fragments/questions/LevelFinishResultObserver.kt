/*
 * Hands the result of the level-finish dialog back to the question screen. On each ON_RESUME of
 * the back stack entry, a LevelMcFinishDialogCallback stored under resultKey is read, cleared and
 * passed to onLeaveLevel.
 */
package com.pribevel.fragments.questions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import com.pribevel.dataClasses.callbacks.LevelMcFinishDialogCallback

class LevelFinishResultObserver(
    private val backStackEntry: NavBackStackEntry,
    private val resultKey: String,
    private val fragment: QuestionMcFragment
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (
            event == Lifecycle.Event.ON_RESUME &&
            backStackEntry.savedStateHandle.contains(resultKey)
        ) {
            val result =
                backStackEntry.savedStateHandle.get<LevelMcFinishDialogCallback>(resultKey)
            // The key is cleared before acting, so a later resume without a new result does
            // nothing.
            backStackEntry.savedStateHandle.remove<LevelMcFinishDialogCallback>(resultKey)
            if (result != null) {
                fragment.viewModel.onLeaveLevel(result.shouldAvoidInterstitial)
            }
        }
    }
}
