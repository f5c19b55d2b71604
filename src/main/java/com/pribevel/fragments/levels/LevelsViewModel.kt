/*
 * Drives the levels list screen. loadLevels builds open and locked list items from the level and
 * progress DAOs on the IO dispatcher and passes them to the UI through eventChannel. The click
 * handlers play sounds, log analytics and then either open a level or start the unlock flow.
 * Unlocking needs two calls in order: onLockedLevelClicked stores the level in selectedLockedLevel
 * and asks for a dialog. onAlertDialogAction then turns the user's confirmation into a purchase
 * event for that stored level.
 */
package com.pribevel.fragments.levels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.pribevel.sealedClasses.ListItem
import com.pribevel.dataClasses.LevelLockItem
import com.pribevel.dataClasses.LevelOpenItem
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.LevelModel
import com.pribevel.enums.EAlertDialogType
import com.pribevel.enums.EIabProduct
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager
import com.pribevel.managers.SoundManager
import com.pribevel.utils.extensions.formatPrice
import com.pribevel.utils.extensions.sendEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class LevelsViewModel(
    pribevelDb: PribevelDatabase,
    savedStateHandle: SavedStateHandle,
    private val preferencesManager: PreferencesManager,
    private val soundManager: SoundManager,
    private val analyticsEventsManager: AnalyticsEventsManager
) : BaseLevelViewModel(preferencesManager, savedStateHandle, pribevelDb) {
    private val eventChannel = Channel<UiEvent>(Channel.RENDEZVOUS)
    val eventFlow: Flow<UiEvent> = eventChannel.receiveAsFlow()

    /**
     * Stays true until the first NotifyRecycler is built, so only the first load reports freshly
     * created adapter data.
     */
    private var firstLoad = true
    /**
     * Holds the last locked level clicked. It is never cleared, so a later confirmation buys the
     * most recently clicked level.
     */
    private var selectedLockedLevel: LevelModel? = null

    sealed class UiEvent {
        data class NotifyRecycler(
            val data: List<ListItem>,
            val isAdapterDataCreatedForTheFirstTime: Boolean
        ) : UiEvent()

        data class NavigateToAllQuestionsFragment(val action: NavDirections) : UiEvent()
        data class ShowUnlockLevelDialog(val price: String, val levelNum: Int) : UiEvent()
        data class PurchaseLockedLevel(val levelModel: LevelModel) : UiEvent()
    }

    // Reported for the first level and for every fifth level
    private fun logLevelProgress(level: Int) {
        // Levels 1, 5, 10 and 15 are logged, while levels 2, 3, 4 and 6 are not.
        if (level == 1 || level % 5 == 0) {
            analyticsEventsManager.logLevelMilestone(level, topicId)
        }
    }

    private fun buildUnlockPrice(): String {
        val product = EIabProduct.OPEN_LOCKED_LEVEL
        val price = preferencesManager.getProductPrice(product.productId)
        val currencySymbol = preferencesManager.getProductCurrencySymbol(product.productId)
        // The formatted price is followed by the currency symbol with no space between them.
        return "${formatPrice(price)}$currencySymbol"
    }

    private fun navigateToLevel(levelModel: LevelModel) {
        val action = LevelsFragmentDirections.actionToAllQuestions(
            topicId,
            levelModel.levelNum,
            topicType,
            topicTitle
        )
        sendEvent(viewModelScope, eventChannel, UiEvent.NavigateToAllQuestionsFragment(action))
    }

    /**
     * Other dialog types are ignored. If no locked level was clicked first, nothing is sent.
     */
    fun onAlertDialogAction(dialogType: EAlertDialogType) {
        if (dialogType == EAlertDialogType.UNLOCK_LEVEL) {
            selectedLockedLevel?.let {
                sendEvent(viewModelScope, eventChannel, UiEvent.PurchaseLockedLevel(it))
            }
        }
    }

    fun onLockedLevelClicked(levelModel: LevelModel) {
        soundManager.playSound("locked")
        analyticsEventsManager.logLockedLevelClicked(levelModel.levelNum, topicId)

        // The price is read from preferences on each click, so updated product prices show up
        // without reloading.
        val price = buildUnlockPrice()
        selectedLockedLevel = levelModel
        sendEvent(viewModelScope, eventChannel, UiEvent.ShowUnlockLevelDialog(price, levelModel.levelNum))
    }

    /**
     * Unlike onOpenLevelClicked, this navigates with no sound, no analytics and no started flag.
     */
    fun onStartLevel(levelModel: LevelModel) {
        navigateToLevel(levelModel)
    }

    fun onOpenLevelClicked(levelModel: LevelModel) {
        soundManager.playSound("click")
        // The started flag is written only on the first open. The write runs in its own coroutine,
        // so navigation does not wait for it, and the levelModel passed in keeps its old isStarted
        // value.
        if (!levelModel.isStarted) {
            analyticsEventsManager.logLevelStarted(levelModel.topicId, levelModel.levelNum)
            viewModelScope.launch {
                levelDao.setLevelStarted(
                    preferencesManager.getUserId(),
                    levelModel.levelNum,
                    levelModel.topicId
                )
            }
        }
        analyticsEventsManager.logLevelOpened(levelModel.levelNum, topicId)
        logLevelProgress(levelModel.levelNum)
        navigateToLevel(levelModel)
    }

    fun loadLevels() {
        val dataForRecycler = ArrayList<ListItem>()
        // The user id is read before switching to the IO dispatcher.
        val userId = preferencesManager.getUserId()
        viewModelScope.launch(Dispatchers.IO) {
            val levels = levelDao.getLevels(userId, topicId)
            // A null count from the DAO counts as zero answered questions.
            val numberOfAnsweredQuestions =
                questionProgressDao.getAnsweredQuestionsCount(
                    userId,
                    topicId
                ) ?: 0

            var totalNumOfQuestions = 0
            // Levels are handled in the order the DAO returns them. Any level that comes before
            // level 1 is checked with a total of 0.
            levels.forEach {
                if (it.levelNum == 1) {
                    totalNumOfQuestions = it.totalNumberOfQuestions
                }
                // Unlocking depends on answers across the whole topic plus the question count of
                // level 1, not on the progress of the previous level.
                if (it.isLevelUnlocked(
                        numberOfAnsweredQuestions,
                        totalNumOfQuestions
                    )
                ) {
                    // The per-level answered count is queried only for open levels.
                    val answeredQuestions =
                        questionProgressDao.getAnsweredQuestionsCountInLevel(
                            userId,
                            topicId,
                            it.levelNum
                        ) ?: 0
                    val levelItem = LevelOpenItem(
                        it,
                        it.levelNum,
                        answeredQuestions,
                        it.totalNumberOfQuestions
                    )
                    dataForRecycler.add(ListItem.LevelOpenListItem(levelItem))
                } else {
                    // For example, if 30 answers are needed and 12 are done, the locked item shows
                    // 18 questions left.
                    val questionsLeft =
                        it.getNumOfQuestionsToUnlock(totalNumOfQuestions) - numberOfAnsweredQuestions
                    val lockItem = LevelLockItem(
                        it,
                        it.levelNum,
                        questionsLeft
                    )
                    dataForRecycler.add(ListItem.LevelLockListItem(lockItem))
                }
            }

            // The spacer is always the last item, even when there are no levels.
            dataForRecycler.add(ListItem.SpacerListItem)
            // Sent from the loading coroutine's own scope
            sendEvent(this, eventChannel, UiEvent.NotifyRecycler(dataForRecycler, firstLoad))
            // The event already holds the old flag value, so clearing it here affects only later
            // loads.
            firstLoad = false
        }
    }
}
