/*
 * Listens to ad state changes and hands a loaded banner ad, with its container, to the question
 * fragment's view model; every other state is ignored.
 */
package com.pribevel.fragments.questions

import com.pribevel.managers.adsManager.AdsManager
import kotlinx.coroutines.flow.FlowCollector

internal class AdStateCollector(
    private val fragment: QuestionFragment
) : FlowCollector<AdsManager.AdState> {
    override suspend fun emit(value: AdsManager.AdState) {
        when (value) {
            is AdsManager.AdState.Loaded -> {
                fragment.viewModel.onAdLoaded(value.bannerAd, value.bannerContainer)
            }

            else -> {}
        }
    }
}
