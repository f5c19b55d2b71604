package com.pribevel.utils

import com.pribevel.enums.EDbType
import com.pribevel.enums.EDbTypeCategory

object AppConstants {
    val DB_TYPE_CATEGORY: EDbTypeCategory = FlavorConsts.DB_TYPE_CATEGORY
    val DEFAULT_DB_TYPE: EDbType = EDbType.EN

    /**
     * The editions that have content on the game-data server.
     */
    val DB_TYPE_LIST: List<EDbType> = listOf(EDbType.EN, EDbType.FR)

    const val MAX_LIVES = 3
    const val INITIAL_COINS = 200

    /**
     * ActionManager.hasPending turns true after every this many solved questions.
     */
    const val ACTIONS_INTERVAL = 3

    const val SHARED_PREFERENCES_NAME = "SharedPreferences"
    const val DEFAULT_GAME_DATA_BASE_URL = "http://www.gamehost.example/"
}
