/*
 * Room calls each from* method when it writes a List column and the matching to* method when it
 * reads one back. Both sides go through one Gson instance and plain JSON arrays.
 */
package com.pribevel.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pribevel.db.models.FtdPoint
import com.pribevel.db.models.TapPoint

/**
 * Stores the list fields of QuestionModel as JSON text.
 */
class DbConverters {
    /**
     * Gson keeps no per-call state, so one instance serves all six converters.
     */
    private val gson = Gson()

    @TypeConverter
    fun fromTapPoints(points: List<TapPoint>): String = gson.toJson(points)

    /**
     * The anonymous TypeToken keeps the element type at runtime, so Gson builds TapPoint objects
     * rather than untyped maps.
     */
    @TypeConverter
    fun toTapPoints(json: String): List<TapPoint> =
        gson.fromJson(json, object : TypeToken<List<TapPoint>>() {}.type)

    @TypeConverter
    fun fromFtdPoints(points: List<FtdPoint>): String = gson.toJson(points)

    /**
     * Same TypeToken pattern as toTapPoints. Each FtdPoint's isFound is restored from the stored
     * JSON.
     */
    @TypeConverter
    fun toFtdPoints(json: String): List<FtdPoint> =
        gson.fromJson(json, object : TypeToken<List<FtdPoint>>() {}.type)

    @TypeConverter
    fun fromStrings(values: List<String>): String = gson.toJson(values)

    @TypeConverter
    fun toStrings(json: String): List<String> =
        gson.fromJson(json, object : TypeToken<List<String>>() {}.type)
}
