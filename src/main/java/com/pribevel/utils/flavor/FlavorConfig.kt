package com.pribevel.utils.flavor

import com.pribevel.utils.AppConstants

object FlavorConfig {
    /**
     * Enables the long-press coin reward on the main screen.
     */
    val isRewardEnabled: Boolean = true

    /**
     * Number of editions with content; the change-edition button shows only when it is above 1.
     */
    fun getDbTypeCount(): Int = AppConstants.DB_TYPE_LIST.size
}
