package com.pribevel.helpers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R

object GoogleSignInHelper {
    /**
     * Only level 1 of a non-TYPE_MC topic unlocks the achievement. Without a signed-in account it
     * starts sign-in instead, and nothing is unlocked in this call.
     */
    fun unlockAchievement(activity: Activity, topicType: ETopicType, levelNum: Int) {
        if (topicType != ETopicType.TYPE_MC && levelNum == 1) {
            val account = GoogleSignIn.getLastSignedInAccount(activity)
            if (account != null) {
                Games.getAchievementsClient(activity, account)
                    .unlock(activity.getString(R.string.achievement_jump_into_the_water))
            } else {
                startSignIn(activity)
            }
        }
    }

    // Opens the achievements screen, or starts sign-in when no account is signed in
    fun checkSignIn(activity: Activity) {
        val account = GoogleSignIn.getLastSignedInAccount(activity)
        // achievementsTask is null only when no account is signed in. The achievements intent is
        // launched later, only if the task succeeds, and a failed task launches nothing.
        val achievementsTask = account?.let { Games.getAchievementsClient(activity, it).achievementsIntent }
            ?.addOnSuccessListener { achievementsIntent ->
                launchAchievementsIntent(activity, achievementsIntent)
            }
        if (achievementsTask == null) {
            startSignIn(activity)
        }
    }

    fun startSignIn(activity: Activity) {
        val signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
        val intentSignIn = GoogleSignIn.getClient(activity, signInOptions).signInIntent
        // This request code differs from RC_ACHIEVEMENTS, so the result handler can tell plain
        // sign-in from the achievements screen.
        ActivityCompat.startActivityForResult(activity, intentSignIn, RC_SIGN_IN_FOR_MAIN_ACTIVITY, Bundle())
    }

    private fun launchAchievementsIntent(activity: Activity, achievementsIntent: Intent) {
        ActivityCompat.startActivityForResult(activity, achievementsIntent, RC_ACHIEVEMENTS, Bundle())
    }

    private const val RC_SIGN_IN_FOR_MAIN_ACTIVITY = 9000
    private const val RC_ACHIEVEMENTS = 9003
}
