package com.pribevel.game

import com.pribevel.utils.AppConstants

object QuestionManager {
    /**
     * Lives a find-the-difference question starts with.
     */
    fun getLevelLives(): Int = AppConstants.MAX_LIVES
}
