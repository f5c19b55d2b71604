package com.pribevel.dataClasses

import com.pribevel.adapters.McAnswerState

/**
 * An answer option together with its current state.
 */
data class McAnswerItem(
    val text: String,
    /** Current state of the answer. */
    var state: McAnswerState.AnswerState = McAnswerState.AnswerState.IDLE
)
