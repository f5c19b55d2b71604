package com.pribevel.fragments.levels

import androidx.lifecycle.ViewModel
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.QuestionModel
import com.pribevel.managers.PreferencesManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The multiple-choice game being played (activity-scoped): the level's questions and which of them
 * the question screen shows next. A session starts at the level's first question when a question
 * screen asks for a level the session is not on, and ends when the level is left.
 */
class McGameSessionViewModel(
    private val preferencesManager: PreferencesManager,
    private val database: PribevelDatabase
) : ViewModel() {

    sealed class SessionEvent {
        object OpenQuestion : SessionEvent()
        object OpenMain : SessionEvent()
    }

    /** A question of the session: its 0-based index in the level and whether it is the last. */
    data class SessionQuestion(val question: QuestionModel, val index: Int, val isFinal: Boolean)

    private var topicId = NO_LEVEL
    private var levelNum = NO_LEVEL
    private var questions: List<QuestionModel> = emptyList()
    private var nextIndex = 0

    /** Set when the question screen asks for the tap tutorial; cleared at the next question. */
    var isTapTutorialRequired = false
        private set

    /** Right answers given so far in the session's level. */
    val solvedCount: Int get() = questions.count { it.isQuestionSolved }

    val questionCount: Int get() = questions.size

    /**
     * The question to show next in the level: the first one if the session is not on this level
     * yet, otherwise the one after the last handed out. Null when the level has no more.
     */
    suspend fun nextQuestion(topicId: Int, levelNum: Int): SessionQuestion? {
        if (topicId != this.topicId || levelNum != this.levelNum) start(topicId, levelNum)
        isTapTutorialRequired = false
        return questionAt(nextIndex)?.also { nextIndex = it.index + 1 }
    }

    /** The question handed out before at index, for a screen built again. */
    suspend fun restoreQuestion(topicId: Int, levelNum: Int, index: Int): SessionQuestion? {
        if (topicId != this.topicId || levelNum != this.levelNum) {
            start(topicId, levelNum)
            nextIndex = index + 1
        }
        return questionAt(index)
    }

    fun endSession() {
        topicId = NO_LEVEL
        levelNum = NO_LEVEL
        questions = emptyList()
        nextIndex = 0
        isTapTutorialRequired = false
    }

    fun onTapTutorialRequired() {
        isTapTutorialRequired = true
    }

    /**
     * Resumes a game at question questionId of level levelId: OpenQuestion once the session is on
     * it, OpenMain when there is no such question.
     */
    fun observeSession(questionId: Int, levelId: Int): Flow<SessionEvent> = flow {
        val question = database.questionDao().getQuestion(preferencesManager.getCurrentDbTypeCode(), questionId)
        if (question == null || question.levelNum != levelId) {
            emit(SessionEvent.OpenMain)
            return@flow
        }
        start(question.topicId, question.levelNum)
        nextIndex = questions.indexOfFirst { it.questionId == questionId }
        emit(SessionEvent.OpenQuestion)
    }

    private suspend fun start(topicId: Int, levelNum: Int) {
        this.topicId = topicId
        this.levelNum = levelNum
        questions = database.questionDao().getQuestions(preferencesManager.getCurrentDbTypeCode(), topicId, levelNum)
        nextIndex = 0
    }

    private fun questionAt(index: Int): SessionQuestion? =
        questions.getOrNull(index)?.let { SessionQuestion(it, index, index == questions.lastIndex) }

    private companion object {
        const val NO_LEVEL = -1
    }
}
