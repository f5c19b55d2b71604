/*
 * Turns each event from the multiple-choice question view model into a UI or navigation action on
 * the fragment, and drops events once the given scope is no longer active. Most branches call
 * straight into the fragment, its binding or one of its view models. The two dialog branches first
 * attach a result observer to the fragment's own back stack entry and then navigate, so the
 * dialog's answer is picked up when that entry resumes. Each such observer is detached when the
 * fragment's view lifecycle reaches ON_DESTROY.
 */
package com.pribevel.fragments.questions

import android.util.Log
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.pribevel.enums.EAlertDialogType
import com.pribevel.findthedifference.R
import com.pribevel.utils.extensions.navigateGlobal
import com.pribevel.utils.extensions.navigateTo
import com.pribevel.utils.extensions.shake
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The scope is only used to check whether it is still active; the coroutine this class starts runs
 * on the fragment's lifecycleScope.
 */
class QuestionMcEventCollector(
    private val scope: CoroutineScope,
    private val fragment: QuestionMcFragment
) : FlowCollector<QuestionMcViewModel.Event> {

    override suspend fun emit(value: QuestionMcViewModel.Event) {
        // Once the scope is cancelled, incoming events are ignored without any action.
        if (scope.isActive) {
            when (value) {
                is QuestionMcViewModel.Event.InitComplete -> {
                    fragment.showQuestion(
                        value.questionModel,
                        value.topicType,
                        value.mcAnswersData,
                        value.shouldShowTutorial
                    )
                }

                is QuestionMcViewModel.Event.RemoveOneAnswerHint -> {
                    // When the answer state is null, the hint event has no visible effect.
                    fragment.mcAnswerState?.removeAnswer(value.removeAnswerIndex)
                }

                QuestionMcViewModel.Event.ZoomOutHintApplied -> {
                    // The delay runs on the fragment's lifecycleScope, so the zoom is cancelled if
                    // that lifecycle ends within the 500 ms. The inner launch is a child coroutine
                    // that switches to the main dispatcher for the view call.
                    fragment.lifecycleScope.launch {
                        // Zoom out after a short delay
                        delay(500L)
                        launch(Dispatchers.Main) {
                            fragment.binding.komoonaView.zoomOut()
                        }
                    }
                }

                is QuestionMcViewModel.Event.OnAnswerQuestion -> {
                    // Answers are disabled for both outcomes, before the correct or wrong branch
                    // is chosen.
                    fragment.mcAnswerState?.disableAnswers()

                    if (value.isAnswerCorrectly) {
                        // A correct answer animates the image with argument 200 and then reports
                        // to the view model. A wrong answer only shakes the question card for
                        // 500L.
                        fragment.binding.komoonaView.animateToPerfectSize(200)
                        fragment.viewModelOf().onCorrectAnswer()

                    } else {
                        fragment.binding.cvQuestion.shake(500L)
                    }
                }

                is QuestionMcViewModel.Event.ShowCategory -> {
                    fragment.showCategory(value.categoryText)
                }

                QuestionMcViewModel.Event.ShowTutorial -> {
                    // The tutorial request goes to the game session view model, not to this
                    // screen's view model.
                    fragment.gameSessionViewModel().onTapTutorialRequired()
                }

                is QuestionMcViewModel.Event.OnShareQuestion -> {
                    fragment.binding.komoonaView.shareKomoonaImage(value.eSharePlatform)
                }

                is QuestionMcViewModel.Event.OnTapFree -> {
                    fragment.binding.tvBadTap.animateBadTap(value.tapNum)
                }

                is QuestionMcViewModel.Event.ShowHintsDialog -> {
                    // The observer is wired before navigating, so it is already listening when a
                    // chooseHintDialogResult value shows up in this entry's saved state on resume.
                    val navId = fragment.getNavId()
                    try {
                        // getBackStackEntry throws if navId is not on the back stack. The catch
                        // only logs, and the dialog still opens, but with no result observer
                        // attached.
                        val backStackEntry = fragment.findNavController().getBackStackEntry(navId)
                        val observer =
                            McHintResultObserver(backStackEntry, "chooseHintDialogResult", fragment)
                        backStackEntry.lifecycle.addObserver(observer)
                        // Drops the result observer once the fragment's view is destroyed
                        fragment.viewLifecycleOwner.lifecycle.addObserver(
                            LifecycleEventObserver { _, event ->
                                if (event == Lifecycle.Event.ON_DESTROY) {
                                    backStackEntry.lifecycle.removeObserver(observer)
                                }
                            }
                        )
                    } catch (e: Exception) {
                        Log.d(
                            "AppLog",
                            "FragmentExtensions -> getNavigationDialogResult-> ERROR: ${e.message}"
                        )
                        e.printStackTrace()
                    }
                    // The hint data reaches the dialog as an argument under the key
                    // hintsDialogData.
                    val bundle = bundleOf(
                        "hintsDialogData" to value.hintsDialogData
                    )
                    fragment.navigateGlobal(
                        R.id.action_global_chooseHintDialogFragment,
                        fragment.getNavId(),
                        bundle
                    )
                }

                is QuestionMcViewModel.Event.NavigateToNextQuestion -> {
                    // The view model is notified first. Then the screen navigates with directions
                    // built from the next question's arguments, passing questionMcFragment as the
                    // id argument.
                    fragment.viewModelOf().onNavigateToNextQuestion()
                    val action =
                        NavHelper.getDefaultQuestionMcDirections(value.questionArgs)
                    fragment.navigateTo(action, R.id.questionMcFragment)
                }

                QuestionMcViewModel.Event.ShowCompletion -> {
                    // ShowCompletion does not navigate. It only asks the view model to send the
                    // interstitial command.
                    fragment.viewModelOf().sendOpenInterstitialCommand()
                }

                QuestionMcViewModel.Event.LevelFinished -> {
                    // This uses the same wiring as the hint dialog, but under
                    // levelMcFinishDialogResult, so the finish dialog's answer reaches
                    // onLeaveLevel through LevelFinishResultObserver when this entry resumes.
                    val navId = fragment.getNavId()
                    try {
                        // If the entry lookup throws, the error is only logged, and the completion
                        // screen still opens with no result observer.
                        val backStackEntry = fragment.findNavController().getBackStackEntry(navId)
                        val observer = LevelFinishResultObserver(
                            backStackEntry,
                            "levelMcFinishDialogResult",
                            fragment
                        )
                        backStackEntry.lifecycle.addObserver(observer)
                        // Drops the result observer once the fragment's view is destroyed
                        fragment.viewLifecycleOwner.lifecycle.addObserver(
                            LifecycleEventObserver { _, event ->
                                if (event == Lifecycle.Event.ON_DESTROY) {
                                    backStackEntry.lifecycle.removeObserver(observer)
                                }
                            }
                        )
                    } catch (e: Exception) {
                        Log.d(
                            "AppLog",
                            "FragmentExtensions -> getNavigationDialogResult-> ERROR: ${e.message}"
                        )
                        e.printStackTrace()
                    }
                    val completionAction = NavHelper.getDefaultQuestionMcCompletionDirections()
                    fragment.navigateTo(completionAction, fragment.getNavId())
                }

                is QuestionMcViewModel.Event.BlockScreen -> {
                    fragment.blockScreen(value.shouldBlock)
                }

                is QuestionMcViewModel.Event.GoBack -> {
                    // Before going back, the level is marked for update in the shared view model
                    // with the topic, this screen's question type and the interstitial flag.
                    fragment.sharedViewModel()
                        .markLevelNeedToBeUpdated(
                            value.topicId,
                            fragment.viewModelOf().getQuestionType(),
                            value.shouldAvoidInterstitial
                        )
                    // While the fragment has no activity, the back press is skipped, but the level
                    // has already been marked.
                    fragment.activity?.onBackPressed()
                }

                QuestionMcViewModel.Event.RequestClose -> {
                    // The quit confirmation uses string resources for all four texts and is tagged
                    // QUIT_LEVEL_MC to identify the dialog type.
                    fragment.showAlertDialog(
                        positive = fragment.getString(R.string.quit_mc_level_dialog_positive),
                        negative = fragment.getString(R.string.quit_mc_level_dialog_negative),
                        title = fragment.getString(R.string.quit_mc_level_dialog_title),
                        message = fragment.getString(R.string.quit_mc_level_dialog_message),
                        dialogType = EAlertDialogType.QUIT_LEVEL_MC
                    )
                }

                is QuestionMcViewModel.Event.SetHandleBackPress -> {
                    fragment.setHandleBackPress(value.shouldHandle)
                }

            }
        }
    }
}
