/*
 * Wraps one private SharedPreferences file with typed getters and setters for the current db type,
 * the premium flag, coins, lives, counters, the download and migration flags, the server URL and
 * the sound setting. Each getter supplies a default for a key that was never written. The counters
 * and the coin balance are read, changed and written back within one call. Product prices and
 * currency come from constants, not from preferences.
 */
package com.pribevel.managers

import android.content.Context
import android.content.SharedPreferences
import com.pribevel.enums.EIabProduct
import com.pribevel.utils.AppConstants

/**
 * The app's settings and player state in the SharedPreferences file "SharedPreferences". Setters
 * write with apply().
 */
class PreferencesManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(AppConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Key of every content query; the same as getUserId().
     */
    val language: String
        get() = getCurrentDbTypeCode()

    fun getUserId(): String = getCurrentDbTypeCode()

    /**
     * A missing stored code and an empty one both fall back to the code of
     * AppConstants.DEFAULT_DB_TYPE.
     */
    fun getCurrentDbTypeCode(): String =
        prefs.getString(KEY_CURRENT_DB_TYPE_CODE, null)?.takeIf { it.isNotEmpty() }
            ?: AppConstants.DEFAULT_DB_TYPE.code

    fun setCurrentDbTypeCode(code: String) {
        prefs.edit().putString(KEY_CURRENT_DB_TYPE_CODE, code).apply()
    }

    fun isPremium(): Boolean = prefs.getBoolean(KEY_PREMIUM, false)

    fun setPremium(premium: Boolean) {
        prefs.edit().putBoolean(KEY_PREMIUM, premium).apply()
    }

    /**
     * Store price of a product; 0.0 for an unknown id.
     */
    fun getProductPrice(productId: String): Double = PRODUCT_PRICES[productId] ?: 0.0

    fun getProductCurrency(productId: String): String = PRODUCT_CURRENCY

    fun getProductCurrencySymbol(productId: String): String = PRODUCT_CURRENCY_SYMBOL

    /**
     * Until the first write the balance is AppConstants.INITIAL_COINS, and addReward and
     * spendCoins start from that same default.
     */
    fun getCoins(): Int = prefs.getInt(KEY_COINS, AppConstants.INITIAL_COINS)

    fun addReward(coins: Int) {
        prefs.edit().putInt(KEY_COINS, getCoins() + coins).apply()
    }

    /**
     * The balance never goes below 0.
     */
    fun spendCoins(coins: Int) {
        // For example, a balance of 5 and a cost of 8 stores 0, not -3.
        prefs.edit().putInt(KEY_COINS, (getCoins() - coins).coerceAtLeast(0)).apply()
    }

    /**
     * Starts full at AppConstants.MAX_LIVES; in this class only resetLives writes the value.
     */
    fun getLives(): Int = prefs.getInt(KEY_LIVES, AppConstants.MAX_LIVES)

    fun resetLives() {
        prefs.edit().putInt(KEY_LIVES, AppConstants.MAX_LIVES).apply()
    }

    fun setLastLaunchTime(time: Long) {
        prefs.edit().putLong(KEY_LAST_LAUNCH_TIME, time).apply()
    }

    fun getLaunchCount(): Int = prefs.getInt(KEY_LAUNCH_COUNT, 0)

    fun increaseLaunchCount() {
        prefs.edit().putInt(KEY_LAUNCH_COUNT, getLaunchCount() + 1).apply()
    }

    fun getSolvedQuestionsCount(): Int = prefs.getInt(KEY_SOLVED_QUESTIONS_COUNT, 0)

    /**
     * apply changes the in-memory value at once, so ActionManager.advance, which reads the count
     * right after, sees the increase.
     */
    fun increaseSolvedQuestionsCount() {
        prefs.edit().putInt(KEY_SOLVED_QUESTIONS_COUNT, getSolvedQuestionsCount() + 1).apply()
    }

    fun isDbDownloaded(): Boolean = prefs.getBoolean(KEY_DB_DOWNLOADED, false)

    fun setDbDownloaded(downloaded: Boolean) {
        prefs.edit().putBoolean(KEY_DB_DOWNLOADED, downloaded).apply()
    }

    fun isMigrationNeeded(): Boolean = prefs.getBoolean(KEY_MIGRATION_NEEDED, false)

    fun setMigrationNeeded(needed: Boolean) {
        prefs.edit().putBoolean(KEY_MIGRATION_NEEDED, needed).apply()
    }

    /**
     * Base URL of the game-data server, ending with "/".
     */
    fun getGameDataBaseUrl(): String =
        prefs.getString(KEY_GAME_DATA_BASE_URL, null) ?: AppConstants.DEFAULT_GAME_DATA_BASE_URL

    fun setGameDataBaseUrl(url: String) {
        prefs.edit().putString(KEY_GAME_DATA_BASE_URL, url).apply()
    }

    /**
     * Plain concatenation that relies on the base ending with "/": a base of "B/" gives
     * "B/games/data/images".
     */
    fun getImagesBaseUrl(): String = getGameDataBaseUrl() + "games/data/images"

    /**
     * Sound is on until the user turns it off.
     */
    fun isSoundEnabled(): Boolean = prefs.getBoolean(KEY_SOUND_ENABLED, true)

    fun setSoundEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_SOUND_ENABLED, enabled).apply()
    }

    /**
     * Blocks until the values written so far are on disk.
     */
    fun save() {
        prefs.edit().commit()
    }

    companion object {
        /**
         * Unlike the other keys this one is public, so code outside the class can name it.
         */
        const val KEY_CURRENT_DB_TYPE_CODE = "currentDbTypeCode"
        private const val KEY_PREMIUM = "isPremium"
        private const val KEY_COINS = "coins"
        private const val KEY_LIVES = "lives"
        private const val KEY_LAST_LAUNCH_TIME = "lastLaunchTime"
        private const val KEY_LAUNCH_COUNT = "launchCount"
        private const val KEY_SOLVED_QUESTIONS_COUNT = "solvedQuestionsCount"
        private const val KEY_DB_DOWNLOADED = "isDbDownloaded"
        private const val KEY_MIGRATION_NEEDED = "isMigrationNeeded"
        private const val KEY_GAME_DATA_BASE_URL = "gameDataBaseUrl"
        private const val KEY_SOUND_ENABLED = "isSoundEnabled"

        private const val PRODUCT_CURRENCY = "USD"
        private const val PRODUCT_CURRENCY_SYMBOL = "$"
        /**
         * Fixed prices, all in PRODUCT_CURRENCY; they are not read from the store.
         */
        private val PRODUCT_PRICES = mapOf(
            EIabProduct.OPEN_LOCKED_LEVEL.productId to 0.99,
            EIabProduct.PREMIUM.productId to 2.99
        )
    }
}
