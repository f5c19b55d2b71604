/*
 * Runs the app's one-time startup work and its shutdown. initAppCoreData starts purchases and
 * sounds, records the launch in preferences, then sends launch and content properties to
 * analytics, and a flag makes later calls on the same instance do nothing. destroy releases the
 * sound and purchase managers.
 */
package com.pribevel.helpers

import android.content.Context
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager
import com.pribevel.billing.PurchaseManager
import com.pribevel.managers.SoundManager
import com.pribevel.utils.Logger

class AppInitializer(
    context: Context, private val analyticsManager: AnalyticsEventsManager,
    private val preferencesManager: PreferencesManager, private val soundManager: SoundManager,
    private val purchaseManager: PurchaseManager
) {
    var coreDataReady = false
    /**
     * Set to true after the first initAppCoreData call and never reset, so even after destroy this
     * instance will not initialize again.
     */
    private var initialized = false
    private fun recordLaunchTime() {

        // Keep time of launch
        preferencesManager.setLastLaunchTime(System.currentTimeMillis())
        preferencesManager.increaseLaunchCount()
    }

    private fun refreshPurchases() {
        purchaseManager.initialize()
    }

    private fun startSounds() {
        soundManager.initialize()
    }

    private fun initAnalyticsCounters() {

        // Send events for the first 20 launches only
        val launchCount: Int = preferencesManager.getLaunchCount()
        // Example: a stored count of 20 still logs a launch-number event and 21 does not. The
        // count property below is set on every launch.
        if (launchCount <= 20) {
            analyticsManager.logLaunchNumberEvent(launchCount)
        }

        analyticsManager.setLaunchCountProperty(launchCount)

        analyticsManager.setQuestionsProperties()

        analyticsManager.setFavoritesProperty()
    }

    fun destroy() {
        Logger.log(AppInitializer::class.java.simpleName + "-> destroy")
        soundManager.release()
        purchaseManager.release()
    }

    fun initAppCoreData() {
        Logger.log(AppInitializer::class.java.simpleName + " -> initAppCoreData: isInitialized: " + initialized)
        if (!initialized) {
            refreshPurchases()
            startSounds()
            // Runs before initAnalyticsCounters, so the count read there reflects this launch's
            // increaseLaunchCount call.
            recordLaunchTime()
            initAnalyticsCounters()
        }
        initialized = true
    }
}
