/*
 * Clears the question fragment's progress view through its view binding.
 */
package com.pribevel.fragments.questions

internal fun QuestionFragment.resetProgress() {
    binding.progressView.reset()
}
