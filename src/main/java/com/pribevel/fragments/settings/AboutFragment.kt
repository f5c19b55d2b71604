/*
 * Shows the app's version and wires each link button on the about screen to an intent helper,
 * logging every tap through the view model first. The three social-page buttons and the share
 * button go through bindAppLink, whose open callback reports whether the target app was found, so
 * a missing app ends in a toast naming it. The privacy-policy and store buttons call their helpers
 * directly and have no missing-app fallback. Nothing here runs until onViewCreated, when the
 * binding and the view model are available.
 */
package com.pribevel.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import com.pribevel.billing.PurchaseManager
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.databinding.FragmentAboutBinding
import com.pribevel.findthedifference.R
import com.pribevel.helpers.IntentHelper
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.utils.MyUtils
import com.pribevel.utils.Tracker

/**
 * About: the app's version and the links to its social pages, privacy policy, store listing and
 * WhatsApp share.
 */
class AboutFragment : HiltAboutFragmentBase<FragmentAboutBinding>() {

    lateinit var adsManager: AdsManager
    lateinit var purchaseManager: PurchaseManager
    lateinit var tracker: Tracker

    private val viewModel: AboutViewModel by viewModels()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentAboutBinding =
        FragmentAboutBinding::inflate

    override fun getFragmentId(): Int = R.id.aboutFragment

    override fun getHeaderItem(): HeaderItem = HeaderItem.createBackHeader(getString(R.string.about_title))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen is reported once per created view, so coming back from the back stack with a
        // new view reports it again.
        tracker.trackScreen(SCREEN_NAME)
        // versionName is read once, when the view model is built; a manifest without a version
        // name puts an empty string into the formatted text.
        binding.tvVersion.text = getString(R.string.about_version, viewModel.versionName)
        bindAppLink(binding.btnFacebook, "facebook", R.string.about_facebook) {
            IntentHelper.openFacebookPage(requireActivity(), getString(R.string.about_facebook_page_id))
        }
        bindAppLink(binding.btnInstagram, "instagram", R.string.about_instagram) {
            IntentHelper.openInstagramPage(requireActivity(), getString(R.string.about_instagram_username))
        }
        bindAppLink(binding.btnTiktok, "tiktok", R.string.about_tiktok) {
            IntentHelper.openTiktokPage(requireActivity(), getString(R.string.about_tiktok_username))
        }
        bindAppLink(binding.btnWhatsapp, "whatsapp", R.string.about_whatsapp_app_name) {
            IntentHelper.shareToWhatsapp(requireActivity())
        }
        binding.btnPrivacyPolicy.setOnClickListener {
            viewModel.logLinkClicked("privacy_policy")
            IntentHelper.openPrivacyPolicy(requireContext(), getString(R.string.about_privacy_policy_url))
        }
        binding.btnStoreListing.setOnClickListener {
            viewModel.logLinkClicked("store_listing")
            // The listing opened is this app's own, found by its package name.
            IntentHelper.openPlayStoreListing(requireContext(), requireContext().packageName)
        }
    }

    /** A link to another app: [open] returns false when the app is missing, which is then said. */
    private fun bindAppLink(button: View, event: String, @StringRes appName: Int, open: () -> Boolean) {
        // The tap is logged before open runs, so it is counted even when the app turns out to be
        // missing.
        button.setOnClickListener {
            viewModel.logLinkClicked(event)
            if (!open()) showAppMissing(appName)
        }
    }

    private fun showAppMissing(@StringRes appName: Int) {
        MyUtils.showToast(requireContext(), getString(R.string.about_app_missing_toast_message, getString(appName)))
    }

    companion object {
        private const val SCREEN_NAME = "about"
    }
}
