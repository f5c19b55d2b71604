/*
 * Declares the Room database over the topics, levels, questions and stats tables, and hands out
 * one DAO per access area. create opens it under a fixed file name, using the application context.
 */
package com.pribevel.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.pribevel.db.dao.LevelDao
import com.pribevel.db.dao.QuestionDao
import com.pribevel.db.dao.QuestionProgressDao
import com.pribevel.db.dao.StatsDao
import com.pribevel.db.dao.TopicDao
import com.pribevel.db.models.LevelModel
import com.pribevel.db.models.QuestionModel
import com.pribevel.db.models.StatsModel
import com.pribevel.db.models.TopicModel

/**
 * The downloaded game content (topics, levels, questions) and the player's progress and counters.
 */
@Database(
    entities = [TopicModel::class, LevelModel::class, QuestionModel::class, StatsModel::class],
    version = 1,
    exportSchema = false
)
/**
 * Registers the JSON converters for every entity and DAO of this database, so the List columns of
 * QuestionModel are saved as text.
 */
@TypeConverters(DbConverters::class)
abstract class PribevelDatabase : RoomDatabase() {
    abstract fun topicDao(): TopicDao
    abstract fun levelDao(): LevelDao
    abstract fun questionDao(): QuestionDao
    /**
     * Reads the same questions table as questionDao, but only counts solved rows.
     */
    abstract fun questionProgressDao(): QuestionProgressDao
    abstract fun statsDao(): StatsDao

    companion object {
        private const val DB_NAME = "pribevel.db"

        /**
         * Each call builds a new Room instance, so callers keep one; AppComponent holds it as a
         * lazy singleton.
         */
        fun create(context: Context): PribevelDatabase =
            Room.databaseBuilder(context.applicationContext, PribevelDatabase::class.java, DB_NAME)
                .build()
    }
}
