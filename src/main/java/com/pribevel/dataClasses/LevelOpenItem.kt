package com.pribevel.dataClasses

import com.pribevel.db.models.LevelModel

/**
 * An unlocked level row of a normal or find-the-difference topic.
 */
data class LevelOpenItem(
    val level: LevelModel,
    val levelNum: Int,
    val answeredQuestions: Int,
    val totalNumberOfQuestions: Int
)
