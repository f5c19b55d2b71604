/*
 * Turns each UI event from the question view model into an action on the question fragment:
 * switching the loading and content layouts, updating progress, playing card and answer
 * animations, showing dialogs and results, navigating, and calling the game controller. Most
 * branches change views through the fragment's binding, and Android allows view changes only on
 * the main thread. For a hint request, an observer is first attached to the current back stack
 * entry so that the hint chosen in the dialog flows back into the view model, and only then does
 * it navigate to the hint dialog.
 */
package com.pribevel.fragments.questions

import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.pribevel.findthedifference.R
import com.pribevel.utils.Logger
import com.pribevel.utils.extensions.animateFor
import com.pribevel.utils.extensions.safeNavigate
import com.pribevel.utils.extensions.safeNavigateAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class UiEventCollector(
    private val scope: CoroutineScope,
    private val fragment: QuestionFragment
) : FlowCollector<QuestionViewModel.UiEvent> {
    override suspend fun emit(value: QuestionViewModel.UiEvent) {
        when (value) {
            is QuestionViewModel.UiEvent.InitComplete -> {
                // The log tag uses the class name of the collecting scope object, not the
                // fragment's.
                Logger.log(scope.javaClass.simpleName + "-> initComplete")
                fragment.showQuestion(
                    value.origXRatio,
                    value.origYRatio,
                    value.diffXRatio,
                    value.diffYRatio,
                    value.questionHint
                )
            }

            is QuestionViewModel.UiEvent.ShowDialog -> {
                fragment.showChoice(value.title, value.message, value.okText)
            }

            is QuestionViewModel.UiEvent.ShowResult -> {
                // Results go to the shared view model instead of being shown by this fragment.
                fragment.sharedViewModel.showResult(value.result, value.passed)
            }

            is QuestionViewModel.UiEvent.ShowMessage -> {
                fragment.safeNavigate(value.message, fragment.currentFragmentId)
            }

            is QuestionViewModel.UiEvent.SetLoading -> {
                // The two layouts are always toggled as a pair, so only one is visible: loading
                // true hides the content and shows the loading layout, false does the reverse.
                if (value.isLoading) {
                    fragment.binding.contentLayout.visibility = View.GONE
                    fragment.binding.loadingLayout.visibility = View.VISIBLE
                } else {
                    fragment.binding.contentLayout.visibility = View.VISIBLE
                    fragment.binding.loadingLayout.visibility = View.GONE
                }
            }

            is QuestionViewModel.UiEvent.SetProgress -> {
                fragment.binding.progressView.setProgress(value.progress)
            }

            QuestionViewModel.UiEvent.AnimateCard -> {
                // The card container animates for 500 ms while the question view runs its own card
                // animation.
                fragment.binding.cvQuestion.animateFor(500L)
                fragment.binding.questionView.animateCard()
            }

            QuestionViewModel.UiEvent.PlayCorrect -> fragment.binding.questionView.playCorrect()
            QuestionViewModel.UiEvent.PlayWrong -> fragment.binding.questionView.playWrong()
            QuestionViewModel.UiEvent.PlayHint -> fragment.binding.questionView.playHint()

            QuestionViewModel.UiEvent.RefreshProgress -> {
                // This runs in the fragment's lifecycle scope, so the 500 ms wait inside
                // refreshProgress does not hold up this collector, and it is cancelled if the
                // fragment is destroyed.
                fragment.lifecycleScope.launch {
                    refreshProgress(fragment)
                }
            }

            is QuestionViewModel.UiEvent.NavigateToHint -> {
                val currentFragmentId = fragment.currentFragmentId
                // If registration fails, for example because getBackStackEntry finds no entry for
                // the current destination, the error is only logged and the navigation below still
                // runs.
                try {
                    val navBackStackEntry = fragment.findNavController().getBackStackEntry(currentFragmentId)
                    val observer = HintResultObserver(navBackStackEntry, "chooseHintDialogResult", fragment)
                    // The back stack entry resumes again when the hint dialog above it closes, and
                    // that is when the stored hint result is read.
                    navBackStackEntry.lifecycle.addObserver(observer)
                    // Stop listening for the dialog result once the view is destroyed
                    fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            navBackStackEntry.lifecycle.removeObserver(observer)
                        }
                    })
                } catch (e: Exception) {
                    Log.d("PribevelLog", "FragmentExtensions -> getNavigationDialogResult-> ERROR: " + e.message)
                    e.printStackTrace()
                }
                // The number of hints left is passed to the hint dialog action along with the
                // current destination id.
                fragment.safeNavigateAction(
                    R.id.action_global_chooseHintDialogFragment,
                    fragment.currentFragmentId,
                    value.hintsLeft
                )
            }

            is QuestionViewModel.UiEvent.NavigateBack -> {
                // currentBackStackEntry is nullable, so the view model may receive null when the
                // back stack is empty.
                fragment.viewModel.onNavigateBack(fragment.findNavController().currentBackStackEntry)
            }

            QuestionViewModel.UiEvent.ResetGame -> {
                fragment.gameController.resetGame()
            }

            is QuestionViewModel.UiEvent.SelectAnswer -> {
                fragment.gameController.selectAnswer(value.id)
            }

            is QuestionViewModel.UiEvent.ShowTaps -> {
                fragment.binding.tapsLayout.showTaps(value.tapCount)
                // Taps are shown in every case, but only a right answer stops and hides the
                // separate question image before the question view reveals the answer.
                if (value.isRightAnswer) {
                    fragment.questionImage?.clearAnimation()
                    fragment.questionImage?.visibility = View.GONE
                    fragment.binding.questionView.showRightAnswer()
                }
            }
        }
    }
}
