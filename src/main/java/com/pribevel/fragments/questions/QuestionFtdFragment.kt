/*
 * Shows one find-the-difference question. User input from FtdLayout and HelpsFtdLayout is
 * forwarded to QuestionFtdViewModel, and the view model's events are turned back into view
 * updates, ads, toasts and navigation. Two event streams are collected only while the view is
 * resumed. One stream drives the game views. The other shows dialogs and pops the back stack. When
 * a question is solved, the event is passed to the activity-scoped MainSharedViewModel so that the
 * next level opens. Back presses and pause/resume are also reported to the view model.
 */
package com.pribevel.fragments.questions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.pribevel.activities.MainSharedViewModel
import com.pribevel.billing.PurchaseManager
import com.pribevel.customViews.FtdLayout
import com.pribevel.customViews.HelpsFtdLayout
import com.pribevel.databinding.FragmentQuestionFtdBinding
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.EAlertDialogType
import com.pribevel.enums.EFtdFruit
import com.pribevel.enums.EHint
import com.pribevel.findthedifference.R
import com.pribevel.fragments.questions.QuestionFtdViewModel.ViewEvent
import com.pribevel.helpers.LevelWaitConfig
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.utils.AppUtils
import com.pribevel.utils.extensions.navigate
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.Locale
import javax.inject.Inject

@AndroidEntryPoint
class QuestionFtdFragment : BaseFragment2<QuestionFtdViewModel, FragmentQuestionFtdBinding>(),
    HelpsFtdLayout.HelpsFtdCallback,
    FtdLayout.FtdListener {

    @Inject
    lateinit var purchaseManager: PurchaseManager
    @Inject
    lateinit var adsManager: AdsManager
    private val navArgs: QuestionFtdFragmentArgs by navArgs()
    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentQuestionFtdBinding = FragmentQuestionFtdBinding::inflate
    private val viewModel: QuestionFtdViewModel by viewModels()
    override val provideViewModel: QuestionFtdViewModel
        get() = viewModel
    private val sharedViewModel: MainSharedViewModel by activityViewModels()

    /**
     * This ID is passed to navigate as the source destination for forward navigation.
     */
    override val navigationId = R.id.questionFtdFragment
    /**
     * The subtitle is formatted with Locale.ENGLISH from question_index, using the question number
     * and the total number of questions. The title is the level string with the level number, and
     * both are drawn in the header components colour.
     */
    override fun getHeaderItem(): HeaderItem {
        return String.format(
            Locale.ENGLISH,
            getString(R.string.question_index),
            navArgs.questionArgs.questionNum,
            navArgs.questionArgs.totalQuestions
        ).let {
            val txtColor = ContextCompat.getColor(requireContext(), R.color.header_components_color)
            HeaderItem.createSimpleHeaderWithSubTitle(
                getString(R.string.level, navArgs.questionArgs.levelNum),
                it,
                txtColor
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The callback is registered with this fragment as its lifecycle owner, so it is dropped
        // when the fragment is destroyed. It is registered before super.onCreate runs.
        activity?.apply {
            // Handle the back button event
            onBackPressedDispatcher?.addCallback(this@QuestionFtdFragment, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // After the first handled press the callback disables itself, so later back
                    // presses fall through to other callbacks or the default handling.
                    isEnabled = false
                    viewModel.onDialogDismiss()
                }
            })
        }
        super.onCreate(savedInstanceState)
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        // repeatOnLifecycle cancels collection on pause and restarts it on each resume, so events
        // are only acted on while the screen is resumed.
        viewLifecycleOwner.lifecycleScope.launch { viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            viewModel.events.collect { event ->
                when (event) {
                    is ViewEvent.InitComplete -> bindQuestion(event.questionModel, event.eFruit, event.livesAmount, event.isFirstQuestionInGame)
                    is ViewEvent.InitHeartIcon -> viewBinding.helpsFtdLayout.setProgress(event.livesAmount)
                    ViewEvent.CorrectAnswer -> viewBinding.helpsFtdLayout.renderPoints()
                    is ViewEvent.ShowHeartCountToast ->
                        AppUtils.showToast(context, getString(R.string.lives_count_txt, event.livesAmount, LevelWaitConfig.getMaxLives().toInt()))

                    is ViewEvent.ShowRewardedAd -> adsManager.showRewardedAd(event.rewardVideoData)
                    ViewEvent.RevealAnswer -> viewBinding.ftdLayout.revealAnswer()
                    ViewEvent.RevealOneDifference -> viewBinding.ftdLayout.revealOneDifference()
                    is ViewEvent.OnQuestionSolved -> sharedViewModel.openNextLevel(event.levelNum, event.topicId)
                    is ViewEvent.OnShareQuestion -> viewBinding.ftdLayout.shareQuestion(event.eSharePlatform)
                    is ViewEvent.NavigateForward -> navigate(action = event.action, navigationId)
                    // The current navigation destination is handed back to the view model so that
                    // it can reset its state.
                    ViewEvent.ResetState -> viewModel.onCurrentDestination(findNavController().currentDestination)
                }
            }
        } }
        viewLifecycleOwner.lifecycleScope.launch { viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Only ShowDialog and NavigateBack from the shared UiEvent type are handled here. Any
            // other variant is ignored.
            viewModel.uiEvents.collect { event ->
                when (event) {
                    is QuestionViewModel.UiEvent.ShowDialog -> showAlertDialog(
                        message = getString(event.message),
                        positive = getString(event.okText),
                        dialogType = EAlertDialogType.NOT_ENOUGH_COINS,
                        title = getString(event.title)
                    )
                    QuestionViewModel.UiEvent.NavigateBack -> findNavController().popBackStack()
                    else -> Unit
                }
            }
        } }
        // init runs after both collectors are launched, but the collectors begin reading only once
        // the view reaches RESUMED.
        viewModel.init()
    }

    /**
     * Both layouts are bound to the same question model, with this fragment as their listener,
     * which routes their callbacks to the overrides below.
     */
    private fun bindQuestion(model: QuestionModel, fruit: EFtdFruit, lives: Int, isFirstQuestion: Boolean) {
        viewBinding.ftdLayout.bind(model, isFirstQuestion, this)
        viewBinding.helpsFtdLayout.bind(model, fruit, lives, this)
    }

    override val provideAdsManager: AdsManager
        get() = adsManager

    override fun providePurchaseManager(): PurchaseManager = purchaseManager

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first one after the view is created.
        viewModel.onSkipQuestion()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onFragmentPause()
    }

    override fun onHeartClick() {
        viewModel.showLivesToast()
    }

    override fun onVideoClick() {
        viewModel.onVideoClicked()
    }

    override fun onCorrectClick() {
        viewModel.onCorrectClicked()
    }

    override fun onWrongClick() {
        viewModel.onWrongClicked()
    }

    override fun onCheckAnswer() {
        viewModel.onCheckAnswer()
    }

    /**
     * A long press reveals the whole answer, while a plain click spends only the
     * REVEAL_ONE_DIFFERENCE hint.
     */
    override fun onButtonLongClick() {
        viewModel.onRevealAnswerClicked()
    }

    override fun onButtonClick() {
        viewModel.useHint(EHint.REVEAL_ONE_DIFFERENCE)
    }

    /**
     * Each difference that FtdLayout reveals triggers the correct-answer sound through the view
     * model.
     */
    override fun onDifferenceRevealed() {
        viewModel.playCorrectSound()
    }
}
