package com.pribevel.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pribevel.db.PribevelDatabase
import com.pribevel.enums.ETopicType
import com.pribevel.fragments.questions.QuestionViewModel
import com.pribevel.managers.PreferencesManager
import com.pribevel.utils.extensions.sendEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * State shared by the screens of MainActivity.
 */
class MainSharedViewModel(
    private val preferencesManager: PreferencesManager,
    private val pribevelDatabase: PribevelDatabase
) : ViewModel() {

    private val eventChannel = Channel<Event>(Channel.BUFFERED)
    val events = eventChannel.receiveAsFlow()

    /** True once the splash screen has left for the first screen. */
    var isNavigated = false
        private set

    /** The level a finished MC game asked to refresh, taken once by the levels screen. */
    var levelToUpdate: LevelUpdate? = null
        private set

    /** The last word-question result, taken by the screen that shows it. */
    var lastResult: Pair<Int, Boolean>? = null
        private set

    fun markNavigated() {
        isNavigated = true
    }

    /** A level's question was solved: the level's completion is reported. */
    fun openNextLevel(levelNum: Int, topicId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val topic = pribevelDatabase.topicDao().getTopicsByDbType(preferencesManager.getCurrentDbTypeCode())
                .firstOrNull { it.topicId == topicId } ?: return@launch
            sendEvent(eventChannel, Event.LevelCompleted(topic.topicType, levelNum))
        }
    }

    fun markLevelNeedToBeUpdated(
        topicId: Int,
        questionType: QuestionViewModel.QuestionType,
        shouldAvoidInterstitial: Boolean
    ) {
        levelToUpdate = LevelUpdate(topicId, questionType, shouldAvoidInterstitial)
    }

    fun takeLevelToUpdate(): LevelUpdate? = levelToUpdate.also { levelToUpdate = null }

    fun showResult(result: Int, passed: Boolean) {
        lastResult = result to passed
    }

    data class LevelUpdate(
        val topicId: Int,
        val questionType: QuestionViewModel.QuestionType,
        val shouldAvoidInterstitial: Boolean
    )

    sealed class Event {
        data class LevelCompleted(val topicType: ETopicType, val levelNum: Int) : Event()
    }
}
