package com.pribevel.fragments.questions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.pribevel.dataClasses.callbacks.LevelMcFinishDialogCallback
import com.pribevel.databinding.DialogLevelMcFinishBinding
import com.pribevel.dialogs.BaseDialogFragment
import com.pribevel.findthedifference.R
import com.pribevel.fragments.levels.McGameSessionViewModel

/**
 * Opened over the last question of a multiple-choice level: shows the level's right answers. Its
 * button answers the question screen under [RESULT_KEY] and closes.
 */
class LevelMcFinishDialogFragment : BaseDialogFragment<DialogLevelMcFinishBinding>() {

    private val gameSession: McGameSessionViewModel by activityViewModels()

    override fun getDialogSize(): Pair<Int, Int> =
        ViewGroup.LayoutParams.MATCH_PARENT to ViewGroup.LayoutParams.WRAP_CONTENT

    override fun createBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogLevelMcFinishBinding =
        DialogLevelMcFinishBinding::inflate

    override fun getThemeResId(): Int = R.style.BaseDialogTheme

    override fun isFullScreen(): Boolean = false

    /** Only the button leaves, so the question screen always gets its answer. */
    override fun isCancelableDialog(): Boolean = false

    override fun onRestoreState(savedInstanceState: Bundle?) = Unit

    override fun subscribeToViewModel() = Unit

    override fun onViewDestroyed() = Unit

    override fun setupViews() {
        binding.tvScore.text = getString(R.string.mc_finish_score, gameSession.solvedCount, gameSession.questionCount)
        binding.btnContinue.setOnClickListener {
            // The level's end already asked for an interstitial, so the levels screen shows none.
            findNavController().previousBackStackEntry?.savedStateHandle
                ?.set(RESULT_KEY, LevelMcFinishDialogCallback(shouldAvoidInterstitial = true))
            dismiss()
        }
    }

    companion object {
        const val RESULT_KEY = "levelMcFinishDialogResult"
    }
}
