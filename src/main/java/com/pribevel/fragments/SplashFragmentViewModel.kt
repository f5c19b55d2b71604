package com.pribevel.fragments

import android.app.Application
import android.os.Bundle
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.QuestionModel
import com.pribevel.db.models.TopicModel
import com.pribevel.enums.ETopicType
import com.pribevel.helpers.IntentHelper
import com.pribevel.managers.PreferencesManager
import com.pribevel.network.GameDataRepository
import com.pribevel.network.Result
import com.pribevel.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Loads the game data on the first launch and then tells the splash screen where to go.
 *
 * Load results: NetworkError (no connection) -> NoInternet; Failure with an HTTP status ->
 * ConnectionFailed; any other Failure, or an error while storing -> LoadFailed; a successful load
 * whose minVersionCode is above this build's versionCode -> MustUpdate.
 *
 * Where to go: if the current db type has a question that was opened and left unsolved (status 1),
 * the first one in topic, level and question order is resumed on the question screen of its
 * topic's type; otherwise the main screen.
 */
class SplashFragmentViewModel(
    private val application: Application,
    private val preferencesManager: PreferencesManager,
    private val gameDataRepository: GameDataRepository,
    private val pribevelDatabase: PribevelDatabase
) : ViewModel() {

    private val eventChannel = Channel<SplashEvent>(Channel.BUFFERED)
    val events = eventChannel.receiveAsFlow()

    init {
        load()
    }

    /**
     * The button of the no-internet dialog: the load is tried again, so the dialog shows again
     * while the data still cannot be loaded.
     */
    fun showNoInternet() {
        load()
    }

    private fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            val event = try {
                when (val result = gameDataRepository.loadGameDataIfNeeded()) {
                    null -> findTarget()
                    is Result.Success ->
                        if (result.data.minVersionCode > appVersionCode()) SplashEvent.MustUpdate else findTarget()
                    Result.NetworkError -> SplashEvent.NoInternet
                    is Result.Failure ->
                        if (result.statusCode != null) SplashEvent.ConnectionFailed else SplashEvent.LoadFailed
                }
            } catch (e: Exception) {
                Logger.logError(e, "SplashFragmentViewModel-> load: ${e.message}")
                SplashEvent.LoadFailed
            }
            eventChannel.send(event)
        }
    }

    private fun appVersionCode(): Long {
        val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
        return PackageInfoCompat.getLongVersionCode(packageInfo)
    }

    private suspend fun findTarget(): SplashEvent {
        val dbTypeCode = preferencesManager.getCurrentDbTypeCode()
        for (topic in pribevelDatabase.topicDao().getTopicsByDbType(dbTypeCode)) {
            for (level in pribevelDatabase.levelDao().getLevels(dbTypeCode, topic.topicId)) {
                val question = pribevelDatabase.questionDao().getQuestions(dbTypeCode, topic.topicId, level.levelNum)
                    .firstOrNull { it.status == STATUS_OPENED }
                if (question != null) return resume(topic, question, level.totalNumberOfQuestions)
            }
        }
        return SplashEvent.Navigate(SplashFragment.NavigationTarget.MAIN, null, -1, -1)
    }

    private fun resume(topic: TopicModel, question: QuestionModel, levelQuestionCount: Int): SplashEvent {
        val (target, bundle) = when (topic.topicType) {
            ETopicType.TYPE_MC -> SplashFragment.NavigationTarget.QUESTION_MC to
                IntentHelper.createQuestionBundleWithInterstitial(topic.topicType, topic.title, question, false)
            ETopicType.TYPE_FTD -> SplashFragment.NavigationTarget.QUESTION_FTD to
                IntentHelper.createQuestionBundle(topic.topicType, topic.title, question, levelQuestionCount)
            else -> SplashFragment.NavigationTarget.QUESTION to
                IntentHelper.createQuestionBundle(topic.topicType, topic.title, question, levelQuestionCount)
        }
        return SplashEvent.Navigate(target, bundle, question.questionId, question.levelNum)
    }

    sealed class SplashEvent {
        data class Navigate(
            val target: SplashFragment.NavigationTarget,
            val bundle: Bundle?,
            val questionId: Int,
            val levelId: Int
        ) : SplashEvent()

        object MustUpdate : SplashEvent()
        object ConnectionFailed : SplashEvent()
        object NoInternet : SplashEvent()
        object LoadFailed : SplashEvent()
    }

    private companion object {
        /** QuestionModel.status of a question that was opened and is not solved yet. */
        const val STATUS_OPENED = 1
    }
}
