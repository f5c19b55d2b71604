/*
 * Drives the find-the-difference question screen: it loads the question, tracks lives, hints and
 * solving time, and reports to the fragment only through ViewEvent values sent on a channel that
 * the fragment collects as events. init must run first, since it assigns question on the IO
 * dispatcher and then sends InitComplete; most other handlers read question without checking. Taps
 * reach onCorrectClicked or onWrongClicked. Once isFoundAllFtdPoints holds, onQuestionSolved saves
 * the question and navigates to the solved screen, while running out of lives leads to the failed
 * screen. Hints spend coins through useHint before revealing anything.
 */
package com.pribevel.fragments.questions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import com.pribevel.managers.ActionManager
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager
import com.pribevel.managers.SoundManager
import com.pribevel.dataClasses.RewardVideoData
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.ECountAnimAction
import com.pribevel.enums.ERewardedAdType
import com.pribevel.enums.EFtdFruit
import com.pribevel.enums.EHint
import com.pribevel.enums.ESharePlatform
import com.pribevel.findthedifference.R
import com.pribevel.game.QuestionManager
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.utils.extensions.sendEvent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class QuestionFtdViewModel(
    adsManager: AdsManager,
    private val preferencesManager: PreferencesManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val actionManager: ActionManager,
    private val soundManager: SoundManager,
    pribevelDb: PribevelDatabase,
    savedStateHandle: SavedStateHandle
) : QuestionViewModel(
    preferencesManager,
    analyticsEventsManager,
    soundManager,
    savedStateHandle,
    pribevelDb
) {
    /**
     * Each ViewEvent is queued here, and receiveAsFlow hands every event to a single collector, so
     * events are not replayed to a second collector or after they have been received.
     */
    private val _eventChannel = Channel<ViewEvent>()
    val events: Flow<ViewEvent> = _eventChannel.receiveAsFlow()

    /**
     * Assigned inside init's IO coroutine, so it can still be unset when the fragment pauses or
     * skips; those two paths check isInitialized, and the other handlers expect init to have
     * finished.
     */
    private lateinit var question: QuestionModel
    /**
     * Lowered by each wrong tap; reaching zero ends the question as failed.
     */
    private var lives: Int = QuestionManager.getLevelLives().toInt()
    private var fruit: EFtdFruit = EFtdFruit.getRandomFruit()
    private var unsolvedQuestions = listOf<QuestionModel>()
    private var isLastUnsolved = false

    override fun getQuestionType() = QuestionType.FTD

    // True when no other unsolved question is left in the level besides the current one
    private fun computeUnsolved() {
        // Reads question, so it runs only after init has loaded it. Example: the unsolved list
        // holds the current question and one other that is already solved; the filter leaves one
        // entry whose questionId matches, so the result is true.
        isLastUnsolved =
            unsolvedQuestions.filter { !it.isQuestionSolved }.let {
                it.isEmpty() || it.size == 1 && it.first().questionId == question.questionId
            }
    }

    private fun isFirstQuestionInGame(): Boolean {
        // All three ids must equal 1 at once; InitComplete passes the result to the fragment.
        return topicId == 1 && levelNum == 1 && levelTypeId == 1
    }

    private fun onQuestionSolved(showScreen: Boolean) {
        soundManager.playSound("correct2")

        // Status 2 marks the question solved, following status 1, which init sets for an opened
        // question.
        question.status = 2
        addSolvingTime(true)
        analyticsEventsManager.logQuestion(question)

        // The reveal-answer hint passes false, so its solve plays no points animation and logs no
        // question_solved event after the hint's own coin animation.
        if (showScreen) {
            addPoints(20)
            analyticsEventsManager.logEvent("question_solved", 20)
            animateCount(20, ECountAnimAction.INCREASE)
        }

        addPoints(20)

        actionManager.advance()
        preferencesManager.save()
        // Read before clearPending so the solved screen still learns that a pending action was
        // present; lives are reset only in that case.
        val hasPending = actionManager.hasPending
        if (hasPending) {
            preferencesManager.resetLives()
            actionManager.clearPending()
        }

        viewModelScope.launch(Dispatchers.Main) {
            showLoading(true)
            // Called directly in this coroutine, so the update finishes before OnQuestionSolved
            // and the navigation event are sent.
            saveQuestion()
            viewModelScope.sendEvent(
                _eventChannel,
                ViewEvent.OnQuestionSolved(
                    topicId,
                    levelNum
                )
            )
            // Keeps the loading state shown for at least half a second between the solved event
            // and navigating away.
            delay(500)
            showLoading(false)
            viewModelScope.sendEvent(
                _eventChannel,
                ViewEvent.NavigateForward(
                    QuestionNavigation.actionToSolved(
                        questionArgs,
                        question.solvingTime,
                        isLastUnsolved,
                        hasPending
                    )
                )
            )
        }
    }

    private fun addSolvingTime(isSolved: Boolean) {
        if (isSolved) {
            // Whole seconds since startTime, truncated: 65 400 ms adds 65. With false nothing is
            // recorded, so skipping leaves the stored time as it was.
            val solvingTime =
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime)
            question.addTime(solvingTime)
        }
    }

    private fun revealAnswerHint() {
        // The stats write runs on IO without being awaited, alongside the coin spend below.
        viewModelScope.launch(Dispatchers.IO) { statsDao.addRevealAnswer(question.topicId) }
        val hint = EHint.REVEAL_ANSWER

        preferencesManager.spendCoins(hint.rewardAmount)
        analyticsEventsManager.logHintUsed("reveal_answer_hint", hint.rewardAmount)
        viewModelScope.sendEvent(_eventChannel, ViewEvent.RevealAnswer)
        animateCount(hint.rewardAmount, ECountAnimAction.DECREASE)
        // Revealing the answer also solves the question, so the spend and the decrease animation
        // come first and the solve follows.
        onQuestionSolved(false)
    }

    private fun revealOneDifferenceHint() {
        viewModelScope.launch(Dispatchers.IO) { statsDao.addRevealOneDifference(question.topicId) }
        val hint = EHint.REVEAL_ONE_DIFFERENCE

        preferencesManager.spendCoins(hint.rewardAmount)
        analyticsEventsManager.logHintUsed("reveal_one_difference_hint", hint.rewardAmount)
        viewModelScope.sendEvent(_eventChannel, ViewEvent.RevealOneDifference)
        // This leaves the question unsolved; solving happens only when a later handler finds
        // isFoundAllFtdPoints true.
        animateCount(hint.rewardAmount, ECountAnimAction.DECREASE)
    }

    private fun updateQuestion() {
        // Fire-and-forget write for places where nothing waits for it; saveQuestion is the
        // suspending form for callers that must await the write.
        viewModelScope.launch(Dispatchers.IO) { questionDao.updateQuestion(question) }
    }

    private suspend fun saveQuestion() {
        questionDao.updateQuestion(question)
    }

    fun init() {
        viewModelScope.launch(Dispatchers.IO) {
            question = questionDao.getQuestionAt(levelName, topicId, levelNum, questionIndex)
            // A question shown for the first time is stored as opened (status 1), so the app
            // resumes it at start.
            if (question.status == 0) {
                question.status = 1
                questionDao.updateQuestion(question)
            }
            // Loaded after the status update, then used by computeUnsolved, which needs question
            // set.
            unsolvedQuestions = questionDao.getUnsolvedQuestions(levelName, topicId, levelNum)
            computeUnsolved()

            // Called with the coroutine scope as receiver, so the event is sent from the IO
            // dispatcher once loading is done.
            sendEvent(
                _eventChannel,
                ViewEvent.InitComplete(
                    question,
                    fruit,
                    lives,
                    isFirstQuestionInGame()
                )
            )
            updateLevelView(levelTypeId)
        }
    }

    fun onDialogDismiss() {
        viewModelScope.sendEvent(_eventChannel, ViewEvent.ResetState)
    }

    fun onCorrectClicked() {
        soundManager.playSound("correct")

        viewModelScope.sendEvent(_eventChannel, ViewEvent.CorrectAnswer)
        // Each correct tap either finishes the question or persists the partial progress right
        // away.
        if (question.isFoundAllFtdPoints) {
            onQuestionSolved(true)
        } else {
            updateQuestion()
        }
    }

    fun onSkipQuestion() {
        if (this::question.isInitialized) {
            addSolvingTime(false)
            updateQuestion()
        }
    }

    fun showLivesToast() {
        viewModelScope.sendEvent(
            _eventChannel,
            ViewEvent.ShowHeartCountToast(lives)
        )
    }

    fun useHint(eHint: EHint) {
        soundManager.playSound("click")
        // Example: with fewer coins than rewardAmount, only the click sound plays and the dialog
        // opens; no coins are spent. Hints other than the two below pass the check yet do nothing.
        if (preferencesManager.getCoins() < eHint.rewardAmount) {
            showNotEnoughPointsDialog()
        } else {
            soundManager.playSound("hint")
            when (eHint) {
                EHint.REVEAL_ONE_DIFFERENCE -> revealOneDifferenceHint()
                EHint.REVEAL_ANSWER -> revealAnswerHint()
                else -> Unit
            }
        }
    }

    fun onRevealAnswerClicked() {
        // Goes through useHint, so the coin check and sounds apply.
        useHint(EHint.REVEAL_ANSWER)
    }

    fun playCorrectSound() {
        soundManager.playSound("correct")
    }

    /**
     * Back was pressed while the question is the current screen: the player leaves it.
     */
    fun onCurrentDestination(dest: NavDestination?) {
        // A null destination or any other id leaves the question untouched.
        if (dest?.id == R.id.questionFtdFragment) handleExit()
    }

    /**
     * Keeps the found differences when the screen goes to the background.
     */
    fun onFragmentPause() {
        if (this::question.isInitialized) updateQuestion()
    }

    fun onVideoClicked() {
        // The fragment shows the ad from the data in the event; no coins are granted here.
        viewModelScope.sendEvent(
            _eventChannel,
            ViewEvent.ShowRewardedAd(
                RewardVideoData(ERewardedAdType.BONUS, 120, "question_ftd", "question_ftd_extra_coins_video")
            )
        )
    }

    /**
     * A difference was marked found without a tap (the reveal-one-difference hint): the points
     * row is redrawn and the question is solved once every difference is found.
     */
    fun onCheckAnswer() {
        viewModelScope.sendEvent(_eventChannel, ViewEvent.CorrectAnswer)
        if (question.isFoundAllFtdPoints) {
            onQuestionSolved(true)
        } else {
            updateQuestion()
        }
    }

    fun onWrongClicked() {

        viewModelScope.launch(Dispatchers.IO) { statsDao.addWrongAnswer(question.topicId) }
        // Example with 3 lives: the third wrong tap brings lives to 0 and opens the failed screen;
        // the heart icon is updated on every tap first.
        lives--

        viewModelScope.sendEvent(_eventChannel, ViewEvent.InitHeartIcon(lives))

        if (lives == 0) {
            soundManager.playSound("wrong2")
            // The time is recorded as on a solve, and the question is saved, before navigation to
            // the failed screen.
            addSolvingTime(true)
            updateQuestion()
            viewModelScope.sendEvent(
                _eventChannel, ViewEvent.NavigateForward(
                    QuestionNavigation.actionToFailed(questionArgs, isLastUnsolved)
                )
            )
        }
    }


    /**
     * Everything the fragment reacts to: NavigateForward carries ready-made directions, and
     * InitComplete hands over the loaded question with its fruit and lives.
     */
    sealed class ViewEvent {
        object RevealAnswer : ViewEvent()
        object RevealOneDifference : ViewEvent()
        object CorrectAnswer : ViewEvent()
        object ResetState : ViewEvent()
        data class ShowHeartCountToast(val livesAmount: Int) : ViewEvent()
        data class InitHeartIcon(val livesAmount: Int) : ViewEvent()
        data class InitComplete(
            val questionModel: QuestionModel,
            val eFruit: EFtdFruit,
            val livesAmount: Int,
            val isFirstQuestionInGame: Boolean
        ) : ViewEvent()

        data class NavigateForward(val action: NavDirections) : ViewEvent()
        data class ShowRewardedAd(
            var rewardVideoData: RewardVideoData
        ) : ViewEvent()

        data class OnQuestionSolved(val topicId: Int, val levelNum: Int) : ViewEvent()
        data class OnShareQuestion(var eSharePlatform: ESharePlatform) : ViewEvent()
    }
}
