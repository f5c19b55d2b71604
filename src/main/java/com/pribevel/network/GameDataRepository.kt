package com.pribevel.network

import androidx.room.withTransaction
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.LevelModel
import com.pribevel.db.models.QuestionModel
import com.pribevel.db.models.StatsModel
import com.pribevel.db.models.TopicModel
import com.pribevel.enums.EQuestionImageType
import com.pribevel.managers.PreferencesManager
import com.pribevel.network.model.response.GamesResponse

/**
 * Downloads the game data once from PreferencesManager.getGameDataBaseUrl() and stores it.
 */
class GameDataRepository(
    private val db: PribevelDatabase,
    private val preferencesManager: PreferencesManager,
    private val serviceFactory: (String) -> GameDataService = GameDataClient::create
) {
    /**
     * Returns null without a request when the data is already stored. Otherwise fetches it; on
     * Success the topics, levels, questions and zero stats rows are stored in one transaction and
     * the data is marked downloaded. NetworkError (no connection) and Failure (an HTTP error
     * status or an unreadable body) are returned as they come and nothing is stored.
     */
    suspend fun loadGameDataIfNeeded(): Result<GamesResponse>? {
        if (preferencesManager.isDbDownloaded()) return null
        val result = serviceFactory(preferencesManager.getGameDataBaseUrl()).fetchGames()
        if (result is Result.Success) {
            store(result.data)
            preferencesManager.setDbDownloaded(true)
        }
        return result
    }

    private suspend fun store(response: GamesResponse) {
        val topics = ArrayList<TopicModel>()
        val levels = ArrayList<LevelModel>()
        val questions = ArrayList<QuestionModel>()
        response.topics.forEachIndexed { topicIndex, topic ->
            topics.add(TopicModel(topic.topicId, topic.dbTypeCode, topic.title, topic.topicType, topicIndex + 1))
            topic.levels.forEach { level ->
                levels.add(LevelModel(topic.dbTypeCode, topic.topicId, level.levelNum, level.questions.size))
                level.questions.forEachIndexed { questionIndex, question ->
                    questions.add(question.toModel(topic, level.levelNum, questionIndex + 1))
                }
            }
        }
        db.withTransaction {
            db.topicDao().insertTopics(topics)
            db.levelDao().insertLevels(levels)
            db.questionDao().insertQuestions(questions)
            db.statsDao().insertStats(topics.map { StatsModel(it.topicId) })
        }
    }

    private fun GamesResponse.Question.toModel(topic: GamesResponse.Topic, levelNum: Int, position: Int) =
        QuestionModel(
            questionId = questionId,
            dbTypeCode = topic.dbTypeCode,
            topicId = topic.topicId,
            levelNum = levelNum,
            position = position,
            questionImageType = questionImageType ?: EQuestionImageType.TYPE_NORMAL,
            folder = folder ?: "",
            image = image ?: "",
            diffImage = diffImage ?: "",
            questionTxt = questionTxt ?: "",
            answer = answer ?: "",
            zoomScale = zoomScale ?: 1f,
            tapPoints = tapPoints ?: emptyList(),
            ftdPoints = ftdPoints ?: emptyList(),
            mcAnswers = mcAnswers ?: emptyList(),
            mcCorrectAnswerIndex = mcCorrectAnswerIndex ?: 0,
            copyRightsTxt = copyRightsTxt ?: "",
            copyRightsLink = copyRightsLink ?: ""
        )
}
