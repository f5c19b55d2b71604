/*
 * Shown when no lives are left in a find-the-difference question. The header's level number and
 * the retry target both come from questionArgs. Retry navigates from this destination to the
 * find-the-difference question with the same arguments.
 */
package com.pribevel.fragments.questions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.pribevel.customViews.QuestionFtdFailLayout
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.databinding.FragmentQuestionFtdFailBinding
import com.pribevel.findthedifference.R
import com.pribevel.fragments.ViewBindingFragment
import com.pribevel.utils.extensions.navigate

/**
 * The find-the-difference failed screen (no lives left): a sad emoji and a retry of the question.
 */
class QuestionFtdFailFragment : ViewBindingFragment<FragmentQuestionFtdFailBinding>() {

    private val navArgs: QuestionFtdFailFragmentArgs by navArgs()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentQuestionFtdFailBinding =
        FragmentQuestionFtdFailBinding::inflate

    override fun getHeaderItem(): HeaderItem =
        HeaderItem.createBackHeader(getString(R.string.level, navArgs.questionArgs.levelNum))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new emoji is picked each time the view is created, so it can change after a rotation.
        // random() throws if the emojis list is empty.
        binding.tvEmoji.text = QuestionFtdFailLayout.emojis.random()
        binding.btnRetry.setOnClickListener {
            // Passing the same questionArgs makes retry restart the same question, with
            // questionFtdFailFragment as the source id.
            navigate(
                QuestionFtdFailFragmentDirections.actionToQuestionFtdFragment(navArgs.questionArgs),
                R.id.questionFtdFailFragment
            )
        }
    }
}
