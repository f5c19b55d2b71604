package com.pribevel.dataClasses

import com.pribevel.db.models.LevelModel

/**
 * A locked level row; questionsLeft is how many more answers unlock it.
 */
data class LevelLockItem(
    val level: LevelModel,
    val levelNum: Int,
    val questionsLeft: Int
)
