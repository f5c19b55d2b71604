package com.pribevel.dataClasses

import com.pribevel.db.models.QuestionModel

/**
 * A question cell of the all-questions list.
 */
data class QuestionItem(val question: QuestionModel)
