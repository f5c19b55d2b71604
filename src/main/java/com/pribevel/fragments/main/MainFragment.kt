/*
 * Main menu screen that sends button taps to MainFragmentViewModel and turns the ViewModelAction
 * values it emits into navigation, purchase-screen launches and view updates. Database migration
 * progress reaches the screen two ways: EventBus events while the fragment is started, and a
 * direct check of MigrationDbService in onResume. Both end in showLoader, which swaps the content
 * and loader layouts. A back-press callback shows a toast and then steps aside for two seconds.
 * The tooltip balloon is kept in a field so that outside touches and view teardown can dismiss it.
 */
package com.pribevel.fragments.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pribevel.billing.PurchaseManager
import com.pribevel.databinding.FragmentMainBinding
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.enums.getImageForDbTypeCode
import com.pribevel.enums.isCurrentDbTypeLanguageLocale
import com.pribevel.findthedifference.R
import com.pribevel.fragments.main.MainFragmentViewModel.ViewModelAction
import com.pribevel.helpers.GoogleSignInHelper
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.service.MigrationDbService
import com.pribevel.utils.AppUtils
import com.pribevel.utils.FlavorConsts
import com.pribevel.utils.ImageLoader
import com.pribevel.utils.Logger
import com.pribevel.utils.extensions.animateView
import com.pribevel.utils.extensions.getLocalizedString
import com.pribevel.utils.extensions.navigate
import com.pribevel.utils.flavor.FlavorConfig
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseFragment2<FragmentMainBinding>() {

    @Inject
    lateinit var purchaseManager: PurchaseManager

    @Inject
    lateinit var adsManager: AdsManager

    /**
     * Scoped to this fragment, so the same view model instance survives view recreation while the
     * fragment lives.
     */
    private val viewModel by viewModels<MainFragmentViewModel>()

    /** Balloon for Change button, when new DB is active */
    private var tooltipBalloon: Balloon? = null

    /**
     * Sets up views when the base class's view-created hook runs. Several views share a handler:
     * hideButton and hideIcon both hide, and changeDbTypeLayout and ivDbType both start the
     * database type change.
     */
    override fun onViewCreated() {
        viewModel.initDbTypeImage()

        binding.ivPremium.setOnClickListener { viewModel.onCloseClicked() }
        binding.startButton.setOnClickListener { viewModel.onStartClicked() }
        binding.settingsButton.setOnClickListener { viewModel.onSettingsClicked() }
        binding.hideButton.setOnClickListener { viewModel.onHideClicked() }
        binding.hideIcon.setOnClickListener { viewModel.onHideClicked() }
        binding.changeDbTypeLayout.setOnClickListener { viewModel.onChangeDbTypeClicked() }
        binding.ivDbType.setOnClickListener { viewModel.onChangeDbTypeClicked() }
        binding.signInButton.setOnClickListener { GoogleSignInHelper.checkSignIn(requireActivity()) }
        // The long-press reward handler is only attached when the flavor enables rewards.
        // Returning true consumes the long press, so no normal click follows it.
        if (FlavorConfig.isRewardEnabled) {
            binding.hideIcon.setOnLongClickListener { viewModel.onRewardClicked(); true }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop. Events posted while the fragment is stopped are not
        // delivered, which is why onResume checks the migration state again.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode lets the handler touch views directly. Running does not force the loader on
     * but re-reads the service state, so a stale event cannot show it after migration has already
     * ended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MigrationDbService.Event) {
        Logger.log("MainFragment-> onMessageEvent-> event: $event")
        when (event) {
            MigrationDbService.Event.Running -> checkMigrationStatus()
            MigrationDbService.Event.Completed -> showLoader(false)
            MigrationDbService.Event.Failed -> showLoader(false)
        }
    }

    /* Handle back press - require pressing back button second time to close app */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Tied to this fragment's lifecycle, the callback only intercepts back presses while the
        // fragment is at least started, and it is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, BackPressCallback())
        super.onCreate(savedInstanceState)
    }

    inner class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {

            AppUtils.showToast(context, getString(R.string.click_again_to_exit_toast_message))

            // Disabling the callback lets the dispatcher hand the next back press to the next
            // handler. Example: a press at 0 ms shows the toast, and a press at 1500 ms bypasses
            // it. From 2000 ms on, presses show the toast again.
            lifecycleScope.launch {
                isEnabled = false
                delay(2000)
                isEnabled = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.log("${MainFragment::class.java.simpleName}-> onResume")
        // Refreshes premium state on every return to the screen, for example after the purchase
        // screen closes.
        viewModel.updatePremiumIcon()
        checkMigrationStatus()
    }

    private fun checkMigrationStatus() {
        Logger.log("MainFragment-> checkMigrationStatus-> MigrationDbService.isRunning: ${MigrationDbService.isRunning()}")
        // The loader follows the running state, so an end missed while stopped hides it here.
        showLoader(MigrationDbService.isRunning())
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()

        // Collection restarts each time the view resumes and is cancelled when it pauses. Only the
        // Purchased state acts; other states leave the icon as it is.
        viewLifecycleOwner.lifecycleScope.launch { viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            purchaseManager.getStates().collect { // Purchase manager
                if (it is PurchaseManager.State.Purchased) viewModel.hidePremiumIcon() // Hide premium button if user premium
            }
        } }

        // Actions are handled only while the view is at least started, so no view is touched after
        // the view is stopped.
        viewLifecycleOwner.lifecycleScope.launch { viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.actions.collect { action ->
                when (action) {
                    is ViewModelAction.Navigate -> navigate(action.action, R.id.mainFragment)

                    is ViewModelAction.InitDbTypeImage -> updateDbTypeView(action.currentDbTypeCode)

                    is ViewModelAction.SetLoader -> showLoader(action.shouldShow)

                    ViewModelAction.CloseAction -> {
                        // "main_screen" tags the purchase flow with where it was launched from.
                        purchaseManager.openPurchaseScreen(requireActivity(), "main_screen")
                    }

                    // Reloads the screen through the base class.
                    ViewModelAction.HideAction -> refreshBase()

                    is ViewModelAction.InitPremiumIcon -> {
                        updatePremiumIcon(action.shouldShow)
                    }

                    is ViewModelAction.ShowNewDbTypeBalloon -> showDbTypeBalloon(action.currentDbTypeCode)
                }
            }
        } }
    }

    //region UI
    private fun showLoader(show: Boolean) {
        // INVISIBLE rather than GONE keeps both layouts' space reserved, so switching between them
        // does not reflow the screen.
        if (show) {
            binding.contentLayout.visibility = View.INVISIBLE
            binding.loaderLayout.visibility = View.VISIBLE
        } else {
            binding.contentLayout.visibility = View.VISIBLE
            binding.loaderLayout.visibility = View.INVISIBLE
        }
    }

    private fun updatePremiumIcon(show: Boolean) {
        // The animation is started on show and cleared on hide, so a hidden icon does not keep
        // animating.
        if (show) {
            binding.ivPremium.animateView(R.anim.premium_main_animation)
            binding.ivPremium.visibility = View.VISIBLE
        } else {
            binding.ivPremium.clearAnimation()
            binding.ivPremium.visibility = View.GONE
        }
    }

    private fun updateDbTypeView(currentDbTypeCode: String) {
        // The selector only appears when the flavor has more than one database type. With exactly
        // one there is nothing to switch to.
        if (FlavorConfig.getDbTypeCount() > 1) {
            binding.changeDbTypeLayout.visibility = View.VISIBLE
            binding.ivDbType.visibility = View.VISIBLE

            // Set texts and image
            val title = getString(FlavorConsts.DB_TYPE_CATEGORY.changeRes)
            binding.changeDbTypeLayout.text = title

            ImageLoader.load(
                requireContext().applicationContext, getImageForDbTypeCode(currentDbTypeCode), binding.ivDbType
            )
        } else {
            // Hide if only 1 DB number
            binding.changeDbTypeLayout.visibility = View.GONE
            binding.ivDbType.visibility = View.GONE
        }
    }

    /**
     * Setup Balloon for Change button, when new DB is active
     * */
    private fun showDbTypeBalloon(languageCode: String) {
        // A code matching the current locale is swapped for the app's current language, so the
        // text is looked up with the app's language setting. Any other code is used as is.
        val currentLanguageCode = if (languageCode.isCurrentDbTypeLanguageLocale()) {
            AppUtils.currentLanguage
        } else {
            languageCode
        }

        // Setup text for Balloon
        val context = requireContext()
        val text = context.getLocalizedString(currentLanguageCode, FlavorConsts.DB_TYPE_CATEGORY.newDbTypeTextRes)

        // One dimension supplies both side paddings so the text stays centred.
        val margin = resources.getDimensionPixelOffset(R.dimen.main_copy_rights_balloon_text_padding)

        // Setup Balloon
        val builder = Balloon.Builder(context).apply {
            setArrowSize(10)
            setArrowOrientation(ArrowOrientation.BOTTOM)
            setHeight(65)
            setPaddingRight(margin)
            setPaddingLeft(margin)
            setTextSize(15f)
            // The arrow sits 35% of the way along the balloon's width, counted from the start.
            setArrowPosition(0.35f)
            setCornerRadius(4f)
            setText(text)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_orange))
            setBalloonAnimation(BalloonAnimation.FADE)
            // Binding the balloon to the view lifecycle lets the library dismiss it when the view
            // goes away.
            setLifecycleOwner(viewLifecycleOwner)
            setOnBalloonOutsideTouchListener(::dismissDbTypeBalloon)
            setBalloonAnimation(BalloonAnimation.OVERSHOOT)
        }

        // The new balloon replaces the field's reference, and it is shown above the database type
        // image where the arrow points.
        tooltipBalloon = builder.build()
        tooltipBalloon?.showAlignTop(binding.ivDbType)
    }

    /**
     * The view and event parameters are unused; they are there to match the outside-touch listener
     * signature.
     */
    private fun dismissDbTypeBalloon(view: View, event: MotionEvent) {
        tooltipBalloon?.dismiss()
    }

    override fun onDestroyView() {
        // Dismissed before super tears down the view, while its anchor still exists.
        tooltipBalloon?.dismiss()
        super.onDestroyView()
    }
    //endregion UI

    //region Base class
    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentMainBinding = FragmentMainBinding::inflate

    /**
     * Hands the injected managers to the base class, which uses them in code not shown here.
     */
    override fun providePurchaseManager() = purchaseManager

    override fun provideAdsManager() = adsManager

    /**
     * The header title is the localized app name.
     */
    override fun getHeaderItem() = HeaderItem.createMainHeader(getString(R.string.app_name))

    override fun getFragmentId() = R.id.mainFragment
    //endregion Base class
}
