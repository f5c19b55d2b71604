package com.pribevel.dataClasses

import com.pribevel.db.models.LevelModel

/**
 * An unlocked level row of a multiple-choice topic.
 */
data class LevelMcOpenItem(
    val level: LevelModel,
    val levelNum: Int
)
