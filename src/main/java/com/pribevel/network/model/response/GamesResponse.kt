package com.pribevel.network.model.response

import com.pribevel.db.models.FtdPoint
import com.pribevel.db.models.TapPoint
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ETopicType

/**
 * The body of games_data.json. Topics, and the questions of a level, are listed in display order.
 * Fields marked nullable may be left out of the JSON.
 */
data class GamesResponse(
    val minVersionCode: Int,
    val topics: List<Topic>
) {
    data class Topic(
        val topicId: Int,
        val dbTypeCode: String,
        val title: String,
        val topicType: ETopicType,
        val levels: List<Level>
    )

    data class Level(
        val levelNum: Int,
        val questions: List<Question>
    )

    data class Question(
        val questionId: Int,
        val questionImageType: EQuestionImageType?,
        val folder: String?,
        val image: String?,
        val diffImage: String?,
        val questionTxt: String?,
        val answer: String?,
        val zoomScale: Float?,
        val tapPoints: List<TapPoint>?,
        val ftdPoints: List<FtdPoint>?,
        val mcAnswers: List<String>?,
        val mcCorrectAnswerIndex: Int?,
        val copyRightsTxt: String?,
        val copyRightsLink: String?
    )
}
