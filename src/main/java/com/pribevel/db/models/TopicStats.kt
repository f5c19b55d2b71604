package com.pribevel.db.models

import androidx.room.Embedded

/**
 * A row of the statistics screen: one topic's counters and its title.
 */
data class TopicStats(
    @Embedded val stats: StatsModel,
    val title: String
)
