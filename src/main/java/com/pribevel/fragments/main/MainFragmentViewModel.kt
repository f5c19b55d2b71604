/*
 * Drives the main screen. Constructor checks run once when the view model is created, and click
 * handlers play a sound, sometimes log analytics, then push a ViewModelAction describing what the
 * screen should do. All actions go into one channel exposed as the actions flow, so the fragment
 * must collect it to receive navigation, loader, icon and balloon updates. The start flow reads
 * the current database type from preferences, queries its topics, and picks the destination from
 * how many topics there are and, for a single topic, from its type.
 */
package com.pribevel.fragments.main

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.dao.TopicDao
import com.pribevel.enums.ETopicType
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.ActionManager
import com.pribevel.managers.PreferencesManager
import com.pribevel.managers.SoundManager
import com.pribevel.helpers.MigrationHelper
import com.pribevel.service.MigrationDbService
import com.pribevel.utils.AppUtils
import com.pribevel.utils.Logger
import com.pribevel.utils.extensions.launchAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class MainFragmentViewModel(
    private val application: Application,
    private val migrationHelper: MigrationHelper,
    private val preferencesManager: PreferencesManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val soundManager: SoundManager,
    private val actionManager: ActionManager,
    pribevelDatabase: PribevelDatabase
) : ViewModel() {

    /**
     * The channel is rendezvous by default, so a send waits until the collector takes the item.
     * receiveAsFlow hands each action to only one collector, and events are not replayed to later
     * collectors.
     */
    private val actionChannel = Channel<ViewModelAction>()
    val actions = actionChannel.receiveAsFlow()

    private val topicDao: TopicDao = pribevelDatabase.topicDao()

    /**
     * The balloon check runs before the migration check, and both run once per view model
     * instance.
     */
    init {
        showDbTypeBalloonIfNeeded()
        startMigrationDbForegroundServiceIfNeeded()
    }

    private fun showDbTypeBalloonIfNeeded() {
        if (actionManager.getPendingActions().contains(AppUtils.getActionKey(application))) {
            val dbTypeCode = preferencesManager.getCurrentDbTypeCode()
            viewModelScope.launchAction(actionChannel, ViewModelAction.ShowNewDbTypeBalloon(dbTypeCode))
        }
        // This clears every pending action, not only the key checked above, and does so whether or
        // not the balloon was queued, so a later view model will not show it again.
        actionManager.getPendingActions().clear()
    }

    private fun startMigrationDbForegroundServiceIfNeeded() {

        // The service starts only when migration is needed and it is not already running; the
        // early return then skips the final log.
        if (migrationHelper.isMigrationNeeded()) {

            if (!MigrationDbService.isRunning()) {

                Logger.log("${MainFragmentViewModel::class.java.simpleName}-> startMigrationDbForegroundServiceIfNeeded: Migration NEEDED", true)

                analyticsEventsManager.logEvent("migration_service_launched")
                analyticsEventsManager.logServiceEvent("service_launched")

                application.applicationContext.let { context ->
                    MigrationDbService.startService(context)
                }
                return
            }

        }

        // This is reached both when no migration is needed and when a needed migration's service
        // is already running.
        Logger.log("${MainFragmentViewModel::class.java.simpleName}-> startMigrationDbForegroundServiceIfNeeded: No NEED for migration", true)
    }

    fun initDbTypeImage() {
        viewModelScope.launchAction(actionChannel, ViewModelAction.InitDbTypeImage(preferencesManager.getCurrentDbTypeCode()))
    }

    fun onChangeDbTypeClicked() {
        soundManager.playSound("click")
        val action = MainFragmentDirections.toChangeDbTypeDialog()
        viewModelScope.launchAction(actionChannel, ViewModelAction.Navigate(action))
    }

    fun onRewardClicked() {
        soundManager.playSound("reward")
        preferencesManager.addReward(10000)
    }

    fun updatePremiumIcon() {
        // The icon is shown only for users who are not premium.
        viewModelScope.launchAction(
            actionChannel,
            ViewModelAction.InitPremiumIcon(!preferencesManager.isPremium())
        )
    }

    fun onHideClicked() {
        soundManager.playSound("click")
        viewModelScope.launchAction(actionChannel, ViewModelAction.HideAction)
    }

    fun onCloseClicked() {
        soundManager.playSound("click")
        viewModelScope.launchAction(actionChannel, ViewModelAction.CloseAction)
    }

    fun hidePremiumIcon() {
        viewModelScope.launchAction(actionChannel, ViewModelAction.InitPremiumIcon(false))
    }

    fun onSettingsClicked() {
        soundManager.playSound("click")
        val action = MainFragmentDirections.toSettings()
        viewModelScope.launchAction(actionChannel, ViewModelAction.Navigate(action))
    }

    fun onStartClicked() {

        soundManager.playSound("click")
        analyticsEventsManager.logEvent("start_click")

        // The query runs on the IO dispatcher. The loader is switched on before it and off after
        // whichever navigation is chosen.
        viewModelScope.launch(Dispatchers.IO) {

            launchAction(actionChannel, ViewModelAction.SetLoader(true))

            val dbTypeCode = preferencesManager.getCurrentDbTypeCode()

            val topics = topicDao.getTopicsByDbType(dbTypeCode)

            // If exactly one topic is found, open its levels
            if (topics.size == 1) {
                // Example: with one TYPE_FTD topic, the levels screen opens directly with that
                // topic's id, type and title; with zero or two topics, the else branch opens the
                // topic list.
                topics[0].also { topicModel ->
                    val topicTitle = topicModel.title
                    val topicType = topicModel.topicType

                    // Any topic type other than the three named ones matches the empty else
                    // branch, so nothing navigates and only the loader is hidden.
                    when (topicModel.topicType) {
                        ETopicType.TYPE_MC -> {
                            val action = MainFragmentDirections.toLevelsMcFragment(
                                topicId = topicModel.topicId,
                                topicType = topicType,
                                topicTitle = topicTitle
                            )
                            launchAction(actionChannel, ViewModelAction.Navigate(action))
                        }

                        ETopicType.TYPE_NORMAL, ETopicType.TYPE_FTD -> {
                            val action = MainFragmentDirections.toLevelsFragment(
                                topicId = topicModel.topicId,
                                topicType = topicType,
                                topicTitle = topicTitle
                            )
                            launchAction(actionChannel, ViewModelAction.Navigate(action))
                        }

                        else -> {
                        }

                    }
                }
            } else {
                // Otherwise open the list of topics
                val action = MainFragmentDirections.toTopicsFragment()
                launchAction(actionChannel, ViewModelAction.Navigate(action))
            }


            launchAction(actionChannel, ViewModelAction.SetLoader(false))
        }

    }

    /**
     * Each subclass is one instruction for the fragment. HideAction and CloseAction carry no data,
     * so they are single objects.
     */
    sealed class ViewModelAction {
        data class Navigate(val action: NavDirections) : ViewModelAction()
        data class SetLoader(val shouldShow: Boolean) : ViewModelAction()
        object HideAction : ViewModelAction()
        object CloseAction : ViewModelAction()
        data class InitPremiumIcon(val shouldShow: Boolean) : ViewModelAction()
        data class InitDbTypeImage(val currentDbTypeCode: String) : ViewModelAction()
        data class ShowNewDbTypeBalloon(val currentDbTypeCode: String) : ViewModelAction()
    }
}
