package com.pribevel.db.models

import androidx.annotation.DrawableRes
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pribevel.enums.EQuestionImageType
import com.pribevel.findthedifference.R

/**
 * One question of a level.
 *
 * - position: 1-based number of the question in its level.
 * - questionTxt: the emoji string of a TYPE_EMOJI question, else a short text (the MC question).
 * - answer: the word to spell (word topics).
 * - lastTry: the word screen's blocks, one char per answer char: '#' empty, '@' revealed by a
 *   hint, any other char the letter tried there.
 * - status: 0 new, 1 tried, 2 solved, 3 answered wrong (MC).
 * - solvingTime: seconds.
 * - diffImage: the second picture of a find-the-difference question.
 */
@Entity(tableName = "questions")
data class QuestionModel(
    @PrimaryKey val questionId: Int,
    val dbTypeCode: String,
    val topicId: Int,
    val levelNum: Int,
    val position: Int,
    val questionImageType: EQuestionImageType,
    val folder: String = "",
    val image: String = "",
    val diffImage: String = "",
    val questionTxt: String = "",
    val answer: String = "",
    var lastTry: String = EMPTY_BLOCK.toString().repeat(answer.length),
    var status: Int = 0,
    var solvingTime: Long = 0L,
    val zoomScale: Float = 1f,
    val tapPoints: List<TapPoint> = emptyList(),
    val ftdPoints: List<FtdPoint> = emptyList(),
    val mcAnswers: List<String> = emptyList(),
    val mcCorrectAnswerIndex: Int = 0,
    var isZoomOutHintUsed: Boolean = false,
    val copyRightsTxt: String = "",
    val copyRightsLink: String = ""
) {
    val isQuestionSolved: Boolean
        get() = status == STATUS_SOLVED

    val isFoundAllFtdPoints: Boolean
        get() = ftdPoints.all { it.isFound }

    val solvedFtdPointsCount: Int
        get() = ftdPoints.count { it.isFound }

    val answersCount: Int
        get() = mcAnswers.size

    /**
     * The MC answers in the order they are shown.
     */
    val currentMcAnswers: List<String>
        get() = mcAnswers

    /**
     * Index of the correct answer in currentMcAnswers.
     */
    val currentCorrectAnswerIndex: Int
        get() = mcCorrectAnswerIndex

    fun addTime(seconds: Long) {
        solvingTime += seconds
    }

    companion object {
        const val STATUS_SOLVED = 2
        const val EMPTY_BLOCK = '#'
        const val GOLD_MAX_SECONDS = 30L
        const val SILVER_MAX_SECONDS = 90L

        /**
         * Gold up to 30 s, silver up to 90 s, bronze above.
         */
        @DrawableRes
        fun getMedalResForTime(solvingTime: Long): Int = when {
            solvingTime <= GOLD_MAX_SECONDS -> R.drawable.ic_medal_gold
            solvingTime <= SILVER_MAX_SECONDS -> R.drawable.ic_medal_silver
            else -> R.drawable.ic_medal_bronze
        }
    }
}
