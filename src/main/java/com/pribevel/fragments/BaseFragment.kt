package com.pribevel.fragments

import androidx.viewbinding.ViewBinding

/**
 * Base of the settings screens (through their Hilt bases).
 */
abstract class BaseFragment<VB : ViewBinding> : ViewBindingFragment<VB>() {

    abstract fun getFragmentId(): Int
}
