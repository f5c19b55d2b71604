package com.pribevel.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.pribevel.activities.MainActivity
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.di.AppComponent
import com.pribevel.enums.EAlertDialogType

/**
 * Base of every screen: inflates the view binding, shows the screen's header with the coins,
 * sets the `@Inject` fields, builds the view models and shows alert dialogs whose buttons answer
 * through [onDialogAction].
 */
abstract class ViewBindingFragment<VB : ViewBinding> : Fragment() {

    private var _binding: VB? = null
    val binding: VB get() = _binding!!

    private val viewModelFactory by lazy { AppComponent.of(requireContext()).viewModelFactory(this, arguments) }

    abstract fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> VB

    /** The header of the screen; null keeps the header as it is. */
    open fun getHeaderItem(): HeaderItem? = null

    open fun subscribeToViewModel() {}

    /** The positive button of a dialog shown by [showAlertDialog]. */
    open fun onDialogAction(dialogType: EAlertDialogType) {}

    /** A dialog of [showAlertDialog] has opened. */
    open fun onDialogOpened(dialogType: EAlertDialogType) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppComponent.of(context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = getBindingInflater().invoke(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeToViewModel()
    }

    override fun onResume() {
        super.onResume()
        refreshBase()
    }

    /** Shows the header again with the current coins. */
    fun refreshBase() {
        getHeaderItem()?.let { (activity as? MainActivity)?.bindHeader(it) }
    }

    fun showAlertDialog(
        message: String = "",
        positive: String,
        isCancelable: Boolean = true,
        dialogType: EAlertDialogType,
        negative: String? = null,
        title: String? = null
    ) {
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setCancelable(isCancelable)
            .setPositiveButton(positive) { _, _ -> onDialogAction(dialogType) }
        title?.let { builder.setTitle(it) }
        negative?.let { builder.setNegativeButton(it, null) }
        builder.show()
        onDialogOpened(dialogType)
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = viewModelFactory

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
