/*
 * Shared lifecycle for the app's dialog fragments: a subclass supplies the binding inflater,
 * theme, size, cancel flag and hooks, and the base calls them in a fixed order. onCreate sets a
 * no-title style with the subclass theme and the cancel flag. onCreateView inflates the binding.
 * onViewCreated calls onRestoreState, then setupViews, then subscribeToViewModel. onStart sizes
 * the window. View models from the default factory come from the AppComponent factory, built with
 * this fragment and its arguments.
 */
package com.pribevel.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.pribevel.di.AppComponent

/**
 * Base of the dialogs: theme, size, cancelability and the view binding come from the subclass.
 */
abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {

    private var _binding: VB? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, because _binding is null
     * outside that span.
     */
    val binding: VB get() = _binding!!

    /**
     * Lazy, so the context and arguments are read only on first use, which comes after attach.
     */
    private val viewModelFactory by lazy { AppComponent.of(requireContext()).viewModelFactory(this, arguments) }

    /** Width and height of the dialog window. */
    abstract fun getDialogSize(): Pair<Int, Int>

    abstract fun createBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> VB

    abstract fun getThemeResId(): Int

    abstract fun isFullScreen(): Boolean

    abstract fun isCancelableDialog(): Boolean

    abstract fun onRestoreState(savedInstanceState: Bundle?)

    abstract fun subscribeToViewModel()

    abstract fun onViewDestroyed()

    abstract fun setupViews()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs before onCreate, so @Inject fields of subclasses are ready in every later
        // hook.
        AppComponent.of(context).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, getThemeResId())
        isCancelable = isCancelableDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = createBindingInflater().invoke(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onRestoreState(savedInstanceState)
        setupViews()
        subscribeToViewModel()
    }

    override fun onStart() {
        super.onStart()
        val (width, height) = if (isFullScreen()) {
            WindowManager.LayoutParams.MATCH_PARENT to WindowManager.LayoutParams.MATCH_PARENT
        } else {
            getDialogSize()
        }
        // Sizing is done in onStart because the dialog window exists by then; a null dialog or
        // window leaves the size unchanged.
        dialog?.window?.setLayout(width, height)
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = viewModelFactory

    override fun onDestroyView() {
        // Runs before the binding is cleared, so subclasses can still reach their views here.
        onViewDestroyed()
        super.onDestroyView()
        _binding = null
    }
}
