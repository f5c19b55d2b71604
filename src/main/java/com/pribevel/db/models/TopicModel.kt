package com.pribevel.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pribevel.enums.ETopicType

/**
 * One topic of a db type. Topic ids are unique across db types.
 */
@Entity(tableName = "topics")
data class TopicModel(
    @PrimaryKey val topicId: Int,
    val dbTypeCode: String,
    val title: String,
    val topicType: ETopicType,
    val position: Int
)
