package com.pribevel.fragments.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager

/**
 * View model of the about screen. Built by AboutViewModelFactory; AboutViewModelInjector sets
 * [analyticsEventsManager].
 */
class AboutViewModel(
    app: Application,
    @Suppress("UNUSED_PARAMETER") preferences: PreferencesManager
) : AndroidViewModel(app) {

    lateinit var analyticsEventsManager: AnalyticsEventsManager

    /**
     * The version name from the app's manifest.
     */
    val versionName: String = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""

    /**
     * Logs a tap on one of the about screen's links; [link] names it ("facebook", "privacy_policy" …).
     */
    fun logLinkClicked(link: String) {
        analyticsEventsManager.logEvent("about_$link")
    }
}
