package com.pribevel.helpers

import com.pribevel.utils.AppConstants

object LivesStore {
    /**
     * Lives that fill the heart completely.
     */
    fun getMaxProgress(): Int = AppConstants.MAX_LIVES
}
