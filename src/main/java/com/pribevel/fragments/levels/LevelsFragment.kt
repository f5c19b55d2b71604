/*
 * Lists a topic's levels in a RecyclerView, driven by LevelsViewModel. It is open for a subclass
 * to supply another BaseLevelViewModel and its own event collection. Once the view exists, back
 * presses go to navigateBack, and three flows are collected while the screen is STARTED: UI
 * events, navigation events and purchase states. Unlocking runs in steps. The view model asks for
 * the unlock dialog, and the dialog's positive button returns to the view model. A purchase event
 * starts OPEN_LOCKED_LEVEL billing. A matching Purchased state then marks the level bought in the
 * database and reloads the list.
 */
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
 * The levels of a normal or FTD topic; also the base of the MC levels screen: list, back
 * navigation, unlock dialog and the locked-level purchase.
 */
open class LevelsFragment : ViewBindingFragment<FragmentLevelsBinding>(), LevelsAdapter.Listener {

    /**
     * Injected fields are set by the base class in onAttach, so they are usable from onViewCreated
     * on.
     */
    @Inject
    lateinit var purchaseManager: PurchaseManager

    @Inject
    lateinit var preferencesManager: PreferencesManager

    @Inject
    lateinit var pribevelDatabase: PribevelDatabase

    private val viewModel: LevelsViewModel by viewModels()
    /**
     * Back presses and navigation events use this property, which a subclass can override. UI
     * events, loading, dialog answers and row clicks still use the LevelsViewModel in viewModel.
     */
    protected open val levelViewModel: BaseLevelViewModel get() = viewModel
    /**
     * requireArguments throws on first use if the fragment was created without arguments.
     */
    private val args by lazy { LevelsFragmentArgs.fromBundle(requireArguments()) }
    /**
     * The fragment itself is the adapter's listener for open and locked level clicks.
     */
    protected val adapter by lazy { LevelsAdapter(this) }

    /** The level whose purchase was started; a purchase of OPEN_LOCKED_LEVEL opens it. */
    private var levelToPurchase: LevelModel? = null

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentLevelsBinding =
        FragmentLevelsBinding::inflate

    override fun getHeaderItem(): HeaderItem = HeaderItem.createBackHeader(args.topicTitle)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The list is wired before super.onViewCreated, which starts the view model subscriptions.
        binding.rvLevels.layoutManager = LinearLayoutManager(requireContext())
        binding.rvLevels.adapter = adapter
        // Bound to viewLifecycleOwner, so the callback is removed with the view and is not stacked
        // when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            levelViewModel.navigateBack(findNavController())
        }
        super.onViewCreated(view, savedInstanceState)
        // A subclass hook; by default it loads the levels.
        onListViewCreated()
    }

    override fun onDestroyView() {
        // Detaching the adapter lets the RecyclerView release its views before the base clears the
        // binding.
        binding.rvLevels.adapter = null
        super.onDestroyView()
    }

    protected open fun onListViewCreated() = loadLevels()

    protected open fun loadLevels() = viewModel.loadLevels()

    override fun subscribeToViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and starts again on return, so no events are handled
            // while the screen is in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectUiEvents() }
                launch { levelViewModel.navigationFlow.collect { onNavigationEvent(it) } }
                launch { purchaseManager.getStates().collect { onPurchaseState(it) } }
            }
        }
    }

    /**
     * A subclass overrides this to collect its own view model's events.
     */
    protected open suspend fun collectUiEvents() = viewModel.eventFlow.collect { event ->
        when (event) {
            is LevelsViewModel.UiEvent.NotifyRecycler -> adapter.updateData(event.data)
            is LevelsViewModel.UiEvent.NavigateToAllQuestionsFragment -> navigate(event.action, R.id.levelsFragment)
            is LevelsViewModel.UiEvent.ShowUnlockLevelDialog -> showUnlockDialog(event.levelNum, event.price)
            is LevelsViewModel.UiEvent.PurchaseLockedLevel -> purchaseLevel(event.levelModel)
        }
    }

    protected fun showUnlockDialog(levelNum: Int, price: String) = showAlertDialog(
        title = getString(R.string.levels_unlock_dialog_title),
        message = getString(R.string.levels_unlock_dialog_message, levelNum, price),
        positive = getString(R.string.levels_unlock_dialog_positive),
        negative = getString(R.string.levels_unlock_dialog_negative),
        dialogType = EAlertDialogType.UNLOCK_LEVEL
    )

    protected fun purchaseLevel(level: LevelModel) {
        // Remembered before billing starts, so onPurchaseState knows which level to open.
        levelToPurchase = level
        purchaseManager.purchase(requireActivity(), EIabProduct.OPEN_LOCKED_LEVEL)
    }

    private fun onNavigationEvent(event: BaseLevelViewModel.NavigationEvent) {
        when (event) {
            // The default screen is the previous back-stack entry. The other event pops back to
            // its destination and keeps that destination (inclusive false).
            BaseLevelViewModel.NavigationEvent.NavigateToDefaultScreen -> findNavController().popBackStack()
            is BaseLevelViewModel.NavigationEvent.NavigateBackViaNavController ->
                findNavController().popBackStack(event.destination, false)
        }
    }

    private suspend fun onPurchaseState(state: PurchaseManager.State) {
        val level = levelToPurchase
        // Acts only when a level is pending and the state equals Purchased(OPEN_LOCKED_LEVEL);
        // other states and other products are ignored.
        if (level == null || state != PurchaseManager.State.Purchased(EIabProduct.OPEN_LOCKED_LEVEL)) return
        // Cleared before the write, so a later Purchased state does not mark the same level again.
        levelToPurchase = null
        withContext(Dispatchers.IO) {
            // The write runs on the IO dispatcher. The user id, the level number and the topic id
            // pick the row.
            pribevelDatabase.levelDao().setLevelPurchased(preferencesManager.getUserId(), level.levelNum, level.topicId)
        }
        // The reload comes after the write so that the list shows the level as bought; a
        // subclass's loadLevels runs instead when it overrides it.
        loadLevels()
    }

    /**
     * The unlock dialog's positive button reaches here through the base class's showAlertDialog
     * and always goes to LevelsViewModel.
     */
    override fun onDialogAction(dialogType: EAlertDialogType) = viewModel.onAlertDialogAction(dialogType)

    /**
     * Row clicks from the adapter are forwarded to LevelsViewModel, which decides whether to open,
     * offer an unlock or purchase.
     */
    override fun onOpenLevelClicked(level: LevelModel) = viewModel.onOpenLevelClicked(level)

    override fun onLockedLevelClicked(level: LevelModel) = viewModel.onLockedLevelClicked(level)
}
