package com.pribevel.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pribevel.findthedifference.R

class SplashFragmentDirections private constructor() {
    companion object {
        /** The global action to the main screen; it pops the splash screen. */
        fun actionGlobalHomeFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_mainFragment)
    }
}
