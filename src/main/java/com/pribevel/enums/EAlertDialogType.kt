package com.pribevel.enums

/**
 * Tells the screen which alert dialog's button was pressed.
 */
enum class EAlertDialogType {
    APP_MUST_UPDATE,
    SPLASH_NO_INTERNET,
    UNLOCK_LEVEL,
    QUIT_LEVEL_MC,
    NOT_ENOUGH_COINS
}
