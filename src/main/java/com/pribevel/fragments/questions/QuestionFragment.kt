/*
 * Shows one word question and answers its view callbacks. gameController is created before
 * super.onViewCreated. subscribeToViewModel then starts three collectors and asks the view model
 * to start the word question. UiEventCollector turns view model events into calls such as
 * showQuestion and showChoice, and AdStateCollector follows the ads manager. Word navigation
 * either replaces this screen with the next question or, after opening the next level when the
 * level is done, pops back. Hint, share, video and tap callbacks all go to the view model or to
 * AppUtils.
 */
package com.pribevel.fragments.questions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.pribevel.activities.MainSharedViewModel
import com.pribevel.billing.PurchaseManager
import com.pribevel.customViews.HelpsLayout
import com.pribevel.customViews.TapView
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.databinding.FragmentQuestionBinding
import com.pribevel.enums.EAlertDialogType
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ESharePlatform
import com.pribevel.findthedifference.R
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.utils.AppUtils
import com.pribevel.utils.extensions.navigateGlobal
import kotlinx.coroutines.launch

/**
 * The word question screen (TYPE_NORMAL topics): the question and the answer's blocks, a keyboard
 * of letters, hints, sharing and a rewarded video. It renders QuestionViewModel's events through
 * UiEventCollector and moves on as the view model's word navigation says.
 */
class QuestionFragment : HiltQuestionFragmentBase<FragmentQuestionBinding>(), HelpsLayout.ViewCallback, TapView.Listener {

    /**
     * Both are lateinit and must be set by the injector in inject(). Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adsManager: AdsManager
    lateinit var purchaseManager: PurchaseManager

    val viewModel: QuestionViewModel by viewModels()
    val sharedViewModel: MainSharedViewModel by activityViewModels()
    /**
     * Serves both as the navigation source id and as the check that this screen is still the
     * current destination before popping.
     */
    val currentFragmentId = R.id.questionFragment
    lateinit var gameController: WordGameController
        private set

    /** The question's image, while the view exists. */
    val questionImage: View?
        get() = view?.let { binding.questionView.questionImageLayout }

    private var isInjected = false

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentQuestionBinding =
        FragmentQuestionBinding::inflate

    override fun inject() {
        // The flag makes inject() idempotent, so only the first call reaches the component.
        if (!isInjected) {
            isInjected = true
            (generatedComponent() as QuestionFragmentInjector).inject(this)
        }
    }

    override fun getHeaderItem(): HeaderItem = HeaderItem.createSimpleHeaderWithSubTitle(
        getString(R.string.word_level_title, viewModel.levelNum),
        viewModel.topicTitle,
        ContextCompat.getColor(requireContext(), R.color.header_components_color)
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The controller is bound to the view model and this view's question and keyboard views
        // before the base class's view setup runs.
        gameController = WordGameController(viewModel, binding.questionView, binding.keyboardView)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun subscribeToViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Everything inside runs while the view is at least STARTED, is cancelled on stop and
            // restarts on start. wordNavigation is collected in the block itself rather than in a
            // child launch, so it must stay last, because collect suspends.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.uiEvents.collect(UiEventCollector(this, this@QuestionFragment)) }
                launch { adsManager.getAdStates().collect(AdStateCollector(this@QuestionFragment)) }
                viewModel.wordNavigation.collect { onWordNavigation(it) }
            }
        }
        viewModel.startWordQuestion()
    }

    /**
     * Shows the view model's loaded question. The four ratios place points on a
     * find-the-difference image; a word question has none, so they are not used here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun showQuestion(origXRatio: Float, origYRatio: Float, diffXRatio: Float, diffYRatio: Float, questionHint: String) {
        // When no question is loaded yet, nothing is shown.
        val question = viewModel.wordQuestion ?: return
        binding.questionView.showQuestion(question, viewModel.topicType, this)
        binding.tvQuestionHint.text = questionHint
        // A blank hint hides the hint view, and any other text shows it.
        binding.tvQuestionHint.visibility = if (questionHint.isBlank()) View.GONE else View.VISIBLE
        // Taps show only for tap-type questions that are still unsolved. A solved question or
        // another image type hides the layout.
        if (question.questionImageType == EQuestionImageType.TYPE_TAP && !question.isQuestionSolved) {
            binding.tapsLayout.showTaps(viewModel.wordTapsFound)
        } else {
            binding.tapsLayout.visibility = View.GONE
        }
        binding.helpsLayout.bind(question.isQuestionSolved, this)
        gameController.bind()
    }

    fun showChoice(title: Int, message: Int, okText: Int) {
        // Every choice dialog is tagged NOT_ENOUGH_COINS whatever its texts, so its button is
        // reported under that type.
        showAlertDialog(
            message = getString(message),
            positive = getString(okText),
            dialogType = EAlertDialogType.NOT_ENOUGH_COINS,
            title = getString(title)
        )
    }

    private fun onWordNavigation(navigation: QuestionViewModel.WordNavigation) {
        when (navigation) {
            is QuestionViewModel.WordNavigation.NextQuestion -> navigateGlobal(
                R.id.action_questionFragment_self,
                currentFragmentId,
                bundleOf("questionArgs" to navigation.questionArgs)
            )
            is QuestionViewModel.WordNavigation.Back -> {
                // The next level is opened only when the level is completed, before the screen is
                // left.
                if (navigation.isLevelCompleted) sharedViewModel.openNextLevel(viewModel.levelNum, viewModel.topicId)
                val navController = findNavController()
                // The pop happens only while this screen is current. This keeps a late Back event
                // from popping whatever screen is on top.
                if (navController.currentDestination?.id == currentFragmentId) navController.popBackStack()
            }
        }
    }

    private fun share(platform: ESharePlatform) {
        viewModel.wordQuestion?.let { AppUtils.shareQuestion(requireContext(), it, platform, binding.cvQuestion) }
    }

    override fun onHintsClick() {
        viewModel.onWordHintsClicked()
    }

    override fun onInstagramClick() {
        share(ESharePlatform.INSTAGRAM)
    }

    override fun onWhatsAppClick() {
        share(ESharePlatform.WHATSAPP)
    }

    override fun onLineClick() {
        share(ESharePlatform.LINE)
    }

    override fun onVideoClick() {
        // The lambda is handed to the view model, which decides when to call it. When called, it
        // shows the no-video toast.
        viewModel.showHintVideo(adsManager) { AppUtils.showToast(context, getString(R.string.word_no_video)) }
    }

    override fun onTapPointTapped(index: Int) {
        viewModel.onWordTapPointFound()
    }

    /**
     * Misses are ignored on the word screen.
     */
    override fun onMissTapped() {}
}
