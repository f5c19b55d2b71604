/*
 * Shows one level's questions in a three-column grid. The topic, level and type come from the
 * navigation arguments. The questions for the current database type code are loaded on the IO
 * dispatcher and then given to the adapter on the main thread. A tap builds a question bundle and
 * navigates globally to the word or find-the-difference screen, depending on the topic type.
 */
package com.pribevel.fragments.questions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.pribevel.adapters.QuestionAdapter
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.dataClasses.QuestionItem
import com.pribevel.databinding.FragmentAllQuestionsBinding
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.fragments.ViewBindingFragment
import com.pribevel.helpers.IntentHelper
import com.pribevel.managers.PreferencesManager
import com.pribevel.sealedClasses.ListItem
import com.pribevel.utils.extensions.navigateGlobal
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The questions of one level in a grid; a question opens the question screen of the topic's type. */
class AllQuestionsFragment : ViewBindingFragment<FragmentAllQuestionsBinding>(),
    QuestionAdapter.QuestionClickListener {

    @Inject
    lateinit var pribevelDatabase: PribevelDatabase

    @Inject
    lateinit var preferencesManager: PreferencesManager

    private val args by lazy { AllQuestionsFragmentArgs.fromBundle(requireArguments()) }
    private lateinit var adapter: QuestionAdapter

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentAllQuestionsBinding =
        FragmentAllQuestionsBinding::inflate

    override fun getHeaderItem(): HeaderItem =
        HeaderItem.createBackHeader(getString(R.string.all_questions_title, args.topicTitle, args.levelNum))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The start padding is subtracted twice, once per side, and the rest is split between the
        // columns with integer division. For example, a width of 1080 px with 24 px padding gives
        // (1080 - 48) / 3 = 344 px.
        val columnWidth = (resources.displayMetrics.widthPixels - binding.rvQuestions.paddingStart * 2) / COLUMNS
        adapter = QuestionAdapter(columnWidth, this)
        binding.rvQuestions.layoutManager = GridLayoutManager(requireContext(), COLUMNS)
        binding.rvQuestions.adapter = adapter
        loadQuestions()
    }

    private fun loadQuestions() {
        // The code is read once, before launching, so the query and the adapter use the same
        // database type.
        val dbTypeCode = preferencesManager.getCurrentDbTypeCode()
        // This runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
        // After withContext, the adapter is updated back on the main dispatcher.
        viewLifecycleOwner.lifecycleScope.launch {
            val questions = withContext(Dispatchers.IO) {
                pribevelDatabase.questionDao().getQuestions(dbTypeCode, args.topicId, args.levelNum)
            }
            adapter.updateData(
                questions.map { ListItem.QuestionUiModel(QuestionItem(it)) },
                dbTypeCode,
                args.topicType
            )
        }
    }

    override fun onQuestionClicked(question: QuestionModel, adapterPosition: Int, itemCount: Int) {
        // The adapter's item count goes into the bundle alongside the tapped question.
        val bundle = IntentHelper.createQuestionBundle(args.topicType, args.topicTitle, question, itemCount)
        when (args.topicType) {
            ETopicType.TYPE_NORMAL ->
                navigateGlobal(R.id.action_allQuestionsFragment_to_questionFragment, R.id.allQuestionsFragment, bundle)
            ETopicType.TYPE_FTD ->
                navigateGlobal(R.id.action_allQuestionsFragment_to_nav_ftd, R.id.allQuestionsFragment, bundle)
            else -> Unit
        }
    }

    private companion object {
        const val COLUMNS = 3
    }
}
