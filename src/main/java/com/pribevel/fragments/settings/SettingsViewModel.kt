package com.pribevel.fragments.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.TopicStats
import com.pribevel.managers.ActionManager
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager

/**
 * View model of the settings screens: the sound setting and the per-topic counters of the
 * statistics screen. Built by SettingsViewModelFactory; SettingsViewModelInjector sets
 * [analyticsEventsManager].
 */
class SettingsViewModel(
    app: Application,
    private val preferences: PreferencesManager,
    @Suppress("UNUSED_PARAMETER") actionManager: ActionManager,
    db: PribevelDatabase
) : AndroidViewModel(app) {

    lateinit var analyticsEventsManager: AnalyticsEventsManager

    private val statsDao = db.statsDao()

    fun isSoundEnabled(): Boolean = preferences.isSoundEnabled()

    fun setSoundEnabled(enabled: Boolean) {
        preferences.setSoundEnabled(enabled)
        analyticsEventsManager.logEvent(if (enabled) "settings_sound_on" else "settings_sound_off")
    }

    /**
     * The counters of every topic of the current db type, in topic order.
     */
    suspend fun getStats(): List<TopicStats> = statsDao.getStats(preferences.getCurrentDbTypeCode())
}
