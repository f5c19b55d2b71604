/*
 * Shows a solved find-the-difference question. subscribeToViewModel wires the three buttons,
 * collects view model events while RESUMED and then calls initialize, whose InitComplete event
 * fills the time, medal and button visibility. A back-press callback, registered in onCreate and
 * enabled at first, sends each back press to allowNavigation instead of the default back action.
 * The view model later switches it on or off through SetHandleBackPress. A rewarded ad's outcome
 * returns to the view model through onAnswerCoinsAwarded.
 */
package com.pribevel.fragments.questions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.pribevel.billing.PurchaseManager
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.databinding.FragmentQuestionFtdFinishBinding
import com.pribevel.db.models.QuestionModel
import com.pribevel.findthedifference.R
import com.pribevel.fragments.questions.QuestionFtdFinishViewModel.ViewEvent
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.utils.extensions.navigate
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The find-the-difference solved screen: the solving time with its medal, the next question, the
 * level's questions (results) and, when offered, a bonus video. Back goes to the results.
 */
class QuestionFtdFinishFragment : BaseFragment2<QuestionFtdFinishViewModel, FragmentQuestionFtdFinishBinding>() {

    /**
     * Both managers are field-injected and stay uninitialized until the injector runs, so they
     * must not be read before that.
     */
    @Inject
    lateinit var purchaseManager: PurchaseManager
    @Inject
    lateinit var adsManager: AdsManager
    private val viewModel: QuestionFtdFinishViewModel by viewModels()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentQuestionFtdFinishBinding =
        FragmentQuestionFtdFinishBinding::inflate
    override val provideViewModel: QuestionFtdFinishViewModel
        get() = viewModel
    /**
     * This id is the source of forward navigation and the target of the results pop.
     */
    override val navigationId = R.id.questionFtdFinishFragment
    override val provideAdsManager: AdsManager
        get() = adsManager

    override fun providePurchaseManager(): PurchaseManager = purchaseManager

    /**
     * While enabled, system back goes to the view model instead of popping. Disabling it restores
     * the default back behaviour.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.allowNavigation()
        }
    }

    override fun getHeaderItem(): HeaderItem = HeaderItem.createBackHeader(getString(R.string.level, viewModel.levelNum))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment, not its view, owns the callback, so it stays registered for the fragment's
        // whole life and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        binding.btnNext.setOnClickListener { viewModel.onNextClicked() }
        binding.btnResults.setOnClickListener { viewModel.showResults() }
        binding.btnBonusVideo.setOnClickListener { viewModel.showBonusRewardedAd() }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is RESUMED. It stops when the screen leaves that
            // state and restarts on the next resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is ViewEvent.InitComplete -> showSolved(event)
                        // The level's questions are under this screen (the solved question was popped).
                        ViewEvent.ShowResults -> findNavController().popBackStack(navigationId, true)
                        is ViewEvent.NavigateToNextQuestion -> navigate(event.action, navigationId)
                        is ViewEvent.ShowRewardedAd -> adsManager.showRewardedAd(event.rewardVideoData) { awarded, coins ->
                            viewModel.onAnswerCoinsAwarded(awarded, coins)
                        }
                        is ViewEvent.SetHandleBackPress -> backPressCallback.isEnabled = event.shouldHandleBackPress
                        ViewEvent.ShowBonusAdButton -> binding.btnBonusVideo.visibility = View.VISIBLE
                    }
                }
            }
        }
        // initialize() is called after the collector is launched, and its result arrives as
        // InitComplete.
        viewModel.initialize()
    }

    private fun showSolved(event: ViewEvent.InitComplete) {
        // solvingTime is split as seconds with unpadded minutes, so 125 shows "2:05" and 59 shows
        // "0:59".
        val time = String.format(Locale.ENGLISH, "%d:%02d", event.solvingTime / 60, event.solvingTime % 60)
        binding.tvSolvingTime.text = getString(R.string.yours, time)
        binding.ivMedal.setImageResource(QuestionModel.getMedalResForTime(event.solvingTime))
        // Next is hidden once every question in the level is solved, and shown otherwise.
        binding.btnNext.visibility = if (event.isAllQuestionsSolvedInLevel) View.GONE else View.VISIBLE
        binding.btnBonusVideo.visibility = if (event.shouldShowBonusAdButton) View.VISIBLE else View.GONE
    }
}
