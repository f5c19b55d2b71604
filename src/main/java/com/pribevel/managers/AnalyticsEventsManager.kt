/*
 * Turns each named analytics call into a single log line through Logger; this code sends nothing
 * anywhere else. Every public method funnels into event, which formats a name and key=value
 * parameters, or into userProperty.
 */
package com.pribevel.managers

import com.pribevel.db.models.QuestionModel
import com.pribevel.utils.Logger

/**
 * Analytics events and user properties, written to Logger as "event: ..." and
 * "user_property: ..." lines.
 */
class AnalyticsEventsManager {

    private fun event(name: String, vararg params: Pair<String, Any>) {
        // Parameters keep their given order, so event("hint_used", "hint" to "zoom", "coins" to
        // 20) logs "event: hint_used (hint=zoom, coins=20)"; with no parameters the parentheses
        // are left out.
        val paramText = params.joinToString(", ") { "${it.first}=${it.second}" }
        Logger.log(if (paramText.isEmpty()) "event: $name" else "event: $name ($paramText)")
    }

    private fun userProperty(name: String, value: Any? = null) {
        // A null value logs only the name, as setQuestionsProperties and setFavoritesProperty do.
        Logger.log(if (value == null) "user_property: $name" else "user_property: $name=$value")
    }

    fun logEvent(name: String) {
        event(name)
    }

    fun logEvent(name: String, value: Int) {
        event(name, "value" to value)
    }

    fun logServiceEvent(name: String) {
        // The given name becomes a parameter of a fixed "service" event rather than the event
        // name.
        event("service", "name" to name)
    }

    fun logQuestion(question: QuestionModel) {
        event(
            "question",
            "topic_id" to question.topicId,
            "level" to question.levelNum,
            "question_id" to question.questionId,
            "status" to question.status,
            "solving_time" to question.solvingTime
        )
    }

    fun logQuestionOpened(topicId: Int, levelNum: Int, questionId: Int) {
        event("question_opened", "topic_id" to topicId, "level" to levelNum, "question_id" to questionId)
    }

    fun logQuestionPassed(topicId: Int, levelNum: Int, questionId: Int) {
        event("question_passed", "topic_id" to topicId, "level" to levelNum, "question_id" to questionId)
    }

    fun logHintUsed(name: String, coins: Int) {
        event("hint_used", "hint" to name, "coins" to coins)
    }

    fun logShareQuestion(platformParam: String, question: QuestionModel) {
        event(
            "share_question",
            "platform" to platformParam,
            "topic_id" to question.topicId,
            "question_id" to question.questionId
        )
    }

    fun logLevelStarted(topicId: Int, levelNum: Int) {
        event("level_started", "topic_id" to topicId, "level" to levelNum)
    }

    /**
     * The arguments arrive level first but are logged topic first, like the other level events.
     */
    fun logLevelOpened(levelNum: Int, topicId: Int) {
        event("level_opened", "topic_id" to topicId, "level" to levelNum)
    }

    fun logLevelShown(levelNum: Int, topicId: Int) {
        event("level_shown", "topic_id" to topicId, "level" to levelNum)
    }

    fun logLevelMilestone(level: Int, topicId: Int) {
        event("level_milestone", "topic_id" to topicId, "level" to level)
    }

    /**
     * Logs the same event name and parameters as logLockedLevelClicked.
     */
    fun logLevelLocked(levelNum: Int, topicId: Int) {
        event("level_locked_clicked", "topic_id" to topicId, "level" to levelNum)
    }

    fun logLockedLevelClicked(levelNum: Int, topicId: Int) {
        event("level_locked_clicked", "topic_id" to topicId, "level" to levelNum)
    }

    fun logLaunchNumberEvent(count: Int) {
        // The count is part of the event name, so 3 logs "event: launch_3".
        event("launch_$count")
    }

    fun setLaunchCountProperty(count: Int) {
        userProperty("launch_count", count)
    }

    fun setQuestionsProperties() {
        userProperty("questions")
    }

    fun setFavoritesProperty() {
        userProperty("favorites")
    }
}
