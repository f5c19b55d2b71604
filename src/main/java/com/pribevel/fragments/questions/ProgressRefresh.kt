package com.pribevel.fragments.questions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Waits briefly, then resets the progress view on the main thread.
 */
internal suspend fun CoroutineScope.refreshProgress(fragment: QuestionFragment) {
    // Half-second pause, then the reset is posted to the main dispatcher because it touches views.
    delay(500L)
    launch(Dispatchers.Main) {
        fragment.resetProgress()
    }
}
