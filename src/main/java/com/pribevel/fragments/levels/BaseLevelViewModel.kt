/*
 * Shared base for the level screens. It reads the topic arguments from the SavedStateHandle, hands
 * the database DAOs to subclasses and turns back presses into NavigationEvent values. Events go
 * through a rendezvous channel exposed as a flow, so each send waits until a collector takes it.
 * emitEvent launches one coroutine per event so the caller never waits for the UI.
 */
package com.pribevel.fragments.levels

import androidx.annotation.IdRes
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.pribevel.db.PribevelDatabase
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.managers.PreferencesManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

abstract class BaseLevelViewModel(
    private val preferencesManager: PreferencesManager,
    private val savedStateHandle: SavedStateHandle,
    pribevelDb: PribevelDatabase
) : ViewModel() {
    /**
     * With RENDEZVOUS there is no buffer, and receiveAsFlow gives each event to only one
     * collector.
     */
    private val navigationChannel =
        Channel<NavigationEvent>(Channel.RENDEZVOUS)
    val navigationFlow: Flow<NavigationEvent> = navigationChannel.receiveAsFlow()

    protected val topicDao =
        pribevelDb.topicDao()
    protected val questionProgressDao =
        pribevelDb.questionProgressDao()
    private val statsDao =
        pribevelDb.statsDao()
    protected val levelDao =
        pribevelDb.levelDao()
    /**
     * Read again from saved state on every access. It falls back to -1 when the argument is
     * absent.
     */
    protected val topicId get() = savedStateHandle.get<Int>("topicId") ?: -1
    protected val topicTitle
        get() = savedStateHandle.get<String>("topicTitle")
            ?: ""
    /**
     * Falls back to TYPE_NORMAL when no topic type was passed.
     */
    protected val topicType
        get() = savedStateHandle.get<ETopicType>(
            "topicType"
        ) ?: ETopicType.TYPE_NORMAL
    val isPremium get() = preferencesManager.isPremium()

    sealed class NavigationEvent {
        object NavigateToDefaultScreen : NavigationEvent()
        data class NavigateBackViaNavController(@IdRes val destination: Int) : NavigationEvent()
    }

    /**
     * A null controller skips the topic query and asks the screen for its default navigation
     * instead.
     */
    fun navigateBack(navController: NavController?) {
        if (navController != null) {
            // With a controller, go back to the main screen when there is a single topic
            runBlocking {
                val topics =
                    topicDao.getTopics(preferencesManager.getUserId())
                if (topics.size == 1) {
                    emitEvent(NavigationEvent.NavigateBackViaNavController(R.id.mainFragment))
                } else {
                    emitEvent(NavigationEvent.NavigateBackViaNavController(R.id.topicsFragment))
                }
            }
        } else {
            emitEvent(NavigationEvent.NavigateToDefaultScreen)
        }
    }

    /**
     * The send suspends until navigationFlow is collected. Each event therefore waits in its own
     * coroutine, and the coroutine is cancelled with viewModelScope.
     */
    private fun emitEvent(event: NavigationEvent) {
        viewModelScope.launch {
            navigationChannel.send(event)
        }
    }
}
