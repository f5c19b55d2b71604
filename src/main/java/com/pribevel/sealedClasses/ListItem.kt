/*
 * Sealed hierarchy of list rows, so a when over ListItem must cover every kind listed.
 */
package com.pribevel.sealedClasses

import com.pribevel.dataClasses.LevelLockItem
import com.pribevel.dataClasses.LevelMcLockItem
import com.pribevel.dataClasses.LevelMcOpenItem
import com.pribevel.dataClasses.LevelOpenItem
import com.pribevel.dataClasses.LoadingStateItem
import com.pribevel.dataClasses.McAnswerItem
import com.pribevel.dataClasses.QuestionItem

/**
 * Every row kind of the app's lists (levels, all questions, multiple-choice answers).
 */
sealed class ListItem {
    /**
     * Each data class wraps one item and compares equal when its item does.
     */
    data class LoadingUiModel(val item: LoadingStateItem) : ListItem()
    data class QuestionUiModel(val item: QuestionItem) : ListItem()
    data class LevelOpenListItem(val item: LevelOpenItem) : ListItem()
    data class LevelLockListItem(val item: LevelLockItem) : ListItem()
    data class OpenLevelItem(val levelMcOpenItem: LevelMcOpenItem) : ListItem()
    data class LockedLevelItem(val levelMcLockItem: LevelMcLockItem) : ListItem()
    data class McAnswerRow(val item: McAnswerItem) : ListItem()
    /**
     * A single shared instance with no data, so every spacer row is the same object.
     */
    object SpacerListItem : ListItem()
}
