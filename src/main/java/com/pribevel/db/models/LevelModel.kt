package com.pribevel.db.models

import androidx.room.Entity

/**
 * One level of a topic. score is the number of solved questions of the level (refreshed by
 * LevelDao.updateLastTry); lastTimeTried is in epoch milliseconds, 0 = never tried.
 */
@Entity(tableName = "levels", primaryKeys = ["dbTypeCode", "topicId", "levelNum"])
data class LevelModel(
    val dbTypeCode: String,
    val topicId: Int,
    val levelNum: Int,
    val totalNumberOfQuestions: Int,
    var isStarted: Boolean = false,
    var lastTimeTried: Long = 0L,
    var isPurchased: Boolean = false,
    var tryCount: Int = 0,
    var score: Int = 0
) {
    /**
     * score as a whole percentage of totalNumberOfQuestions, rounded down; 0 for an empty level.
     */
    val scoreAsPercent: Int
        get() = if (totalNumberOfQuestions == 0) 0 else score * 100 / totalNumberOfQuestions

    /**
     * Answered questions of the whole topic needed to open this level:
     * (levelNum - 1) * ceil(totalOfLevel1 * 60%). With 10 questions in level 1, level 2 needs 6,
     * level 3 needs 12; level 1 needs 0.
     */
    fun getNumOfQuestionsToUnlock(totalOfLevel1: Int): Int =
        (levelNum - 1) * percentRoundedUp(totalOfLevel1)

    /**
     * Level 1 and a purchased level are always open; any other level opens once answered (solved
     * questions of the topic) reaches getNumOfQuestionsToUnlock(totalOfLevel1).
     */
    fun isLevelUnlocked(answered: Int, totalOfLevel1: Int): Boolean =
        levelNum == 1 || isPurchased || answered >= getNumOfQuestionsToUnlock(totalOfLevel1)

    /**
     * MC score of the whole topic needed to open this level, the same rule as
     * getNumOfQuestionsToUnlock: (levelNum - 1) * ceil(topicQuestionSize * 60%), where
     * topicQuestionSize is the question count of level 1.
     */
    fun getScoreToUnlock(topicQuestionSize: Int): Int =
        (levelNum - 1) * percentRoundedUp(topicQuestionSize)

    /**
     * Level 1 and a purchased level are always open; any other MC level opens once totalScore (the
     * sum of the topic's level scores) reaches getScoreToUnlock(topicQuestionSize).
     */
    fun isLevelMcUnlocked(totalScore: Int, topicQuestionSize: Int): Boolean =
        levelNum == 1 || isPurchased || totalScore >= getScoreToUnlock(topicQuestionSize)

    private fun percentRoundedUp(count: Int): Int =
        (count * UNLOCK_PERCENT + 99) / 100

    companion object {
        const val UNLOCK_PERCENT = 60
    }
}
