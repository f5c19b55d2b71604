package com.pribevel.dataClasses

import com.pribevel.enums.ERewardedAdType

/**
 * A rewarded-video request: the reward kind, the coins it gives, the ad placement and the
 * analytics event name.
 */
data class RewardVideoData(
    val type: ERewardedAdType,
    val coins: Int,
    val placement: String,
    val eventName: String
)
