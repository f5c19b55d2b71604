/*
 * Lists the levels of one MC topic by passing clicks and dialog actions to LevelsMcViewModel and
 * turning its uiEvent flow back into screen actions. Those actions are adapter updates, the retry
 * and unlock dialogs, opening a level and moving to its questions. The retry dialog answers by
 * writing a level number into this screen's back stack savedStateHandle, which is observed here.
 * Whether the kept list is reloaded depends on the adapter's item count and on the level update
 * that MainSharedViewModel hands over.
 */
package com.pribevel.fragments.levels

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.pribevel.activities.MainSharedViewModel
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.db.models.LevelModel
import com.pribevel.enums.EAlertDialogType
import com.pribevel.findthedifference.R
import com.pribevel.utils.extensions.navigate
import kotlinx.coroutines.flow.collect

/**
 * The levels of an MC topic. An open level starts unless its retry wait runs, then the retry
 * dialog opens. The list is kept while the screen is in the back stack and reloaded when a game
 * asks for it through MainSharedViewModel.
 */
class LevelsMcFragment : LevelsFragment() {

    private val viewModel: LevelsMcViewModel by viewModels()
    private val mainSharedViewModel: MainSharedViewModel by activityViewModels()
    override val levelViewModel: BaseLevelViewModel get() = viewModel
    private val args by lazy { LevelsMcFragmentArgs.fromBundle(requireArguments()) }

    override fun getHeaderItem(): HeaderItem = HeaderItem.createBackHeader(args.topicTitle)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This is the handle of the levelsMcFragment back stack entry. The retry dialog reaches
        // the same entry through previousBackStackEntry, so the level number it sets arrives in
        // this observer.
        val handle = findNavController().getBackStackEntry(R.id.levelsMcFragment).savedStateHandle
        handle.getLiveData<Int?>(LevelsMcRetryDialogFragment.RETRY_LEVEL_KEY).observe(viewLifecycleOwner) { levelNum ->
            if (levelNum != null) {
                // The key is reset to null before acting. LiveData hands its latest value to each
                // new observer, so a rebuilt view then sees null and does not start the level a
                // second time.
                handle.set<Int?>(LevelsMcRetryDialogFragment.RETRY_LEVEL_KEY, null)
                viewModel.onRetryDialogDismissed(true, levelNum)
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onListViewCreated() {
        // The update is taken on every list creation. The list reloads when it is empty or when
        // the update is for this topic. For example, an update with topicId 3 reloads a screen
        // whose args.topicId is 3, while a null update with items already shown keeps the list.
        val update = mainSharedViewModel.takeLevelToUpdate()
        if (adapter.itemCount == 0 || update?.topicId == args.topicId) loadLevels()
    }

    override fun loadLevels() = viewModel.init()

    /**
     * collect suspends for as long as the flow runs, and each event kind maps to one UI action.
     * UpdatePremiumInRecycler does nothing here.
     */
    override suspend fun collectUiEvents() = viewModel.uiEvent.collect { event ->
        when (event) {
            is LevelsMcViewModel.UiEvent.AfterInit -> adapter.updateData(event.data)
            is LevelsMcViewModel.UiEvent.ShowRetryDialog -> navigate(
                LevelsMcFragmentDirections.actionToRetryDialogFragment(event.timeRemaining, event.topicId, event.levelNum),
                R.id.levelsMcFragment
            )
            is LevelsMcViewModel.UiEvent.InitGameData -> viewModel.onLevelOpened(event.levelModel, event.shouldShowInterstitial)
            is LevelsMcViewModel.UiEvent.ShowUnlockLevelDialog -> showUnlockDialog(event.levelNum, event.price)
            is LevelsMcViewModel.UiEvent.NavigateToQuestions -> navigate(event.action, R.id.levelsMcFragment)
            is LevelsMcViewModel.UiEvent.PurchaseLockedLevel -> purchaseLevel(event.levelModel)
            is LevelsMcViewModel.UiEvent.UpdatePremiumInRecycler -> Unit
        }
    }

    override fun onDialogAction(dialogType: EAlertDialogType) = viewModel.onDialogAction(dialogType)

    override fun onOpenLevelClicked(level: LevelModel) = viewModel.onLevelClicked(level)

    override fun onLockedLevelClicked(level: LevelModel) = viewModel.onLevelLocked(level)
}
