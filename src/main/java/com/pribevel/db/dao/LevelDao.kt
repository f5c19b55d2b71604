/*
 * Reads and updates rows of the levels table, each keyed by db type code, topic id and level
 * number. The update queries change one level at a time, and updateLastTry also recomputes that
 * level's score from the questions table.
 */
package com.pribevel.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pribevel.db.models.LevelModel

/**
 * The update methods take levelNum before topicId, unlike the readers. Room binds by parameter
 * name, so only call sites must mind the order.
 */
@Dao
interface LevelDao {
    /**
     * Ascending levelNum, so level 1 comes first. Returns an empty list for an unknown topic.
     */
    @Query("SELECT * FROM levels WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId ORDER BY levelNum")
    suspend fun getLevels(dbTypeCode: String, topicId: Int): List<LevelModel>

    /**
     * Sum of the level scores of a topic; null when the topic has no levels.
     */
    @Query("SELECT SUM(score) FROM levels WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId")
    suspend fun getTotalScore(dbTypeCode: String, topicId: Int): Int?

    @Query("SELECT * FROM levels WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum")
    suspend fun getLevel(dbTypeCode: String, topicId: Int, levelNum: Int): LevelModel?

    @Query("UPDATE levels SET isStarted = 1 WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum")
    suspend fun setLevelStarted(dbTypeCode: String, levelNum: Int, topicId: Int)

    /**
     * Once set, LevelModel.isLevelUnlocked and isLevelMcUnlocked open the level whatever the
     * progress.
     */
    @Query("UPDATE levels SET isPurchased = 1 WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum")
    suspend fun setLevelPurchased(dbTypeCode: String, levelNum: Int, topicId: Int)

    /**
     * Stores time (epoch ms) as the level's last try, counts the try and sets the score to the
     * level's solved questions.
     */
    @Query(
        "UPDATE levels SET lastTimeTried = :time, tryCount = tryCount + 1, " +
            "score = (SELECT COUNT(*) FROM questions WHERE questions.dbTypeCode = :dbTypeCode " +
            "AND questions.topicId = :topicId AND questions.levelNum = :levelNum AND questions.status = 2) " +
            "WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum"
    )
    /**
     * Call it after the question's new status is saved, because the score counts only rows already
     * stored with status 2. For example, 5 solved of 8 gives score 5, and scoreAsPercent 5*100/8 =
     * 62.
     */
    suspend fun updateLastTry(dbTypeCode: String, levelNum: Int, topicId: Int, time: Long)

    /**
     * REPLACE deletes and reinserts a row whose key already exists. Re-inserting levels therefore
     * overwrites isStarted, isPurchased, tryCount and score with the values passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLevels(levels: List<LevelModel>)
}
