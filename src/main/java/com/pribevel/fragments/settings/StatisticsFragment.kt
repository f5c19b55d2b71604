/*
 * Loads the per-topic counters from the settings view model once the view exists and builds one
 * text row per topic, each listing seven counters on separate lines.
 */
package com.pribevel.fragments.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.pribevel.billing.PurchaseManager
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.databinding.FragmentStatisticsBinding
import com.pribevel.databinding.ItemStatisticsBinding
import com.pribevel.db.models.TopicStats
import com.pribevel.findthedifference.R
import com.pribevel.managers.adsManager.AdsManager
import kotlinx.coroutines.launch

/**
 * Statistics: per topic of the current db type, the wrong answers and the hints used.
 */
class StatisticsFragment : HiltStatisticsFragmentBase<FragmentStatisticsBinding>() {

    lateinit var adsManager: AdsManager
    lateinit var purchaseManager: PurchaseManager

    private val viewModel: SettingsViewModel by viewModels()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentStatisticsBinding =
        FragmentStatisticsBinding::inflate

    override fun getFragmentId(): Int = R.id.statisticsFragment

    override fun getHeaderItem(): HeaderItem = HeaderItem.createBackHeader(getString(R.string.statistics_title))

    override fun subscribeToViewModel() {
        // Tied to the view lifecycle, so the load is cancelled when the view is destroyed and
        // showStats never touches a dead binding.
        viewLifecycleOwner.lifecycleScope.launch {
            showStats(viewModel.getStats())
        }
    }

    private fun showStats(stats: List<TopicStats>) {
        // An empty list shows only the empty message; any old rows are cleared on the next line
        // either way.
        binding.tvEmpty.isVisible = stats.isEmpty()
        // Clearing first keeps a second call from appending a duplicate set of rows.
        binding.statsContainer.removeAllViews()
        // Each row is inflated straight into statsContainer, so rows appear in the list's order,
        // which getStats gives as topic order.
        stats.forEach { topicStats ->
            val row = ItemStatisticsBinding.inflate(layoutInflater, binding.statsContainer, true)
            row.tvTopicTitle.text = topicStats.title
            val counters = topicStats.stats
            // Seven formatted lines joined by newlines, one per counter, each filled with that
            // counter's number, including zeros.
            row.tvCounters.text = listOf(
                getString(R.string.statistics_wrong_answers, counters.wrongAnswers),
                getString(R.string.statistics_reveal_letter_hints, counters.revealLetterHints),
                getString(R.string.statistics_reveal_answer_hints, counters.revealAnswerHints),
                getString(R.string.statistics_zoom_out_hints, counters.zoomOutHints),
                getString(R.string.statistics_tap_hints, counters.tapHints),
                getString(R.string.statistics_remove_answer_hints, counters.removeAnswerHints),
                getString(R.string.statistics_reveal_one_difference_hints, counters.revealOneDifferenceHints)
            ).joinToString("\n")
        }
    }
}
