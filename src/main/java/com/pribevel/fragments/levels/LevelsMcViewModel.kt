/*
 * Builds the multiple-choice level list for one topic and reacts to level taps, unlock dialogs and
 * retry dialogs. Level rows are read from levelDao on an IO coroutine and split into open and
 * locked items. A tapped level either starts a game or triggers a retry dialog, depending on the
 * retry wait check. Every result goes to the view as a UiEvent through one Channel. selectedLevel
 * links onLevelLocked to onDialogAction, so the unlock dialog only emits a purchase for a level
 * that was tapped while locked.
 */
package com.pribevel.fragments.levels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.pribevel.config.AppConfig
import com.pribevel.dataClasses.LevelMcLockItem
import com.pribevel.dataClasses.LevelMcOpenItem
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.LevelModel
import com.pribevel.enums.EAlertDialogType
import com.pribevel.enums.EIabProduct
import com.pribevel.sealedClasses.ListItem
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager
import com.pribevel.managers.SoundManager
import com.pribevel.utils.TimeUtils
import com.pribevel.utils.extensions.formatPrice
import com.pribevel.utils.extensions.sendEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class LevelsMcViewModel(
    private val preferences: PreferencesManager,
    private val analyticsEvents: AnalyticsEventsManager,
    private val soundManager: SoundManager,
    pribevelDb: PribevelDatabase,
    savedStateHandle: SavedStateHandle
) : BaseLevelViewModel(preferences, savedStateHandle, pribevelDb) {

    /**
     * Set only in onLevelLocked. While it is null, confirming an UNLOCK_LEVEL dialog emits
     * nothing.
     */
    private var selectedLevel: LevelModel? = null
    private val _uiEvent = Channel<UiEvent>()
    /**
     * receiveAsFlow hands each event to a single collector and consumes it, so an event is not
     * replayed to a later collector.
     */
    val uiEvent = _uiEvent.receiveAsFlow()

    fun onViewAttached() = Unit

    fun init() {
        val data = mutableListOf<ListItem>()
        val userId = preferences.getUserId()

        viewModelScope.launch(Dispatchers.IO) {
            val list = levelDao.getLevels(userId, topicId)
            val totalScore = levelDao.getTotalScore(userId, topicId) ?: 0
            // Levels are checked in list order. Any level that comes before level 1 is tested with
            // a question size of 0.
            var topicQuestionSize = 0

            list.forEach { level ->
                if (level.levelNum == 1) {
                    topicQuestionSize = level.totalNumberOfQuestions
                }

                if (level.isLevelMcUnlocked(totalScore, topicQuestionSize)) {
                    data.add(
                        ListItem.OpenLevelItem(
                            levelMcOpenItem = LevelMcOpenItem(level, level.levelNum)
                        )
                    )
                } else {
                    // Points still missing to unlock this level. For example, if getScoreToUnlock
                    // gives 40 and totalScore is 25, the locked item shows 15.
                    val score = level.getScoreToUnlock(topicQuestionSize) - totalScore
                    data.add(
                        ListItem.LockedLevelItem(
                            levelMcLockItem = LevelMcLockItem(level, level.levelNum, score)
                        )
                    )
                }
            }
            // Added after every level, so the spacer is always the last row.
            data.add(ListItem.SpacerListItem)
            sendEvent(_uiEvent, UiEvent.AfterInit(data, isPremium))
        }
    }

//region UI actions

    fun onDialogAction(dialogType: EAlertDialogType) {
        when (dialogType) {
            EAlertDialogType.UNLOCK_LEVEL -> selectedLevel?.let { level ->
                viewModelScope.sendEvent(_uiEvent, UiEvent.PurchaseLockedLevel(level))
            }
            else -> Unit
        }
    }

    fun onLevelTapped(levelModel: LevelModel) {
        soundManager.playSound("click")
        // The result is a pair: whether the level may be played now, and the milliseconds left
        // until the wait ends.
        val (readyForAction, timeRemaining) = computeRetryWait(
            lastTimeTried = levelModel.lastTimeTried,
            score = levelModel.scoreAsPercent,
            isPurchased = levelModel.isPurchased
        )
        if (readyForAction) {
            viewModelScope.sendEvent(_uiEvent, UiEvent.InitGameData(levelModel, false))
        } else { // not ready for action. show retry options
            viewModelScope.sendEvent(
                _uiEvent,
                UiEvent.ShowRetryDialog(
                    topicId,
                    levelNum = levelModel.levelNum,
                    timeRemaining = timeRemaining
                )
            )
        }
    }

    /**
     * Gives the same result as onLevelTapped, click sound and wait check included.
     */
    fun onLevelClicked(levelModel: LevelModel) {
        onLevelTapped(levelModel)
    }

    /**
     * Skips the click sound and the retry wait check, and always requests game data.
     */
    fun onLevelSelectedWithoutCheck(levelModel: LevelModel) {
        viewModelScope.sendEvent(_uiEvent, UiEvent.InitGameData(levelModel, false))
    }

    fun onLevelLocked(levelModel: LevelModel) {
        soundManager.playSound("locked")
        analyticsEvents.logLevelLocked(levelModel.levelNum, topicId)

        val price = getOpenLockedLevelPrice()
        // Remembered here so that onDialogAction can tell which level to buy when the unlock
        // dialog is confirmed.
        selectedLevel = levelModel
        viewModelScope.sendEvent(_uiEvent, UiEvent.ShowUnlockLevelDialog(price, levelModel.levelNum))
    }

    fun onLevelOpened(levelModel: LevelModel, showInterstitial: Boolean) {
        trackLevelShown(levelModel.levelNum)

        // Only the first opening logs the start and writes the started flag. That database write
        // runs on IO without being awaited, so the navigation event below does not wait for it.
        if (!levelModel.isStarted) {
            analyticsEvents.logLevelStarted(topicId, levelModel.levelNum)
            viewModelScope.launch(Dispatchers.IO) {
                levelDao.setLevelStarted(preferences.getUserId(), levelModel.levelNum, topicId)
            }
        }
        val args = QuestionArgs(topicId, topicType, topicTitle, levelModel.levelNum)
        val action = LevelsMcFragmentDirections.actionToQuestionMcFragment(args)

        viewModelScope.sendEvent(_uiEvent, UiEvent.NavigateToQuestions(action))
    }

    fun refreshPremiumState() {
        viewModelScope.sendEvent(_uiEvent, UiEvent.UpdatePremiumInRecycler(preferences.isPremium()))
    }

    fun onRetryDialogDismissed(retry: Boolean, levelNum: Int) {
        if (retry) {
            viewModelScope.launch(Dispatchers.IO) {
                // Reads the level again from the database instead of using a cached model. If no
                // row is found, nothing is sent.
                levelDao.getLevel(preferences.getUserId(), topicId, levelNum)?.let {
                    sendEvent(_uiEvent, UiEvent.InitGameData(it, false))
                }
            }
        }
    }

    // Only the first level and every fifth level are reported
    private fun trackLevelShown(levelNum: Int) {
        if (levelNum == 1 || levelNum % 5 == 0) {
            analyticsEvents.logLevelShown(levelNum, topicId)
        }
    }

    // A level can be replayed once the wait time passed, or when it is fully solved, purchased or the user is premium
    private fun computeRetryWait(lastTimeTried: Long, score: Int, isPurchased: Boolean): Pair<Boolean, Long> {
        val timePassedSinceLastTime = System.currentTimeMillis() - lastTimeTried
        val wait = TimeUtils.toMillis(AppConfig.getRetryWaitTime())
        val ready = timePassedSinceLastTime >= wait || score == 100 || preferences.isPremium() || isPurchased
        // Computed even when the level is already ready, so it can be negative. With a 60000 ms
        // wait, 45000 ms passed gives 15000. With 70000 ms passed it gives -10000, and ready is
        // true.
        val timeRemaining = wait - timePassedSinceLastTime
        return ready to timeRemaining
    }

    private fun getOpenLockedLevelPrice(): String {
        val product = EIabProduct.OPEN_LOCKED_LEVEL
        val formatPrice = formatPrice(preferences.getProductPrice(product.productId))
        val currency = preferences.getProductCurrency(product.productId)
        // The formatted amount and the currency string are joined with nothing between them.
        return formatPrice + currency
    }

//endregion

    //region One-time events
    sealed class UiEvent {
        /**
         * data holds the open, locked and spacer items in display order. isPremium is the value
         * from the base view model at the time of sending.
         */
        data class AfterInit(val data: List<ListItem>, val isPremium: Boolean) : UiEvent()
        data class UpdatePremiumInRecycler(val isPremium: Boolean) : UiEvent()
        /**
         * timeRemaining is in milliseconds, taken from computeRetryWait.
         */
        data class ShowRetryDialog(val topicId: Int, val levelNum: Int, val timeRemaining: Long) : UiEvent()
        /**
         * Every send in this view model passes false here.
         */
        data class InitGameData(val levelModel: LevelModel, val shouldShowInterstitial: Boolean) : UiEvent()
        data class ShowUnlockLevelDialog(val price: String, val levelNum: Int) : UiEvent()
        /**
         * Holds the directions built in onLevelOpened, which carry the QuestionArgs for the chosen
         * level.
         */
        data class NavigateToQuestions(val action: NavDirections) : UiEvent()
        data class PurchaseLockedLevel(val levelModel: LevelModel) : UiEvent()
    }
//endregion
}
