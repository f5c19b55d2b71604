/*
 * Reads and writes question rows. The level queries filter by db type, topic and level and sort by
 * the 1-based position, while getQuestion looks a row up by its id within a db type.
 */
package com.pribevel.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pribevel.db.models.QuestionModel

@Dao
interface QuestionDao {
    /**
     * Returns an empty list when the level has no stored questions.
     */
    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum ORDER BY position")
    suspend fun getQuestions(dbTypeCode: String, topicId: Int, levelNum: Int): List<QuestionModel>

    /**
     * questionIndex is the 1-based number of the question in its level (QuestionModel.position).
     */
    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum AND position = :questionIndex")
    suspend fun getQuestionAt(dbTypeCode: String, topicId: Int, levelNum: Int, questionIndex: Int): QuestionModel

    /**
     * Skips only solved rows (status 2), so new, tried and wrong-answered (3) questions all come
     * back in position order.
     */
    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum AND status != 2 ORDER BY position")
    suspend fun getUnsolvedQuestions(dbTypeCode: String, topicId: Int, levelNum: Int): List<QuestionModel>

    /**
     * questionId is the primary key, so at most one row matches. The result is null when none
     * does.
     */
    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode AND questionId = :questionId")
    suspend fun getQuestion(dbTypeCode: String, questionId: Int): QuestionModel?

    @Update
    suspend fun updateQuestion(question: QuestionModel)

    /**
     * REPLACE overwrites a stored question with the same id, including lastTry, status,
     * solvingTime and the isFound flags inside ftdPoints.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertQuestions(questions: List<QuestionModel>)
}
