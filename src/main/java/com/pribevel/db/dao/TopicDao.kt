/*
 * Reads one db type's topics in their position order and stores downloaded topics.
 */
package com.pribevel.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pribevel.db.models.TopicModel

/**
 * A single shared query string keeps both readers identical.
 */
private const val TOPICS_OF_DB_TYPE =
    "SELECT * FROM topics WHERE dbTypeCode = :dbTypeCode ORDER BY position"

@Dao
interface TopicDao {
    @Query(TOPICS_OF_DB_TYPE)
    suspend fun getTopicsByDbType(dbTypeCode: String): List<TopicModel>

    /**
     * The same query as getTopicsByDbType.
     */
    @Query(TOPICS_OF_DB_TYPE)
    suspend fun getTopics(dbTypeCode: String): List<TopicModel>

    /**
     * REPLACE keys on topicId alone, so a repeated id overwrites the row whatever its dbTypeCode.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTopics(topics: List<TopicModel>)
}
