/*
 * Builds one row for each available hint, labelled with the hint's title and its rewardAmount as
 * the price. A tap writes the chosen EHint into the previous back-stack entry's SavedStateHandle
 * under RESULT_KEY and then dismisses. The arguments decide which hints appear: a HintsDialogData
 * entry selects the multiple-choice set, and otherwise the hintsLeft count decides whether the
 * letter hint is offered.
 */
package com.pribevel.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.pribevel.dataClasses.HintsDialogData
import com.pribevel.databinding.DialogChooseHintBinding
import com.pribevel.enums.EHint
import com.pribevel.enums.EQuestionImageType
import com.pribevel.findthedifference.R
import com.pribevel.utils.extensions.click

/**
 * Lists the hints of a question screen with their prices in coins; the chosen one goes back to the
 * screen under [RESULT_KEY]. The arguments hold "hintsDialogData" (multiple choice: zoom out for a
 * zoom picture not zoomed out yet, remove one answer) or "hintsLeft" (word: reveal a letter while
 * letters are left).
 */
class ChooseHintDialogFragment : BaseDialogFragment<DialogChooseHintBinding>() {

    override fun getDialogSize() = Pair(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun createBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogChooseHintBinding =
        DialogChooseHintBinding::inflate

    override fun getThemeResId() = R.style.BaseDialogTheme

    override fun isFullScreen() = false

    override fun isCancelableDialog() = true

    override fun onRestoreState(savedInstanceState: Bundle?) {}

    override fun subscribeToViewModel() {}

    override fun onViewDestroyed() {}

    override fun setupViews() {
        getHints().forEach { hint ->
            val row = TextView(requireContext()).apply {
                // Example: REMOVE_ONE_ANSWER gives its title, a dash, then the price string
                // formatted with 30.
                text = "${getString(hint.titleRes())} — ${getString(R.string.choose_hint_price, hint.rewardAmount)}"
                textSize = 16f
                // ROW_PADDING is passed as raw pixels, not dp.
                setPadding(0, ROW_PADDING, 0, ROW_PADDING)
                click { onHintChosen(hint) }
            }
            binding.hintsLayout.addView(row)
        }
    }

    private fun getHints(): List<EHint> {
        // With no arguments the list is empty, so the dialog opens with no rows.
        val args = arguments ?: return emptyList()
        @Suppress("DEPRECATION")
        val data = args.getParcelable<HintsDialogData>(ARG_HINTS_DIALOG_DATA)
        return if (data != null) {
            // listOfNotNull drops the zoom-out entry when takeIf yields null. A TYPE_ZOOM picture
            // with isZoomOutHintUsed false gives [IMAGE_ZOOM_OUT, REMOVE_ONE_ANSWER]; any other
            // case gives [REMOVE_ONE_ANSWER].
            listOfNotNull(
                EHint.IMAGE_ZOOM_OUT.takeIf { data.questionImageType == EQuestionImageType.TYPE_ZOOM && !data.isZoomOutHintUsed },
                EHint.REMOVE_ONE_ANSWER
            )
        } else {
            // A missing or zero hintsLeft gives an empty list; 3 gives [REVEAL_LETTER].
            listOfNotNull(EHint.REVEAL_LETTER.takeIf { args.getInt(ARG_HINTS_LEFT, 0) > 0 })
        }
    }

    /**
     * Every hint other than the two multiple-choice ones gets the reveal-letter title.
     */
    private fun EHint.titleRes(): Int = when (this) {
        EHint.IMAGE_ZOOM_OUT -> R.string.hint_image_zoom_out
        EHint.REMOVE_ONE_ANSWER -> R.string.hint_remove_one_answer
        else -> R.string.hint_reveal_letter
    }

    private fun onHintChosen(hint: EHint) {
        // With no previous entry, the result is not stored, but the dialog still dismisses.
        findNavController().previousBackStackEntry?.savedStateHandle?.set(RESULT_KEY, hint)
        dismiss()
    }

    companion object {
        const val RESULT_KEY = "chooseHintDialogResult"
        private const val ARG_HINTS_DIALOG_DATA = "hintsDialogData"
        private const val ARG_HINTS_LEFT = "hintsLeft"
        private const val ROW_PADDING = 24
    }
}
