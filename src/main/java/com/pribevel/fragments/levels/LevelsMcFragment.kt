package com.pribevel.fragments.levels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.pribevel.activities.MainSharedViewModel
import com.pribevel.adapters.LevelsMcAdapter
import com.pribevel.billing.PurchaseManager
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.databinding.FragmentLevelsMcBinding
import com.pribevel.db.PribevelDatabase
import com.pribevel.db.models.LevelModel
import com.pribevel.enums.EAlertDialogType
import com.pribevel.enums.EIabProduct
import com.pribevel.findthedifference.R
import com.pribevel.fragments.ViewBindingFragment
import com.pribevel.managers.PreferencesManager
import com.pribevel.utils.extensions.navigate
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The levels of a multiple-choice topic. An open level starts unless its retry wait is running,
 * when the retry dialog opens instead; a locked one offers the unlock purchase.
 */
class LevelsMcFragment : ViewBindingFragment<FragmentLevelsMcBinding>(), LevelsMcAdapter.Listener {

    @Inject
    lateinit var purchaseManager: PurchaseManager

    @Inject
    lateinit var preferencesManager: PreferencesManager

    @Inject
    lateinit var pribevelDatabase: PribevelDatabase

    private val viewModel: LevelsMcViewModel by viewModels()
    private val mainSharedViewModel: MainSharedViewModel by activityViewModels()
    private val args by lazy { LevelsMcFragmentArgs.fromBundle(requireArguments()) }

    /**
     * Kept while the fragment lives, so the list survives the view going to the back stack; it is
     * reloaded only when a finished game asks for it (see onResume).
     */
    private val adapter = LevelsMcAdapter(this)

    /**
     * The level whose unlock purchase was started; a purchase of OPEN_LOCKED_LEVEL opens it.
     */
    private var levelToPurchase: LevelModel? = null

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentLevelsMcBinding =
        FragmentLevelsMcBinding::inflate

    override fun getHeaderItem(): HeaderItem = HeaderItem.createBackHeader(args.topicTitle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.init()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.rvLevels.layoutManager = LinearLayoutManager(requireContext())
        binding.rvLevels.adapter = adapter
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            viewModel.navigateBack(findNavController())
        }
        observeRetryDialogResult()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        mainSharedViewModel.takeLevelToUpdate()?.let {
            if (it.topicId == args.topicId) viewModel.init()
        }
    }

    override fun onDestroyView() {
        binding.rvLevels.adapter = null
        super.onDestroyView()
    }

    override fun subscribeToViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.uiEvent.collect { onUiEvent(it) } }
                launch { viewModel.navigationFlow.collect { onNavigationEvent(it) } }
                launch { purchaseManager.getStates().collect { onPurchaseState(it) } }
            }
        }
    }

    /**
     * The retry dialog leaves the level to retry in this screen's saved state; it is cleared
     * once read.
     */
    private fun observeRetryDialogResult() {
        val handle = findNavController().getBackStackEntry(R.id.levelsMcFragment).savedStateHandle
        handle.getLiveData<Int?>(LevelsMcRetryDialogFragment.RETRY_LEVEL_KEY).observe(viewLifecycleOwner) { levelNum ->
            if (levelNum != null) {
                handle.set<Int?>(LevelsMcRetryDialogFragment.RETRY_LEVEL_KEY, null)
                viewModel.onRetryDialogDismissed(true, levelNum)
            }
        }
    }

    private fun onUiEvent(event: LevelsMcViewModel.UiEvent) {
        when (event) {
            is LevelsMcViewModel.UiEvent.AfterInit -> adapter.updateData(event.data)
            is LevelsMcViewModel.UiEvent.ShowRetryDialog -> navigate(
                LevelsMcFragmentDirections.actionToRetryDialogFragment(event.timeRemaining, event.topicId, event.levelNum),
                R.id.levelsMcFragment
            )
            is LevelsMcViewModel.UiEvent.InitGameData ->
                viewModel.onLevelOpened(event.levelModel, event.shouldShowInterstitial)
            is LevelsMcViewModel.UiEvent.ShowUnlockLevelDialog -> showAlertDialog(
                title = getString(R.string.levels_unlock_dialog_title),
                message = getString(R.string.levels_unlock_dialog_message, event.levelNum, event.price),
                positive = getString(R.string.levels_unlock_dialog_positive),
                negative = getString(R.string.levels_unlock_dialog_negative),
                dialogType = EAlertDialogType.UNLOCK_LEVEL
            )
            is LevelsMcViewModel.UiEvent.NavigateToQuestions -> navigate(event.action, R.id.levelsMcFragment)
            is LevelsMcViewModel.UiEvent.PurchaseLockedLevel -> {
                levelToPurchase = event.levelModel
                purchaseManager.purchase(requireActivity(), EIabProduct.OPEN_LOCKED_LEVEL)
            }
            is LevelsMcViewModel.UiEvent.UpdatePremiumInRecycler -> Unit
        }
    }

    private fun onNavigationEvent(event: BaseLevelViewModel.NavigationEvent) {
        when (event) {
            BaseLevelViewModel.NavigationEvent.NavigateToDefaultScreen -> findNavController().popBackStack()
            is BaseLevelViewModel.NavigationEvent.NavigateBackViaNavController ->
                findNavController().popBackStack(event.destination, false)
        }
    }

    private suspend fun onPurchaseState(state: PurchaseManager.State) {
        val level = levelToPurchase
        if (level == null || state != PurchaseManager.State.Purchased(EIabProduct.OPEN_LOCKED_LEVEL)) return
        levelToPurchase = null
        withContext(Dispatchers.IO) {
            pribevelDatabase.levelDao().setLevelPurchased(preferencesManager.getUserId(), level.levelNum, level.topicId)
        }
        viewModel.init()
    }

    override fun onDialogAction(dialogType: EAlertDialogType) {
        viewModel.onDialogAction(dialogType)
    }

    override fun onOpenLevelClicked(level: LevelModel) {
        viewModel.onLevelClicked(level)
    }

    override fun onLockedLevelClicked(level: LevelModel) {
        viewModel.onLevelLocked(level)
    }
}
