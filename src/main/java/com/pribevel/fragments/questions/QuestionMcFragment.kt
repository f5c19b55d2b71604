/*
 * Runs one multiple-choice question taken from the activity-scoped game session. onCreate restores
 * the level index saved in the instance state, and onViewCreated then launches loadQuestion, which
 * either takes the next question or restores the saved one and hands it to the view model through
 * initBasicData. The view model's events, collected only while the view is started, are applied by
 * QuestionMcEventCollector, which is handed this fragment. Taps on hints, the image and the
 * answers go the other way, into the view model.
 */
package com.pribevel.fragments.questions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.pribevel.activities.MainSharedViewModel
import com.pribevel.adapters.McAnswerState
import com.pribevel.billing.PurchaseManager
import com.pribevel.customViews.HelpsLayout
import com.pribevel.customViews.TapView
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.databinding.FragmentQuestionMcBinding
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.EAlertDialogType
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ESharePlatform
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.fragments.levels.McGameSessionViewModel
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.sealedClasses.ListItem
import com.pribevel.utils.AppUtils
import kotlinx.coroutines.launch

/**
 * One question of a multiple-choice level: the picture, the answers and the hints. The game
 * session hands out the level's questions in turn; the view model's events are applied by
 * [QuestionMcEventCollector].
 */
class QuestionMcFragment : HiltQuestionFragmentBase<FragmentQuestionMcBinding>(), HelpsLayout.ViewCallback, TapView.Listener {

    /**
     * Must be set before onCreate, because a first creation with shouldShowInterstitial reads it
     * there.
     */
    lateinit var adsManager: AdsManager

    lateinit var purchaseManager: PurchaseManager

    val viewModel: QuestionMcViewModel by createViewModelLazy(QuestionMcViewModel::class, ViewModelStoreProvider(FragmentProvider(this)))
    private val mainSharedViewModel: MainSharedViewModel by createViewModelLazy(
        MainSharedViewModel::class, ViewModelStoreProducer { requireActivity() }, ActivityViewModelFactory(this)
    )
    /**
     * Scoped to the activity, so it outlives this fragment while the level moves from one question
     * fragment to the next; onDestroy decides when it is ended.
     */
    private val gameSession: McGameSessionViewModel by activityViewModels()
    /**
     * Built on first access by QuestionScreenArgs.fromBundle; a missing questionArgs gives a
     * default QuestionArgs, not an error.
     */
    private val screenArgs by NavArgsLazy(QuestionScreenArgs::class, FragmentArguments(this))

    /**
     * The answers' adapter. It is null before showQuestion and again after onDestroyView.
     */
    var mcAnswerState: McAnswerState? = null
        private set

    /** Index in the level of the question shown; -1 until the session handed one out. */
    private var questionIndex = NO_QUESTION

    /** Taps beside the tap points of the question shown. */
    private var missedTaps = 0

    /**
     * Starts enabled; setHandleBackPress switches it on and off.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.onBackPressed()
        }
    }

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentQuestionMcBinding =
        FragmentQuestionMcBinding::inflate

    override fun getHeaderItem(): HeaderItem = HeaderItem.createSimpleHeaderWithSubTitle(
        screenArgs.questionArgs.topicTitle,
        getString(R.string.mc_level_subtitle, screenArgs.questionArgs.levelNum),
        ContextCompat.getColor(requireContext(), R.color.header_components_color)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved state, or no saved index, this stays -1, so loadQuestion asks the session
        // for the next question.
        questionIndex = savedInstanceState?.getInt(KEY_QUESTION_INDEX, NO_QUESTION) ?: NO_QUESTION
        // Only on a first creation, so a recreated fragment does not show the interstitial again.
        if (savedInstanceState == null && screenArgs.shouldShowInterstitial) {
            adsManager.showInterstitial(requireActivity())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.rvAnswers.layoutManager = LinearLayoutManager(requireContext())
        // Registered with the view's lifecycle, so the callback is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)
        super.onViewCreated(view, savedInstanceState)
        // Launched in the view's scope, so the load is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch { loadQuestion() }
    }

    override fun subscribeToViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again on the next
            // start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.eventFlow.collect(QuestionMcEventCollector(this, this@QuestionMcFragment))
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.openInterstitialCommands.collect { adsManager.showInterstitial(requireActivity()) }
            }
        }
    }

    /** Takes the level's next question from the session; with none left the level is left. */
    private suspend fun loadQuestion() {
        val args = screenArgs.questionArgs
        // For example, a fragment recreated with a saved index of 3 calls restoreQuestion with 3
        // and shows the same question again instead of advancing.
        val sessionQuestion = if (questionIndex == NO_QUESTION) {
            gameSession.nextQuestion(args.topicId, args.levelNum)
        } else {
            gameSession.restoreQuestion(args.topicId, args.levelNum, questionIndex)
        }
        // A null result leaves the level.
        if (sessionQuestion == null) {
            findNavController().popBackStack()
            return
        }
        // Kept so that onSaveInstanceState can save it.
        questionIndex = sessionQuestion.index
        viewModel.initBasicData(screenArgs, sessionQuestion.question, sessionQuestion.index, sessionQuestion.isFinal)
    }

    fun viewModelOf(): QuestionMcViewModel = viewModel

    fun gameSessionViewModel(): McGameSessionViewModel = gameSession

    fun sharedViewModel(): MainSharedViewModel = mainSharedViewModel

    fun getNavId(): Int = R.id.questionMcFragment

    fun showQuestion(question: QuestionModel, topicType: ETopicType, answers: List<ListItem>, showTutorial: Boolean) {
        // Each question counts its misses from zero.
        missedTaps = 0
        binding.komoonaView.bind(question, topicType, this)
        // Emoji questions show no question text.
        binding.tvQuestion.text = if (question.questionImageType == EQuestionImageType.TYPE_EMOJI) "" else question.questionTxt
        binding.tvTutorial.isVisible = showTutorial || gameSession.isTapTutorialRequired
        // The adapter gets the correct index and reports each click to the view model only as
        // right or wrong.
        mcAnswerState = McAnswerState(answers, question.currentCorrectAnswerIndex) { isCorrect ->
            viewModel.onAnswerClicked(isCorrect)
        }
        binding.rvAnswers.adapter = mcAnswerState
        binding.helpsLayout.bind(false, this)
        binding.helpsLayout.isVisible = true
    }

    override fun onHintsClick() = viewModel.onHintsInfoClicked()

    override fun onInstagramClick() = viewModel.onShareClicked(ESharePlatform.INSTAGRAM)

    override fun onWhatsAppClick() = viewModel.onShareClicked(ESharePlatform.WHATSAPP)

    override fun onLineClick() = viewModel.onShareClicked(ESharePlatform.LINE)

    override fun onVideoClick() {
        // An awarded video adds its coins through the view model; otherwise the toast is shown.
        viewModel.showHintVideo(adsManager) { AppUtils.showToast(context, getString(R.string.word_no_video)) }
    }

    override fun onTapPointTapped(index: Int) = viewModel.onTapHintClicked()

    /**
     * The prefix increment makes the first miss report 1, the second 2, and so on.
     */
    override fun onMissTapped() = viewModel.onTapFreeClicked(++missedTaps)

    fun showCategory(text: String) {
        binding.categoryLayout.setCategory(text)
        binding.categoryLayout.isVisible = true
    }

    fun blockScreen(block: Boolean) {
        binding.viewBlocker.isVisible = block
    }

    /** While handled, back asks whether to leave the level. */
    fun setHandleBackPress(handle: Boolean) {
        // When disabled, back presses go past this callback to the dispatcher's other handlers.
        backPressCallback.isEnabled = handle
    }

    override fun onDialogOpened(dialogType: EAlertDialogType) {
        viewModel.onQuitLevelDialogOpened(dialogType)
    }

    override fun onDialogAction(dialogType: EAlertDialogType) {
        viewModel.onQuitLevelDialogConfirmed(dialogType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves -1 if no question was handed out yet, so the restored fragment takes the next one.
        outState.putInt(KEY_QUESTION_INDEX, questionIndex)
    }

    override fun onDestroyView() {
        // Dropped with the view, so the adapter is not kept past the view's life.
        mcAnswerState = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Leaving the level ends the session, moving on to its next question does not.
        if (isRemoving && !viewModel.isNavigatingToNextQuestion) {
            gameSession.endSession()
        }
        super.onDestroy()
    }

    private companion object {
        const val KEY_QUESTION_INDEX = "mcQuestionIndex"
        /**
         * The value of questionIndex while no question has been handed out.
         */
        const val NO_QUESTION = -1
    }
}
