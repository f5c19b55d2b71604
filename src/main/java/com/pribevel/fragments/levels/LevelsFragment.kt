package com.pribevel.fragments.levels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.pribevel.adapters.LevelsAdapter
import com.pribevel.billing.PurchaseManager
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.databinding.FragmentLevelsBinding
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
 * The levels of a normal or find-the-difference topic. An open level opens its questions; a locked
 * one offers the unlock purchase.
 */
class LevelsFragment : ViewBindingFragment<FragmentLevelsBinding>(), LevelsAdapter.Listener {

    @Inject
    lateinit var purchaseManager: PurchaseManager

    @Inject
    lateinit var preferencesManager: PreferencesManager

    @Inject
    lateinit var pribevelDatabase: PribevelDatabase

    private val viewModel: LevelsViewModel by viewModels()
    private val args by lazy { LevelsFragmentArgs.fromBundle(requireArguments()) }
    private lateinit var adapter: LevelsAdapter

    /**
     * The level whose unlock purchase was started; a purchase of OPEN_LOCKED_LEVEL opens it.
     */
    private var levelToPurchase: LevelModel? = null

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentLevelsBinding =
        FragmentLevelsBinding::inflate

    override fun getHeaderItem(): HeaderItem = HeaderItem.createBackHeader(args.topicTitle)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = LevelsAdapter(this)
        binding.rvLevels.layoutManager = LinearLayoutManager(requireContext())
        binding.rvLevels.adapter = adapter
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            viewModel.navigateBack(findNavController())
        }
        viewModel.loadLevels()
    }

    override fun subscribeToViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.eventFlow.collect { onUiEvent(it) } }
                launch { viewModel.navigationFlow.collect { onNavigationEvent(it) } }
                launch { purchaseManager.getStates().collect { onPurchaseState(it) } }
            }
        }
    }

    private fun onUiEvent(event: LevelsViewModel.UiEvent) {
        when (event) {
            is LevelsViewModel.UiEvent.NotifyRecycler -> adapter.updateData(event.data)
            is LevelsViewModel.UiEvent.NavigateToAllQuestionsFragment -> navigate(event.action, R.id.levelsFragment)
            is LevelsViewModel.UiEvent.ShowUnlockLevelDialog -> showAlertDialog(
                title = getString(R.string.levels_unlock_dialog_title),
                message = getString(R.string.levels_unlock_dialog_message, event.levelNum, event.price),
                positive = getString(R.string.levels_unlock_dialog_positive),
                negative = getString(R.string.levels_unlock_dialog_negative),
                dialogType = EAlertDialogType.UNLOCK_LEVEL
            )
            is LevelsViewModel.UiEvent.PurchaseLockedLevel -> {
                levelToPurchase = event.levelModel
                purchaseManager.purchase(requireActivity(), EIabProduct.OPEN_LOCKED_LEVEL)
            }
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
        viewModel.loadLevels()
    }

    override fun onDialogAction(dialogType: EAlertDialogType) {
        viewModel.onAlertDialogAction(dialogType)
    }

    override fun onOpenLevelClicked(level: LevelModel) {
        viewModel.onOpenLevelClicked(level)
    }

    override fun onLockedLevelClicked(level: LevelModel) {
        viewModel.onLockedLevelClicked(level)
    }
}
