/*
 * Counts solved questions for a whole topic or for one level of it. The topic count is the
 * answered value that LevelModel.isLevelUnlocked takes.
 */
package com.pribevel.db.dao

import androidx.room.Dao
import androidx.room.Query

/**
 * Progress counts over the questions table; "answered" means solved (status 2).
 */
@Dao
interface QuestionProgressDao {
    /**
     * COUNT(*) returns 0, not null, when nothing matches, so an empty topic yields 0.
     */
    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND status = 2")
    suspend fun getAnsweredQuestionsCount(dbTypeCode: String, topicId: Int): Int?

    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum AND status = 2")
    suspend fun getAnsweredQuestionsCountInLevel(dbTypeCode: String, topicId: Int, levelNum: Int): Int?
}
