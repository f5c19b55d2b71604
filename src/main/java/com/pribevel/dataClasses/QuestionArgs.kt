package com.pribevel.dataClasses

import android.os.Parcelable
import com.pribevel.enums.ETopicType
import kotlinx.parcelize.Parcelize

/**
 * Arguments identifying a question within a topic level.
 */
@Parcelize
data class QuestionArgs(
    val topicId: Int = -1,
    val topicType: ETopicType = ETopicType.TYPE_NORMAL,
    val topicTitle: String = "",
    val levelNum: Int = -1,
    val questionId: Int = -1,
    val questionNum: Int = -1,
    val totalQuestions: Int = 0
) : Parcelable
