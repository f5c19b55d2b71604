/*
 * Drives the screen shown after an FTD question is answered. It reads the solving time and two
 * flags from the SavedStateHandle and turns user actions into one-shot ViewEvents for the fragment
 * to collect. Each action ends in one of two ways: the level results are shown, or the next
 * question not at status 2 is looked up in the database and a navigation action is emitted. The
 * question index, topic and level come from the inherited QuestionViewModel state.
 */
package com.pribevel.fragments.questions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.dataClasses.RewardVideoData
import com.pribevel.db.PribevelDatabase
import com.pribevel.enums.ECountAnimAction
import com.pribevel.enums.ERewardedAdType
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager
import com.pribevel.managers.SoundManager
import com.pribevel.utils.extensions.sendEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class QuestionFtdFinishViewModel(
    pribevelDatabase: PribevelDatabase,
    private val savedStateHandle: SavedStateHandle,
    private val analyticsEventsManager: AnalyticsEventsManager,
    soundManager: SoundManager,
    private val preferencesManager: PreferencesManager
) : QuestionViewModel(preferencesManager, analyticsEventsManager, soundManager, savedStateHandle, pribevelDatabase) {

    sealed class ViewEvent {
        data class InitComplete(
            val solvingTime: Long,
            val isAllQuestionsSolvedInLevel: Boolean,
            val shouldShowBonusAdButton: Boolean
        ) : ViewEvent()

        object ShowResults : ViewEvent()
        data class NavigateToNextQuestion(val action: NavDirections) : ViewEvent()
        data class ShowRewardedAd(val rewardVideoData: RewardVideoData) : ViewEvent()
        data class SetHandleBackPress(val shouldHandleBackPress: Boolean) : ViewEvent()
        object ShowBonusAdButton : ViewEvent()

    }

    /**
     * receiveAsFlow hands each event to one collector of events only once, and a later collector
     * gets no replay.
     */
    private val eventChannel = Channel<ViewEvent>()
    val events: Flow<ViewEvent> = eventChannel.receiveAsFlow()

    override fun getQuestionType() = QuestionType.FTD
    /**
     * Missing keys fall back to false or 0L, so the getters below never return null.
     */
    private val shouldShowBonusAdButton
        get() = savedStateHandle.get<Boolean>("shouldShowBonusAdButton") ?: false
    private val solvingTime
        get() = savedStateHandle.get<Long>("solvingTime") ?: 0L

    private val isLastQuestionInLevelOrAllSolved
        get() = savedStateHandle.get<Boolean>("isLastQuestionInLevelOrAllSolved") ?: false

    /**
     * Nothing happens when awarded is false. Otherwise the coins are added with an increase
     * animation before the screen moves on.
     */
    fun onAnswerCoinsAwarded(awarded: Boolean, coins: Int) {
        if (awarded) {
            updateCoins(coins, ECountAnimAction.INCREASE)
            if (isLastQuestionInLevelOrAllSolved) {
                sendEvent(viewModelScope, eventChannel, ViewEvent.ShowResults)
            } else {
                loadNextQuestion()
            }
        }
    }

    fun initialize() {
        sendEvent(
            viewModelScope, eventChannel,
            ViewEvent.InitComplete(
                solvingTime, isLastQuestionInLevelOrAllSolved, shouldShowBonusAdButton
            )
        )
    }

    /**
     * The bonus button is shown first, then the back-press hold is released, so results appear
     * with navigation allowed.
     */
    fun showResults() {
        if (shouldShowBonusAdButton) {
            sendEvent(viewModelScope, eventChannel, ViewEvent.ShowBonusAdButton)
        }
        sendEvent(viewModelScope, eventChannel, ViewEvent.SetHandleBackPress(false))
        sendEvent(viewModelScope, eventChannel, ViewEvent.ShowResults)
    }

    /**
     * The questions are read on the IO dispatcher. The events are still sent through
     * viewModelScope.
     */
    private fun loadNextQuestion() {
        viewModelScope.launch(Dispatchers.IO) {
            val questions = questionDao.getQuestions(preferencesManager.language, topicId, levelNum)
            var currentQuestionIndex = currentIndex

            // An index past the end wraps to the start. For example, index 5 with 5 questions
            // becomes 0.
            if (currentQuestionIndex >= questions.size)
                currentQuestionIndex = 0

            // The flag is checked again here because onNextClicked reaches this method without
            // checking it first.
            if (isLastQuestionInLevelOrAllSolved) {
                sendEvent(viewModelScope, eventChannel, ViewEvent.ShowResults)
            } else {
                var nextQuestionIndex = currentQuestionIndex
                // Skip questions with status 2, wrapping around to the start
                while (questions[nextQuestionIndex].status == 2) {
                    nextQuestionIndex++
                    if (nextQuestionIndex >= questions.size) {
                        nextQuestionIndex = 0
                    }
                }
                val question = questions[nextQuestionIndex]

                analyticsEventsManager.logQuestionOpened(
                    question.topicId,
                    question.levelNum,
                    question.questionId
                )

                // The position is passed one-based along with the total count. Index 0 of 4
                // questions becomes position 1 of 4.
                val args = QuestionArgs(
                    topicId,
                    topicType,
                    topicTitle,
                    levelNum,
                    question.questionId,
                    nextQuestionIndex + 1,
                    questions.size
                )
                val action = QuestionFragmentDirections.toNextQuestion(args)
                sendEvent(viewModelScope, eventChannel, ViewEvent.NavigateToNextQuestion(action))
            }
        }
    }

    fun allowNavigation() {
        sendEvent(viewModelScope, eventChannel, ViewEvent.SetHandleBackPress(false))
        sendEvent(viewModelScope, eventChannel, ViewEvent.ShowResults)
    }

    /**
     * A BONUS-type rewarded ad request is built here. The fragment is left to show the ad when it
     * receives ShowRewardedAd.
     */
    fun showBonusRewardedAd() {
        val rewardVideoData = RewardVideoData(
            ERewardedAdType.BONUS,
            120,
            "question_bonus",
            "question_extra_coins_video"
        )
        sendEvent(viewModelScope, eventChannel, ViewEvent.ShowRewardedAd(rewardVideoData))
    }

    fun onNextClicked() {
        loadNextQuestion()
    }

    /**
     * This method is like onAnswerCoinsAwarded without the coin update. It also releases the
     * back-press hold before showing results, and it can show the bonus button on either branch.
     */
    fun onContinueClicked() {
        if (shouldShowBonusAdButton) {
            sendEvent(viewModelScope, eventChannel, ViewEvent.ShowBonusAdButton)
        }
        if (isLastQuestionInLevelOrAllSolved) {
            sendEvent(viewModelScope, eventChannel, ViewEvent.SetHandleBackPress(false))
            sendEvent(viewModelScope, eventChannel, ViewEvent.ShowResults)
        } else {
            loadNextQuestion()
        }
    }

}
