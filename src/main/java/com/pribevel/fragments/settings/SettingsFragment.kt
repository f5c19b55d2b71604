/*
 * Binds the sound switch to the stored setting and sends the about and statistics buttons to their
 * screens through the navigation graph, playing the click sound on each action.
 */
package com.pribevel.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.pribevel.billing.PurchaseManager
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.databinding.FragmentSettingsBinding
import com.pribevel.findthedifference.R
import com.pribevel.managers.SoundManager
import com.pribevel.managers.adsManager.AdsManager

/**
 * Settings: sound on or off, and the way to the about and statistics screens.
 */
class SettingsFragment : HiltSettingsFragmentBase<FragmentSettingsBinding>() {

    lateinit var adsManager: AdsManager
    lateinit var purchaseManager: PurchaseManager
    lateinit var soundManager: SoundManager

    /**
     * Scoped to this fragment, so it is a different instance from the one the statistics screen
     * creates.
     */
    private val viewModel: SettingsViewModel by viewModels()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentSettingsBinding =
        FragmentSettingsBinding::inflate

    override fun getFragmentId(): Int = R.id.settingsFragment

    override fun getHeaderItem(): HeaderItem = HeaderItem.createBackHeader(getString(R.string.settings_title))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The switch is set before its listener is attached, so showing the stored value does not
        // save it again, log an event or play a sound.
        binding.swSound.isChecked = viewModel.isSoundEnabled()
        binding.swSound.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setSoundEnabled(isChecked)
            // This plays after the new value is saved, and playSound checks that setting, so
            // switching sound off stays silent while switching it on plays the click.
            soundManager.playSound(CLICK_SOUND)
        }
        binding.btnAbout.setOnClickListener {
            soundManager.playSound(CLICK_SOUND)
            findNavController().navigate(R.id.action_settingsFragment_to_aboutFragment)
        }
        binding.btnStatistics.setOnClickListener {
            soundManager.playSound(CLICK_SOUND)
            findNavController().navigate(R.id.action_settingsFragment_to_statisticsFragment)
        }
    }

    companion object {
        private const val CLICK_SOUND = "click"
    }
}
