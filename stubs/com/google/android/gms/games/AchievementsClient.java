/*
 * Stand-in for com.google.android.gms.games.AchievementsClient (play-services-games), which is not
 * served here. Unlocking only logs; the achievements intent opens Google Play Games' achievements
 * screen.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AchievementsClient {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private static final String TAG = "AchievementsClient";

    AchievementsClient() {
    }

    public void unlock(String id) {
        Log.i(TAG, "unlock " + id + ": Play Games is not available here, nothing is unlocked");
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS)
                .setPackage(GoogleSignInClient.PLAY_SERVICES_PACKAGE));
    }
}
