package com.pribevel.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-topic counters of wrong answers and hints used. One row per topic, created with the
 * downloaded game data.
 */
@Entity(tableName = "stats")
data class StatsModel(
    @PrimaryKey val topicId: Int,
    val wrongAnswers: Int = 0,
    val revealAnswerHints: Int = 0,
    val revealOneDifferenceHints: Int = 0,
    val zoomOutHints: Int = 0,
    val removeAnswerHints: Int = 0,
    val tapHints: Int = 0,
    val revealLetterHints: Int = 0
)
