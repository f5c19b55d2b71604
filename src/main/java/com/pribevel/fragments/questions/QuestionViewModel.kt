package com.pribevel.fragments.questions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.db.PribevelDatabase
import com.pribevel.enums.ECountAnimAction
import com.pribevel.enums.EHint
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.helpers.CoinAnimationController
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager
import com.pribevel.managers.SoundManager
import com.pribevel.utils.extensions.sendEvent
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * View model of a question screen and base of the multiple-choice and find-the-difference ones:
 * the question's navigation arguments, the database, coins and the screen's UI events.
 */
open class QuestionViewModel(
    private val preferencesManager: PreferencesManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val soundManager: SoundManager,
    savedStateHandle: SavedStateHandle,
    pribevelDb: PribevelDatabase
) : ViewModel() {

    enum class QuestionType { NORMAL, MC, FTD }

    open fun getQuestionType(): QuestionType = QuestionType.NORMAL

    val questionArgs: QuestionArgs = savedStateHandle.get<QuestionArgs>("questionArgs") ?: QuestionArgs()

    val topicId get() = questionArgs.topicId
    val levelNum get() = questionArgs.levelNum
    val topicType: ETopicType get() = questionArgs.topicType
    val topicTitle get() = questionArgs.topicTitle

    /** The 0-based index of the question after the current one, i.e. the current 1-based number. */
    val currentIndex get() = questionArgs.questionNum

    /** The current question's 1-based number in its level. */
    val levelTypeId get() = questionArgs.questionNum

    /** Key of the current db type, the first argument of every DAO query. */
    val levelName: String get() = preferencesManager.getUserId()

    fun topicId() = topicId
    fun levelNum() = levelNum
    fun topicType() = topicType
    fun topicTitle() = topicTitle
    fun topicKey() = levelName

    private var _startTime = System.currentTimeMillis()
    val startTime get() = _startTime
    fun startTime() = _startTime
    fun setStartTime(time: Long) {
        _startTime = time
    }

    private var _questionIndex = questionArgs.questionNum
    /** The 1-based number of the question in its level. */
    val questionIndex get() = _questionIndex
    fun setQuestionIndex(index: Int) {
        _questionIndex = index
    }

    val questionDao = pribevelDb.questionDao()
    val statsDao = pribevelDb.statsDao()
    val levelDao = pribevelDb.levelDao()
    fun questionDao() = questionDao
    fun statsDao() = statsDao
    fun levelDao() = levelDao

    private val uiEventChannel = Channel<UiEvent>(Channel.BUFFERED)
    val uiEvents: Flow<UiEvent> = uiEventChannel.receiveAsFlow()

    protected fun sendUiEvent(event: UiEvent) {
        viewModelScope.sendEvent(uiEventChannel, event)
    }

    /** Shows a coin count change in the header. */
    fun animateCount(coins: Int, action: ECountAnimAction) {
        CoinAnimationController.showCoinsAnimation(viewModelScope, coins, action)
    }

    /** Adds or takes the coins and shows the change in the header. */
    fun updateCoins(coins: Int, action: ECountAnimAction) {
        if (action == ECountAnimAction.INCREASE) preferencesManager.addReward(coins) else preferencesManager.spendCoins(coins)
        animateCount(coins, action)
    }

    fun addPoints(points: Int) {
        preferencesManager.addReward(points)
    }

    fun showLoading(show: Boolean) {
        sendUiEvent(UiEvent.SetLoading(show))
    }

    fun setScreenBlocked(block: Boolean) {
        CoinAnimationController.blockScreen(viewModelScope, block)
    }

    /** Marks the question's level as started once its question is shown. */
    suspend fun updateLevelView(questionNum: Int) {
        if (questionNum >= 1) levelDao.setLevelStarted(levelName, levelNum, topicId)
    }

    fun showNotEnoughPointsDialog() {
        sendUiEvent(UiEvent.ShowDialog(R.string.not_enough_coins_title, R.string.not_enough_coins_message, R.string.ok))
    }

    /** The player asked to leave the question. */
    open fun handleExit() {
        sendUiEvent(UiEvent.NavigateBack)
    }

    open fun onAdLoaded(bannerAd: View, bannerContainer: ViewGroup) {
        bannerContainer.removeAllViews()
        bannerContainer.addView(bannerAd)
    }

    open fun onHintChosen(hint: EHint) {}

    open fun onNavigateBack(entry: NavBackStackEntry?) {}

    sealed class UiEvent {
        data class InitComplete(
            val origXRatio: Float,
            val origYRatio: Float,
            val diffXRatio: Float,
            val diffYRatio: Float,
            val questionHint: String
        ) : UiEvent()

        data class ShowDialog(val title: Int, val message: Int, val okText: Int) : UiEvent()
        data class ShowResult(val result: Int, val passed: Boolean) : UiEvent()
        data class ShowMessage(val message: String) : UiEvent()
        data class SetLoading(val isLoading: Boolean) : UiEvent()
        data class SetProgress(val progress: Int) : UiEvent()
        object AnimateCard : UiEvent()
        object PlayCorrect : UiEvent()
        object PlayWrong : UiEvent()
        object PlayHint : UiEvent()
        object RefreshProgress : UiEvent()
        data class NavigateToHint(val hintsLeft: Int) : UiEvent()
        object NavigateBack : UiEvent()
        object ResetGame : UiEvent()
        data class SelectAnswer(val id: Int) : UiEvent()
        data class ShowTaps(val tapCount: Int, val isRightAnswer: Boolean) : UiEvent()
    }
}
