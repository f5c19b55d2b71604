/*
 * Lists the topics of the current db type and opens a topic's levels screen on tap. The query runs
 * on the IO dispatcher inside the view-lifecycle scope, then the rows are built back on the main
 * thread. Each row's click picks the multiple-choice or the normal levels destination from the
 * topic type.
 */
package com.pribevel.fragments.topics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.databinding.FragmentTopicsBinding
import com.pribevel.databinding.ItemTopicBinding
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.TopicModel
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.fragments.ViewBindingFragment
import com.pribevel.managers.PreferencesManager
import com.pribevel.utils.extensions.navigate
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The topics of the current db type; a topic opens its levels screen (MC or normal/FTD). */
class TopicsFragment : ViewBindingFragment<FragmentTopicsBinding>() {

    @Inject
    lateinit var pribevelDatabase: PribevelDatabase

    @Inject
    lateinit var preferencesManager: PreferencesManager

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentTopicsBinding =
        FragmentTopicsBinding::inflate

    override fun getHeaderItem(): HeaderItem = HeaderItem.createBackHeader(getString(R.string.topics_title))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Room queries stay off the main thread; withContext returns to the lifecycle scope's
            // main dispatcher before showTopics touches views.
            val topics = withContext(Dispatchers.IO) {
                pribevelDatabase.topicDao().getTopicsByDbType(preferencesManager.getCurrentDbTypeCode())
            }
            showTopics(topics)
        }
    }

    private fun showTopics(topics: List<TopicModel>) {
        // Clearing first means a repeated load replaces the rows instead of adding to them.
        binding.layoutTopics.removeAllViews()
        topics.forEach { topic ->
            val row = ItemTopicBinding.inflate(layoutInflater, binding.layoutTopics, true)
            row.tvTopicTitle.text = topic.title
            row.root.setOnClickListener { openTopic(topic) }
        }
    }

    private fun openTopic(topic: TopicModel) {
        // Only TYPE_MC goes to the multiple-choice screen; every other topic type uses the normal
        // levels screen, with the same three arguments.
        val action = if (topic.topicType == ETopicType.TYPE_MC) {
            TopicsFragmentDirections.toLevelsMcFragment(topic.topicId, topic.topicType, topic.title)
        } else {
            TopicsFragmentDirections.toLevelsFragment(topic.topicId, topic.topicType, topic.title)
        }
        navigate(action, R.id.topicsFragment)
    }
}
