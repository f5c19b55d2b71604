package com.pribevel.dataClasses

import android.os.Parcelable
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ETopicType
import kotlinx.parcelize.Parcelize

/**
 * What the choose-hint dialog needs to know about the current question (navigation argument
 * "hintsDialogData").
 */
@Parcelize
data class HintsDialogData(
    val topicType: ETopicType,
    val questionImageType: EQuestionImageType,
    val isZoomOutHintUsed: Boolean
) : Parcelable
