package com.pribevel.managers

import com.pribevel.utils.AppConstants

/**
 * Holds one-shot UI actions for later screens and counts solved questions: hasPending turns true
 * on every AppConstants.ACTIONS_INTERVAL-th solved question until clearPending().
 */
class ActionManager(private val preferencesManager: PreferencesManager) {
    private val pendingActions = mutableSetOf<String>()

    var hasPending: Boolean = false
        private set

    /**
     * Keys of actions waiting for a screen (kept in memory only).
     */
    fun getPendingActions(): MutableCollection<String> = pendingActions

    /**
     * Counts one more solved question.
     */
    fun advance() {
        preferencesManager.increaseSolvedQuestionsCount()
        if (preferencesManager.getSolvedQuestionsCount() % AppConstants.ACTIONS_INTERVAL == 0) {
            hasPending = true
        }
    }

    fun clearPending() {
        hasPending = false
    }
}
