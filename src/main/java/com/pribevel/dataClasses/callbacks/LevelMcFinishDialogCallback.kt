package com.pribevel.dataClasses.callbacks

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Result of the multiple-choice level-finish dialog, stored under "levelMcFinishDialogResult" in
 * the question screen's back-stack entry.
 */
@Parcelize
data class LevelMcFinishDialogCallback(
    val shouldAvoidInterstitial: Boolean
) : Parcelable
