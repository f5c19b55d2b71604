package com.pribevel.dataClasses

import com.pribevel.db.models.LevelModel

/**
 * A locked level row of a multiple-choice topic; score is the points still needed to unlock it.
 */
data class LevelMcLockItem(
    val level: LevelModel,
    val levelNum: Int,
    val score: Int
)
