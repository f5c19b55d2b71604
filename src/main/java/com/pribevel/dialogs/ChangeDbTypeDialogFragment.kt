/*
 * Builds one text row for each entry of AppConstants.DB_TYPE_LIST. Each row shows the edition's
 * language name in that same language, with its icon at the start, and the stored current code is
 * shown in bold. A tap on the current edition only dismisses the dialog. A tap on another edition
 * stores its code in PreferencesManager and then restarts the activity through IntentHelper. The
 * window is full width and wraps its content height.
 */
package com.pribevel.dialogs

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.pribevel.databinding.DialogChangeDbTypeBinding
import com.pribevel.enums.EDbType
import com.pribevel.findthedifference.R
import com.pribevel.helpers.IntentHelper
import com.pribevel.managers.PreferencesManager
import com.pribevel.utils.AppConstants
import java.util.Locale
import javax.inject.Inject

/**
 * Lists the db types that have content; a tap on one makes it the current db type and restarts
 * the activity into it.
 */
class ChangeDbTypeDialogFragment : BaseDialogFragment<DialogChangeDbTypeBinding>() {

    @Inject
    lateinit var preferencesManager: PreferencesManager

    override fun getDialogSize(): Pair<Int, Int> =
        WindowManager.LayoutParams.MATCH_PARENT to WindowManager.LayoutParams.WRAP_CONTENT

    override fun createBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogChangeDbTypeBinding =
        DialogChangeDbTypeBinding::inflate

    override fun getThemeResId(): Int = R.style.BaseDialogTheme

    override fun isFullScreen(): Boolean = false

    override fun isCancelableDialog(): Boolean = true

    override fun onRestoreState(savedInstanceState: Bundle?) {}

    override fun subscribeToViewModel() {}

    override fun onViewDestroyed() {}

    override fun setupViews() {
        val currentCode = preferencesManager.getCurrentDbTypeCode()
        // A single dimension serves as the padding on all four sides and as the gap between the
        // icon and the text.
        val padding = resources.getDimensionPixelSize(R.dimen.change_db_type_row_padding)
        for (dbType in AppConstants.DB_TYPE_LIST) {
            val row = TextView(requireContext())
            row.text = displayName(dbType)
            row.textSize = ROW_TEXT_SIZE_SP
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(padding, padding, padding, padding)
            row.compoundDrawablePadding = padding
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(dbType.imageRes, 0, 0, 0)
            // The current db type is shown in bold.
            if (dbType.code == currentCode) row.setTypeface(row.typeface, Typeface.BOLD)
            row.setOnClickListener { onDbTypeChosen(dbType) }
            binding.dbTypesLayout.addView(row)
        }
    }

    private fun displayName(dbType: EDbType): String {
        // Names the language in its own locale and titlecases the first letter, e.g. "fr" gives
        // "français" and then "Français". IW and ISRAEL both carry "iw", so if both are listed
        // their rows show the same name.
        val locale = Locale(dbType.languageCode)
        return locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }
    }

    private fun onDbTypeChosen(dbType: EDbType) {
        // The current code is read again at tap time, not taken from the value used to build the
        // rows.
        if (dbType.code == preferencesManager.getCurrentDbTypeCode()) {
            dismiss()
            return
        }
        // The code is stored before the restart, so it is already in preferences when the activity
        // starts again.
        preferencesManager.setCurrentDbTypeCode(dbType.code)
        IntentHelper.restartActivity(requireActivity())
    }

    private companion object {
        /**
         * TextView's textSize setter takes scaled pixels, so this is 18sp.
         */
        const val ROW_TEXT_SIZE_SP = 18f
    }
}
