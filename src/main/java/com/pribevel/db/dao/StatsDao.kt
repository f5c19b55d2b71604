package com.pribevel.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pribevel.db.models.StatsModel
import com.pribevel.db.models.TopicStats

/**
 * Counters per topic. The increments change the topic's existing row (see insertStats).
 */
@Dao
interface StatsDao {
    @Query("UPDATE stats SET wrongAnswers = wrongAnswers + 1 WHERE topicId = :topicId")
    suspend fun addWrongAnswer(topicId: Int)

    @Query("UPDATE stats SET revealAnswerHints = revealAnswerHints + 1 WHERE topicId = :topicId")
    suspend fun addRevealAnswer(topicId: Int)

    @Query("UPDATE stats SET revealOneDifferenceHints = revealOneDifferenceHints + 1 WHERE topicId = :topicId")
    suspend fun addRevealOneDifference(topicId: Int)

    @Query("UPDATE stats SET revealLetterHints = revealLetterHints + 1 WHERE topicId = :topicId")
    suspend fun addRevealLetter(topicId: Int)

    @Query("UPDATE stats SET zoomOutHints = zoomOutHints + 1 WHERE topicId = :topicId")
    suspend fun incrementZoomOutHintUsed(topicId: Int)

    @Query("UPDATE stats SET removeAnswerHints = removeAnswerHints + 1 WHERE topicId = :topicId")
    suspend fun incrementRemoveAnswerHintUsed(topicId: Int)

    @Query("UPDATE stats SET tapHints = tapHints + 1 WHERE topicId = :topicId")
    suspend fun incrementTapHintUsed(topicId: Int)

    /**
     * The counters of every topic of a db type, with the topic titles, in topic order.
     */
    @Query(
        "SELECT stats.*, topics.title FROM stats INNER JOIN topics ON topics.topicId = stats.topicId " +
            "WHERE topics.dbTypeCode = :dbTypeCode ORDER BY topics.position"
    )
    suspend fun getStats(dbTypeCode: String): List<TopicStats>

    /**
     * Adds a zero row for each topic that has none; existing counters are kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertStats(stats: List<StatsModel>)
}
