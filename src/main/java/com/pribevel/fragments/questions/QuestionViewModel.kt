package com.pribevel.fragments.questions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.dataClasses.RewardVideoData
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.ECountAnimAction
import com.pribevel.enums.EHint
import com.pribevel.enums.EKeyboardSpecialChar
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ERewardedAdType
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.helpers.CoinAnimationController
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager
import com.pribevel.managers.SoundManager
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.utils.extensions.sendEvent
import android.view.View
import android.view.ViewGroup
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * View model of a question screen and base of the multiple-choice and find-the-difference ones:
 * the question's navigation arguments, the database, coins and the screen's UI events. Its own
 * screen is the word question (QuestionFragment): the answer's blocks are filled from a keyboard of
 * letters, hints reveal letters for coins, and a right answer stores the question solved with its
 * time and moves to the next unsolved question of the level.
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

    /** A rewarded video for coins; [onUnavailable] runs when none is shown. */
    fun showHintVideo(adsManager: AdsManager, onUnavailable: () -> Unit) {
        val videoData = RewardVideoData(ERewardedAdType.HINT, VIDEO_COINS, "question_hint", "question_hint_video")
        adsManager.showRewardedAd(videoData) { awarded, coins ->
            if (awarded) updateCoins(coins, ECountAnimAction.INCREASE) else onUnavailable()
        }
    }

    open fun onAdLoaded(bannerAd: View, bannerContainer: ViewGroup) {
        bannerContainer.removeAllViews()
        bannerContainer.addView(bannerAd)
    }

    /** The word screen's chosen hint: REVEAL_LETTER, paid in coins. */
    open fun onHintChosen(hint: EHint) {
        val question = wordQuestion ?: return
        if (hint != EHint.REVEAL_LETTER || question.isQuestionSolved) return
        soundManager.playSound("click")
        if (preferencesManager.getCoins() < hint.rewardAmount) {
            showNotEnoughPointsDialog()
            return
        }
        val position = answer.indices.firstOrNull { isLetterSlot(it) && tries[it] != HINT && tries[it] != answer[it] }
            ?: return
        soundManager.playSound("hint")
        revealLetter(position)
        updateCoins(hint.rewardAmount, ECountAnimAction.DECREASE)
        analyticsEventsManager.logHintUsed("reveal_letter_hint", hint.rewardAmount)
        // Only the revealed letters are stored; typed letters are not.
        question.lastTry = String(CharArray(answer.length) { if (tries[it] == HINT) HINT else QuestionModel.EMPTY_BLOCK })
        val stored = question.copy()
        viewModelScope.launch {
            questionDao.updateQuestion(stored)
            statsDao.addRevealLetter(stored.topicId)
        }
        sendUiEvent(UiEvent.ResetGame)
        sendUiEvent(UiEvent.PlayHint)
        if (isWordFilled()) checkWord()
    }

    /** The word screen leaves the question. */
    open fun onNavigateBack(entry: NavBackStackEntry?) {
        viewModelScope.sendEvent(wordNavigationChannel, WordNavigation.Back(isLevelCompleted = false))
    }

    // ---- The word screen

    /** Where the word screen goes next. */
    sealed class WordNavigation {
        data class NextQuestion(val questionArgs: QuestionArgs) : WordNavigation()
        data class Back(val isLevelCompleted: Boolean) : WordNavigation()
    }

    private val wordNavigationChannel = Channel<WordNavigation>(Channel.BUFFERED)
    val wordNavigation: Flow<WordNavigation> = wordNavigationChannel.receiveAsFlow()

    /** The word question on screen; null until [startWordQuestion] has loaded it. */
    var wordQuestion: QuestionModel? = null
        private set

    /** The keyboard: the answer's letters and some others, shuffled the same way for a question. */
    var keyboardLetters: List<Char> = emptyList()
        private set

    /** Tap points found on a tap question's image. */
    var wordTapsFound = 0
        private set

    private var isWordLoading = false
    private var answer = ""
    /** Per answer char: EMPTY_BLOCK, HINT or the letter placed there. */
    private var tries = CharArray(0)
    /** Per answer char: the keyboard key placed there, or -1. */
    private var blockKeys = IntArray(0)
    /** Keys used up by revealed letters. */
    private val hintKeys = mutableSetOf<Int>()
    private var levelQuestionsCount = 0
    private var wordProgress = 0

    /** The answer in capitals, as the blocks show it. */
    val wordAnswer: String get() = answer

    /** The blocks, one char per answer char: '#' empty, '@' revealed, else the letter placed. */
    fun wordTries(): String = String(tries)

    /** A key is on the keyboard while no block holds it and no revealed letter used it up. */
    fun isKeyFree(index: Int): Boolean =
        wordQuestion?.isQuestionSolved == false && index !in hintKeys && index !in blockKeys

    /** The block holding key [index], or -1. */
    fun blockOfKey(index: Int): Int = blockKeys.indexOf(index)

    /**
     * Loads the question of [questionArgs] once (by its id, else by its number in the level) and
     * sends InitComplete; when it is loaded already, only shows it again on a new view.
     */
    fun startWordQuestion() {
        if (wordQuestion != null) {
            showLoading(false)
            sendUiEvent(UiEvent.SetProgress(wordProgress))
            sendWordInit()
            return
        }
        if (isWordLoading) return
        isWordLoading = true
        showLoading(true)
        viewModelScope.launch {
            val questions = questionDao.getQuestions(levelName, topicId, levelNum)
            val question = questions.firstOrNull { it.questionId == questionArgs.questionId }
                ?: questions.firstOrNull { it.position == questionIndex }
            if (question == null) {
                wordNavigationChannel.send(WordNavigation.Back(isLevelCompleted = false))
                return@launch
            }
            levelQuestionsCount = questions.size
            setUpWord(question)
            wordQuestion = question
            setStartTime(System.currentTimeMillis())
            showLoading(false)
            setWordProgress(questions.count { it.isQuestionSolved })
            sendWordInit()
            sendUiEvent(UiEvent.AnimateCard)
            analyticsEventsManager.logQuestionOpened(topicId, levelNum, question.questionId)
            // An opened question not solved yet is the one the app resumes at its next start.
            if (question.status == 0) {
                question.status = 1
                questionDao.updateQuestion(question.copy())
            }
            updateLevelView(question.position)
        }
    }

    /** A key of the keyboard: its letter goes to the first empty block. */
    fun onKeyboardLetterClicked(index: Int) {
        if (!isKeyFree(index)) return
        val position = answer.indices.firstOrNull { isLetterSlot(it) && tries[it] == QuestionModel.EMPTY_BLOCK } ?: return
        soundManager.playSound("click")
        tries[position] = keyboardLetters[index]
        blockKeys[position] = index
        sendUiEvent(UiEvent.SelectAnswer(index))
        if (isWordFilled()) checkWord()
    }

    /** A block: a letter placed there goes back to the keyboard. */
    fun onSolutionBlockClicked(position: Int) {
        if (wordQuestion?.isQuestionSolved != false || blockKeys.getOrNull(position)?.takeIf { it >= 0 } == null) return
        soundManager.playSound("drop")
        tries[position] = QuestionModel.EMPTY_BLOCK
        blockKeys[position] = -1
        sendUiEvent(UiEvent.ResetGame)
    }

    /** The hints button: opens the hint dialog with the letters that can still be revealed. */
    fun onWordHintsClicked() {
        val question = wordQuestion ?: return
        if (question.isQuestionSolved) return
        sendUiEvent(UiEvent.NavigateToHint(answer.indices.count { isLetterSlot(it) && tries[it] != HINT && tries[it] != answer[it] }))
    }

    /** A tap point of a tap question's image was found. */
    fun onWordTapPointFound() {
        if (wordQuestion?.isQuestionSolved != false) return
        soundManager.playSound("click")
        wordTapsFound++
        sendUiEvent(UiEvent.ShowTaps(wordTapsFound, isRightAnswer = false))
    }

    private fun sendWordInit() {
        val question = wordQuestion ?: return
        val questionHint = if (question.questionImageType == EQuestionImageType.TYPE_EMOJI) "" else question.questionTxt
        sendUiEvent(UiEvent.InitComplete(0f, 0f, 0f, 0f, questionHint))
    }

    private fun setUpWord(question: QuestionModel) {
        answer = question.answer.uppercase()
        val random = Random(question.questionId.toLong())
        val letters = answer.filterIndexed { i, _ -> isLetterSlot(i) }.toMutableList()
        val size = maxOf(KEYBOARD_MIN_SIZE, letters.size + 2).let { it + it % 2 }
        while (letters.size < size) letters.add(KEYBOARD_FILLER_LETTERS[random.nextInt(KEYBOARD_FILLER_LETTERS.length)])
        letters.shuffle(random)
        keyboardLetters = letters
        tries = CharArray(answer.length) { QuestionModel.EMPTY_BLOCK }
        blockKeys = IntArray(answer.length) { -1 }
        hintKeys.clear()
        question.lastTry.forEachIndexed { i, c -> if (c == HINT && i < answer.length && isLetterSlot(i)) revealLetter(i) }
    }

    /** Shows the answer's letter at [position] and uses up a key with that letter. */
    private fun revealLetter(position: Int) {
        blockKeys[position] = -1
        val letter = answer[position]
        val keys = keyboardLetters.indices.filter { keyboardLetters[it] == letter && it !in hintKeys }
        // A free key first, else one placed in a wrong block, else any.
        val key = keys.firstOrNull { it !in blockKeys }
            ?: keys.firstOrNull { answer[blockKeys.indexOf(it)] != letter }
            ?: keys.firstOrNull()
        if (key != null) {
            val holder = blockKeys.indexOf(key)
            if (holder >= 0) {
                blockKeys[holder] = -1
                tries[holder] = QuestionModel.EMPTY_BLOCK
            }
            hintKeys.add(key)
        }
        tries[position] = HINT
    }

    private fun isLetterSlot(position: Int): Boolean =
        answer[position] != EKeyboardSpecialChar.APOSTROPHE.char && !EKeyboardSpecialChar.isCharWordsSeparator(answer[position])

    private fun isWordFilled() = answer.indices.all { !isLetterSlot(it) || tries[it] != QuestionModel.EMPTY_BLOCK }

    private fun checkWord() {
        if (answer.indices.all { !isLetterSlot(it) || tries[it] == HINT || tries[it] == answer[it] }) {
            onWordSolved()
        } else {
            // A wrong answer is only shown; nothing is stored.
            soundManager.playSound("wrong")
            sendUiEvent(UiEvent.PlayWrong)
        }
    }

    private fun onWordSolved() {
        val question = wordQuestion ?: return
        soundManager.playSound("correct")
        question.status = QuestionModel.STATUS_SOLVED
        question.lastTry = answer
        question.addTime(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime))
        preferencesManager.increaseSolvedQuestionsCount()
        analyticsEventsManager.logQuestion(question)
        sendUiEvent(UiEvent.PlayCorrect)
        if (question.questionImageType == EQuestionImageType.TYPE_TAP) {
            sendUiEvent(UiEvent.ShowTaps(wordTapsFound, isRightAnswer = true))
        }
        sendUiEvent(UiEvent.ShowResult(question.solvingTime.toInt(), true))
        val stored = question.copy()
        viewModelScope.launch {
            questionDao.updateQuestion(stored)
            val unsolved = questionDao.getUnsolvedQuestions(levelName, topicId, levelNum)
            setWordProgress(levelQuestionsCount - unsolved.size)
            delay(NEXT_QUESTION_DELAY_MS)
            val next = unsolved.firstOrNull { it.position > stored.position } ?: unsolved.firstOrNull()
            wordNavigationChannel.send(
                if (next == null) {
                    WordNavigation.Back(isLevelCompleted = true)
                } else {
                    WordNavigation.NextQuestion(
                        questionArgs.copy(questionId = next.questionId, questionNum = next.position, totalQuestions = levelQuestionsCount)
                    )
                }
            )
        }
    }

    /** Shows the level's solved questions, in percent. */
    private fun setWordProgress(solved: Int) {
        wordProgress = if (levelQuestionsCount == 0) 0 else solved * 100 / levelQuestionsCount
        sendUiEvent(UiEvent.SetProgress(wordProgress))
    }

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

    companion object {
        private const val HINT = '@'
        private const val KEYBOARD_MIN_SIZE = 12
        private const val VIDEO_COINS = 20
        private const val KEYBOARD_FILLER_LETTERS = "ABCDEFGHIJKLMNOPRSTUVWY"
        /** Time the right answer stays on screen before the next question. */
        const val NEXT_QUESTION_DELAY_MS = 1000L
    }
}
