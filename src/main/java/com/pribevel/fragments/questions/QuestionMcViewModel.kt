/*
 * Drives one multiple-choice question inside a level. The screen must call initBasicData first,
 * because it sets the lateinit question. That call marks the question started, reads the level's
 * try count and emits InitComplete with the answer rows. Answer, hint, share and exit calls then
 * change the question and counters and report to the screen as one-off Events. The solved flag
 * splits the flow: the first onAnswerClicked stores the result, waits 500 or 800 ms and moves on,
 * while later calls move on at once and hints are refused. Coin-spending hints also log analytics,
 * bump stats counters off the main thread and animate the coin count down.
 */
package com.pribevel.fragments.questions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.pribevel.adapters.McAnswerState
import com.pribevel.dataClasses.HintsDialogData
import com.pribevel.dataClasses.McAnswerItem
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.EAlertDialogType
import com.pribevel.enums.ECountAnimAction
import com.pribevel.enums.EHint
import com.pribevel.enums.ESharePlatform
import com.pribevel.enums.ETopicType
import com.pribevel.sealedClasses.ListItem
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager
import com.pribevel.managers.SoundManager
import com.pribevel.utils.extensions.sendEvent
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Holds the state of one question screen. The managers and the database are passed on to
 * QuestionViewModel, and the DAO and topic helpers used here come from it.
 */
class QuestionMcViewModel(
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val preferencesManager: PreferencesManager,
    private val soundManager: SoundManager,
    pribevelDb: PribevelDatabase,
    savedStateHandle: SavedStateHandle
) : QuestionViewModel(preferencesManager, analyticsEventsManager, soundManager, savedStateHandle, pribevelDb) {

    override fun getQuestionType(): QuestionType = QuestionType.MC

    /**
     * Reading this before initBasicData throws UninitializedPropertyAccessException, so every
     * handler that uses it depends on that call having run.
     */
    private lateinit var question: QuestionModel
    /**
     * Set by the first onAnswerClicked and not reset anywhere in this class, so each later answer
     * only navigates and each later hint returns early.
     */
    private var solved = false
    /**
     * Chooses what navigateForward does: show completion and finish the level, or open the next
     * question.
     */
    private var isFinalQuestion = false

    /**
     * A rendezvous channel: each send suspends until the collector takes the event. receiveAsFlow
     * hands each event to only one collector.
     */
    private val eventChannel = Channel<Event>()
    val eventFlow = eventChannel.receiveAsFlow()

    /** Asks the screen to show an interstitial ad; a request nobody took yet is kept once. */
    private val interstitialChannel = Channel<Unit>(Channel.CONFLATED)
    val openInterstitialCommands = interstitialChannel.receiveAsFlow()

    /** True once this question's screen hands over to the level's next question. */
    var isNavigatingToNextQuestion = false
        private set

    /**
     * One-off commands for the screen. Each is sent once through eventChannel and is not kept as
     * state.
     */
    sealed class Event {
        data class InitComplete(
            val questionModel: QuestionModel,
            val topicType: ETopicType,
            val mcAnswersData: List<ListItem>,
            val shouldShowTutorial: Boolean
        ) : Event()

        data class OnAnswerQuestion(val isAnswerCorrectly: Boolean) : Event()
        data class NavigateToNextQuestion(val questionArgs: QuestionArgs) : Event()
        object ShowCompletion : Event()
        object LevelFinished : Event()
        object RequestClose : Event()
        data class GoBack(val topicId: Int, val shouldAvoidInterstitial: Boolean) : Event()
        object ShowTutorial : Event()
        data class ShowHintsDialog(val hintsDialogData: HintsDialogData) : Event()
        data class OnShareQuestion(val eSharePlatform: ESharePlatform) : Event()
        data class SetHandleBackPress(val shouldHandle: Boolean) : Event()
        data class BlockScreen(val shouldBlock: Boolean) : Event()
        data class ShowCategory(val categoryText: String) : Event()
        data class OnTapFree(val tapNum: Int) : Event()
        object ZoomOutHintApplied : Event()
        data class RemoveOneAnswerHint(val removeAnswerIndex: Int) : Event()
    }

    /**
     * Positions in currentMcAnswers already taken out by the remove-answer hint. They keep those
     * positions from being picked again and mark their rows when the rows are rebuilt.
     */
    private val removedAnswerIndices = mutableListOf<Int>()
    /**
     * The InitComplete event carries this same list instance, so a later initBasicData clears and
     * refills the list the screen holds.
     */
    private val mcAnswers = mutableListOf<ListItem>()

    /**
     * Draws random positions until one is neither the correct answer nor already removed. This
     * needs at least one such position to exist. Example: 4 answers, correct answer 2, removed
     * [0]: draws of 0 or 2 repeat, and 1 or 3 is returned.
     */
    private fun pickRandomWrongAnswerIndex(): Int {
        val rnd = Random()
        var index = rnd.nextInt(question.answersCount)
        while (index == question.currentCorrectAnswerIndex || removedAnswerIndices.contains(index)){
            index = rnd.nextInt(question.answersCount)
        }
        return index
    }

    /**
     * Builds the arguments from the current topic and level only, so the next question stays in
     * this level.
     */
    private fun sendNavigateToNextQuestion(){
        val questionArgs = QuestionArgs(topicId(), topicType(), topicTitle(), levelNum())
        viewModelScope.sendEvent(eventChannel, Event.NavigateToNextQuestion(questionArgs))
    }

    /**
     * The stats increment runs on IO and nothing waits for it. The coins are spent, the screen is
     * told and the counter animates without waiting for that write.
     */
    private fun applyZoomOutHint(){
        question.isZoomOutHintUsed = true
        viewModelScope.launch(Dispatchers.IO) {
            statsDao().incrementZoomOutHintUsed(question.topicId)
        }

        val eHint = EHint.IMAGE_ZOOM_OUT
        analyticsEventsManager.logHintUsed("zoom_out_hint", eHint.rewardAmount)
        preferencesManager.spendCoins(eHint.rewardAmount)

        viewModelScope.sendEvent(eventChannel, Event.ZoomOutHintApplied)
        animateCount(eHint.rewardAmount, ECountAnimAction.DECREASE)
    }

    /**
     * Waits, unblocks the screen, then branches. For the final question it stores the last-try
     * time and emits ShowCompletion before LevelFinished. Otherwise it logs the pass and asks for
     * the next question.
     */
    private fun navigateForward(delay: Long) {
        viewModelScope.launch {
            delay(delay)
            setScreenBlocked(false)
            if (isFinalQuestion) {
                updateLastLevelLastTry(topicId(), levelNum(), System.currentTimeMillis())
                sendEvent(eventChannel,Event.ShowCompletion)
                sendEvent(eventChannel, Event.LevelFinished)
            } else {
                analyticsEventsManager.logQuestionPassed(topicId(), levelNum(), question.questionId)
                sendNavigateToNextQuestion()
            }
        }
    }

    /**
     * Coins are spent and the count animates in both branches below.
     */
    private fun applyRemoveAnswerHint(){
        viewModelScope.launch(Dispatchers.IO) {
            statsDao().incrementRemoveAnswerHintUsed(question.topicId)
        }

        val eHint = EHint.REMOVE_ONE_ANSWER
        analyticsEventsManager.logHintUsed("remove_one_answer_hint", eHint.rewardAmount)
        preferencesManager.spendCoins(eHint.rewardAmount)

        animateCount(eHint.rewardAmount, ECountAnimAction.DECREASE)

        // Only the correct answer and one wrong answer are left: count the question as answered correctly
        if (question.answersCount - removedAnswerIndices.size == 2) {
            onAnswerClicked(true)
        } else {
            val removeAnswerIndex = pickRandomWrongAnswerIndex()
            removedAnswerIndices.add(removeAnswerIndex)
            viewModelScope.sendEvent(eventChannel, Event.RemoveOneAnswerHint(removeAnswerIndex))
        }
    }

    /**
     * Example: topic 1, level 1, questionId 2 on try 1 gives true. questionId 3, or try 2, gives
     * false.
     */
    private fun isFirstTryEligible(i: Int, tryCount: Int) =
        topicId() == 1 && levelNum() == 1 && i <= 2 && tryCount == 1

    private fun updateLastLevelLastTry(topicId:Int, levelNum:Int, time:Long){
        viewModelScope.launch(Dispatchers.IO){
            levelDao().updateLastTry(topicKey(), levelNum, topicId, time)
        }
    }

    /**
     * runBlocking holds the calling thread until the write finishes. This makes the last-try time
     * stored before onQuitLevelDialogConfirmed emits its navigation events.
     */
    private fun updateLastLevelLastTryBlocking(topicId:Int, levelNum:Int, time:Long){
        runBlocking {
            levelDao().updateLastTry(topicKey(), levelNum, topicId, time)
        }
    }

    /**
     * Sets question and isFinalQuestion at once, before returning. The rest runs on an IO
     * coroutine, so the events arrive later.
     */
    fun initBasicData(args: QuestionScreenArgs, question:QuestionModel, questionId:Int, isFinalQuestion:Boolean) {
        this.question = question
        this.isFinalQuestion = isFinalQuestion

        viewModelScope.launch(Dispatchers.IO){
            // A new question shown is stored as started (status 1), so a restart resumes it.
            if (question.status == 0) {
                question.status = 1
                questionDao().updateQuestion(question)
            }
            // If no level row is found, tryCount is 0 and the tutorial flag in InitComplete is
            // false.
            val tryCount = levelDao().getLevel(topicKey(), topicId(), levelNum())?.tryCount ?: 0
            // The start point for the solving time measured in onAnswerClicked.
            setStartTime(System.currentTimeMillis())

            // This is a separate path from the shouldShowTutorial flag: it needs questionId 0 and
            // the args allowing the tutorial.
            if (questionId == 0 && args.isTutorialEnabled()) {
                sendEvent(eventChannel,Event.ShowTutorial)
            }

            mcAnswers.clear()
            // Rebuilding the rows re-marks hint-removed answers, so a repeat init keeps them
            // removed.
            question.currentMcAnswers.forEachIndexed { index, item ->
                val mcAnswer = McAnswerItem(item)
                if (removedAnswerIndices.contains(index)) {
                    mcAnswer.state = McAnswerState.AnswerState.REMOVED_BY_HINT
                }
                mcAnswers.add(ListItem.McAnswerRow(mcAnswer))
            }

            sendEvent(
                eventChannel,
                Event.InitComplete(
                    questionModel = question,
                    topicType = topicType(),
                    mcAnswersData = mcAnswers,
                    shouldShowTutorial = isFirstTryEligible(questionId, tryCount)
                )
            )
            // Runs after InitComplete is sent, so question 0 is stored as index 1.
            setQuestionIndex(questionId + 1)
        }
    }

    /**
     * Dialogs of any other type are ignored here and in onQuitLevelDialogConfirmed.
     */
    fun onQuitLevelDialogOpened(dialogType: EAlertDialogType) {
        if (dialogType == EAlertDialogType.QUIT_LEVEL_MC) {
            viewModelScope.sendEvent(eventChannel,Event.SetHandleBackPress(true))
        }
    }

    fun onQuitLevelDialogConfirmed(dialogType: EAlertDialogType) {
        if (dialogType == EAlertDialogType.QUIT_LEVEL_MC) {
            // Blocking here makes the write finish before the two events below. Back-press
            // handling is released before GoBack, and GoBack never skips the interstitial.
            updateLastLevelLastTryBlocking(topicId(), levelNum(), System.currentTimeMillis())
            viewModelScope.sendEvent(eventChannel, Event.SetHandleBackPress(false))
            viewModelScope.sendEvent(eventChannel,Event.GoBack(topicId(), false))
        }
    }

    /**
     * The screen is blocked first in both branches. navigateForward unblocks it after its delay.
     */
    fun onAnswerClicked(isAnswerCorrectly: Boolean) {
        setScreenBlocked(true)
        if (solved){
            navigateForward(0)
        } else {
            solved = true

            // The status and solving time are written to the database on IO below, without
            // waiting.
            question.status = 3
            val endTime = System.currentTimeMillis()
            val durationMillis = endTime - startTime()
            // toSeconds truncates. Example: 12,700 ms is stored as 12.
            val durationSeconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis)
            question.solvingTime = durationSeconds

            viewModelScope.launch(Dispatchers.IO) {
                questionDao().updateQuestion(question)
            }

            // A wrong answer gets 800 ms before moving on and a correct one 500 ms, presumably so
            // the feedback can show first.
            val delay: Long = if (isAnswerCorrectly) {
                soundManager.playSound("correct")
                500
            } else {
                soundManager.playSound("wrong")
                800
            }

            viewModelScope.sendEvent(eventChannel,Event.OnAnswerQuestion(isAnswerCorrectly))
            navigateForward(delay)
        }
    }

    /** Records the correct answer: the question counts as solved. */
    fun onCorrectAnswer() {
        question.status = QuestionModel.STATUS_SOLVED
        viewModelScope.launch(Dispatchers.IO) {
            questionDao().updateQuestion(question)
        }
    }

    fun onNavigateToNextQuestion() {
        isNavigatingToNextQuestion = true
    }

    fun sendOpenInterstitialCommand() {
        // trySend on a conflated channel does not suspend and does not fail for lack of capacity.
        interstitialChannel.trySend(Unit)
    }

    fun onRequestClose() {
        viewModelScope.sendEvent(eventChannel,Event.RequestClose)
    }

    /** Leaving the level (back, or a hint with too few coins) asks first. */
    override fun handleExit() = onRequestClose()

    /**
     * The click sound plays even when the question is already solved and nothing else happens.
     */
    fun onHintClicked(eHint: EHint) {
        soundManager.playSound("click")
        if (solved) {
            return
        }

        // Example: 3 coins for a hint costing 5 sends RequestClose and spends nothing.
        if (preferencesManager.getCoins() < eHint.rewardAmount) {
            handleExit()
            return
        }
        soundManager.playSound("hint")

        // Any other EHint value only plays the sounds above and does nothing further here.
        when(eHint) {
            EHint.IMAGE_ZOOM_OUT -> applyZoomOutHint()
            EHint.REMOVE_ONE_ANSWER -> applyRemoveAnswerHint()
            else -> {}
        }
    }

    fun onHintsInfoClicked() {
        soundManager.playSound("click")
        // The topic type is fixed to TYPE_MC. Passing isZoomOutHintUsed lets the dialog reflect a
        // zoom-out already applied.
        val data = HintsDialogData(ETopicType.TYPE_MC, question.questionImageType, question.isZoomOutHintUsed)
        viewModelScope.sendEvent(eventChannel,Event.ShowHintsDialog(data))
    }

    /**
     * Back-press handling is released before GoBack, the same order used in
     * onQuitLevelDialogConfirmed.
     */
    fun onLeaveLevel(shouldAvoidInterstitial: Boolean) {
        viewModelScope.sendEvent(eventChannel, Event.SetHandleBackPress(false))
        viewModelScope.sendEvent(eventChannel, Event.GoBack(topicId(), shouldAvoidInterstitial))
    }

    fun onBackPressed() {
        handleExit()
    }

    fun onShareClicked(eSharePlatform: ESharePlatform) {
        // The platform's eventParamValue is logged along with the question before the screen is
        // asked to share.
        analyticsEventsManager.logShareQuestion(eSharePlatform.eventParamValue, question)
        viewModelScope.sendEvent(eventChannel,Event.OnShareQuestion(eSharePlatform))
    }

    fun onTapFreeClicked(tapNum: Int) {
        viewModelScope.sendEvent(eventChannel,Event.OnTapFree(tapNum))
    }

    /**
     * Spends the tap hint's coins, bumps its stats counter on IO, logs it and plays two sounds
     * before animating the coin count down.
     */
    fun onTapHintClicked() {
        viewModelScope.launch(Dispatchers.IO) {
            statsDao().incrementTapHintUsed(question.topicId)
        }
        val eHint = EHint.TAP
        analyticsEventsManager.logHintUsed("tap_hint", eHint.rewardAmount)
        preferencesManager.spendCoins(eHint.rewardAmount)
        soundManager.playSound("drop")
        soundManager.playSound("hint")

        animateCount(eHint.rewardAmount, ECountAnimAction.DECREASE)
    }
}
