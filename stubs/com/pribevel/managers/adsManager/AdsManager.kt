// Stand-in for the ad network's manager (banner, interstitial and rewarded-video ads). There is no
// ad network here: no ad ever loads, and every request reports that no ad is available.
package com.pribevel.managers.adsManager

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.pribevel.dataClasses.RewardVideoData
import com.pribevel.utils.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class AdsManager(context: Context) {
    private val adStates = MutableStateFlow<AdState>(AdState.NotLoaded)

    /** Stays [AdState.NotLoaded]: no banner ever loads. */
    fun getAdStates(): Flow<AdState> = adStates.asStateFlow()

    /** No rewarded video is available: logs and reports not awarded, 0 coins. */
    fun showRewardedAd(
        data: RewardVideoData,
        onResult: (awarded: Boolean, coins: Int) -> Unit = { _, _ -> }
    ) {
        Logger.log("AdsManager-> showRewardedAd: no rewarded video available for $data")
        onResult(false, 0)
    }

    fun isRewardedAdAvailable(): Boolean = false

    fun showInterstitial(activity: Activity) {
        Logger.log("AdsManager-> showInterstitial: no interstitial available")
    }

    sealed class AdState {
        object NotLoaded : AdState()
        data class Loaded(val bannerAd: View, val bannerContainer: ViewGroup) : AdState()
    }
}
