/*
 * Splash screen that reacts to one-shot events from SplashFragmentViewModel, either navigating
 * onward or showing a blocking alert. A Navigate event goes through navigateForward. That function
 * picks a destination by NavigationTarget and then tells the activity-scoped MainSharedViewModel
 * that navigation happened. The MC target first waits on McGameSessionViewModel's session flow to
 * choose between the MC question and home. Button presses on the two alerts come back through
 * onDialogAction. That either sends the user to the Play Store and closes the app, or asks the
 * view model to report the missing connection again.
 */
package com.pribevel.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.pribevel.activities.MainSharedViewModel
import com.pribevel.billing.PurchaseManager
import com.pribevel.databinding.FragmentSplashBinding
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.enums.EAlertDialogType
import com.pribevel.findthedifference.R
import com.pribevel.fragments.levels.McGameSessionViewModel
import com.pribevel.helpers.IntentHelper
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.utils.Logger
import com.pribevel.utils.extensions.navigateToDestination
import com.pribevel.utils.extensions.navigateToDirections
import javax.inject.Inject
import kotlinx.coroutines.flow.collect

class SplashFragment : AdsBaseFragment() {

    private val viewModel: SplashFragmentViewModel by viewModels()
    private val mainSharedViewModel: MainSharedViewModel by activityViewModels()
    private val mcGameSessionViewModel: McGameSessionViewModel by activityViewModels()

    @Inject
    lateinit var adsManager: AdsManager

    @Inject
    lateinit var purchaseManager: PurchaseManager

    /**
     * This id is passed with every navigation call in this fragment.
     */
    override fun getFragmentId(): Int = R.id.splashFragment

    override fun provideAdsManager(): AdsManager = adsManager

    override fun afterInit() {
        Logger.log("SplashFragment-> afterInit")
    }

    override fun createBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentSplashBinding {
        return FragmentSplashBinding::inflate
    }

    override fun providePurchaseManager(): PurchaseManager {
        return purchaseManager
    }

    override fun provideHeader(): HeaderItem = HeaderItem.createNoHeader()

    /**
     * The base handling runs first, then the type-specific branch.
     */
    override fun onDialogAction(dialogType: EAlertDialogType) {
        super.onDialogAction(dialogType)
        when (dialogType) {
            EAlertDialogType.APP_MUST_UPDATE -> {
                // Opens the store listing, then closes the activity, so the app cannot be used
                // until it is updated.
                IntentHelper.openPlayStoreListing(requireContext(), "com.pribevel.findthedifference")
                IntentHelper.closeApp(requireActivity())
            }

            EAlertDialogType.SPLASH_NO_INTERNET -> {
                // This hands control back to the view model, which can emit another failure event
                // and reopen the same dialog.
                viewModel.showNoInternet()
            }

            else -> Unit
        }
    }

    override fun subscribeToViewModel() {
        super.subscribeToViewModel()
        // launchWhenStarted suspends collection while the fragment is below STARTED, so events are
        // only acted on while it is visible.
        lifecycleScope.launchWhenStarted {
            viewModel.events.collect { event ->
                when (event) {
                    is SplashFragmentViewModel.SplashEvent.Navigate -> {
                        // navigateForward suspends inside this collector, so no further splash
                        // events are handled until it returns.
                        navigateForward(event.target, event.bundle, event.questionId, event.levelId)
                    }
                    SplashFragmentViewModel.SplashEvent.MustUpdate -> showMustUpdateDialog()
                    // Connection failure, no internet and load failure all lead to the same
                    // no-internet dialog.
                    SplashFragmentViewModel.SplashEvent.ConnectionFailed, SplashFragmentViewModel.SplashEvent.NoInternet, SplashFragmentViewModel.SplashEvent.LoadFailed -> {
                        showNoInternetDialog()
                    }
                }
            }
        }
    }

    /**
     * Handles navigation based on the target determined by the ViewModel.
     * For QUESTION_MC it suspends while collecting the MC session events.
     */
    private suspend fun navigateForward(target: NavigationTarget, bundle: Bundle?, questionId: Int, levelId: Int) {
        when (target) {
            NavigationTarget.QUESTION -> {
                navigateToQuestion(bundle)
            }
            NavigationTarget.QUESTION_MC -> {
                // Collection suspends here until the session flow completes. OpenQuestion opens
                // the MC question screen, OpenMain goes home, and any other event is ignored.
                mcGameSessionViewModel.observeSession(questionId, levelId).collect { state ->
                    when (state) {
                        McGameSessionViewModel.SessionEvent.OpenQuestion -> {
                            navigateToQuestionMc(bundle)
                        }
                        McGameSessionViewModel.SessionEvent.OpenMain -> {
                            navigateToHome()
                        }
                        else -> Unit
                    }
                }
            }
            NavigationTarget.QUESTION_FTD -> {
                navigateToFtd(bundle)
            }
            NavigationTarget.MAIN -> {
                navigateToHome()
            }
        }

        // Runs after every branch. For QUESTION_MC it runs only once the session flow above has
        // finished.
        mainSharedViewModel.markNavigated()
    }

    private fun navigateToHome() {
        navigateToDirections(SplashFragmentDirections.actionGlobalHomeFragment(), getFragmentId())
    }

    private fun navigateToQuestion(bundle: Bundle?) {
        navigateToDestination(
            R.id.questionFragment,
            getFragmentId(),
            bundle,
            IntentHelper.createNavOptions(getFragmentId())
        )
    }

    private fun navigateToFtd(bundle: Bundle?) {
        navigateToDestination(
            R.id.nav_ftd,
            getFragmentId(),
            bundle,
            IntentHelper.createNavOptions(getFragmentId())
        )
    }

    private fun navigateToQuestionMc(bundle: Bundle?) {
        navigateToDestination(
            R.id.questionMcFragment,
            getFragmentId(),
            bundle,
            IntentHelper.createNavOptions(getFragmentId())
        )
    }

    /**
     * The dialog is not cancelable, so the button is the only way out. Its APP_MUST_UPDATE type
     * selects the update branch in onDialogAction.
     */
    private fun showMustUpdateDialog() {
        showAlertDialog(
            message = getString(R.string.app_must_update_dialog_message),
            positive = getString(R.string.app_must_update_dialog_neutral),
            isCancelable = false,
            dialogType = EAlertDialogType.APP_MUST_UPDATE
        )
    }

    /**
     * Also not cancelable. Its SPLASH_NO_INTERNET type routes the button press to
     * viewModel.showNoInternet.
     */
    private fun showNoInternetDialog() {
        showAlertDialog(
            message = getString(R.string.app_need_internet_connection_on_first_launch_dialog_message),
            positive = getString(R.string.app_need_internet_connection_on_first_launch_dialog_neutral),
            isCancelable = false,
            dialogType = EAlertDialogType.SPLASH_NO_INTERNET
        )
    }

    /**
     * Each value maps to exactly one branch of navigateForward.
     */
    enum class NavigationTarget {
        MAIN,
        QUESTION,
        QUESTION_MC,
        QUESTION_FTD
    }
}
