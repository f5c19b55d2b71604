/*
 * Shows the level number and the remaining wait, both read from the dialog's arguments. Close only
 * pops the dialog. Retry pops it and then hands the level number to the screen underneath through
 * that entry's savedStateHandle under RETRY_LEVEL_KEY.
 */
package com.pribevel.fragments.levels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.pribevel.databinding.DialogLevelsMcRetryBinding
import com.pribevel.dialogs.BaseDialogFragment
import com.pribevel.findthedifference.R
import java.util.Locale

/**
 * The time left of an MC level's retry wait; retry starts the level anyway (the levels screen
 * reads it under [RETRY_LEVEL_KEY]).
 */
class LevelsMcRetryDialogFragment : BaseDialogFragment<DialogLevelsMcRetryBinding>() {

    override fun getDialogSize(): Pair<Int, Int> =
        ViewGroup.LayoutParams.MATCH_PARENT to ViewGroup.LayoutParams.WRAP_CONTENT

    override fun createBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogLevelsMcRetryBinding =
        DialogLevelsMcRetryBinding::inflate

    override fun getThemeResId(): Int = R.style.BaseDialogTheme

    override fun isFullScreen(): Boolean = false

    override fun isCancelableDialog(): Boolean = true

    override fun onRestoreState(savedInstanceState: Bundle?) = Unit

    override fun subscribeToViewModel() = Unit

    override fun onViewDestroyed() = Unit

    override fun setupViews() {
        val arguments = requireArguments()
        // The arguments are read by their string keys, so "levelNum" and "timeInMills" must match
        // the names the navigation action passes.
        val levelNum = arguments.getInt("levelNum")
        binding.tvTitle.text = getString(R.string.levels_mc_retry_title, levelNum)
        binding.tvTimeLeft.text =
            getString(R.string.levels_mc_retry_time_left, formatTimeLeft(arguments.getLong("timeInMills")))
        binding.btnRetry.setOnClickListener { retry(levelNum) }
        binding.btnClose.setOnClickListener { findNavController().popBackStack() }
    }

    /** Closes first, so the levels screen is the current destination when it starts the level. */
    private fun retry(levelNum: Int) {
        val navController = findNavController()
        // The entry below the dialog is captured before popping, because after the pop
        // previousBackStackEntry would point one entry further down.
        val levelsEntry = navController.previousBackStackEntry
        navController.popBackStack()
        // When there is no previous entry, the safe calls skip the write, and the levels screen
        // gets no level to start.
        levelsEntry?.savedStateHandle?.set(RETRY_LEVEL_KEY, levelNum)
    }

    /** "mm:ss", rounded up to the next second. */
    private fun formatTimeLeft(millis: Long): String {
        // Negative input is clamped to 0, and adding 999 rounds up to whole seconds. For example,
        // 61001 ms becomes 62 s and 1 ms becomes 1 s.
        val seconds = (millis.coerceAtLeast(0) + 999) / 1000
        // Locale.US keeps the digits ASCII whatever the device locale. Minutes are not capped, so
        // 62 s shows "01:02" and 3600 s shows "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    companion object {
        const val RETRY_LEVEL_KEY = "levelsMcRetryLevel"
    }
}
