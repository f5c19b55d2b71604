/*
 * Reports the maximum lives, taken directly from AppConstants.MAX_LIVES.
 */
package com.pribevel.helpers

import com.pribevel.utils.AppConstants

object LevelWaitConfig {
    fun getMaxLives(): Int = AppConstants.MAX_LIVES
}
