package com.pribevel.fragments.questions

import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import com.pribevel.billing.PurchaseManager
import com.pribevel.fragments.ViewBindingFragment
import com.pribevel.managers.adsManager.AdsManager

/**
 * Base of the question screens that expose their view model, destination and ads manager as
 * properties.
 */
abstract class BaseFragment2<VM : ViewModel, VB : ViewBinding> : ViewBindingFragment<VB>() {

    abstract val provideViewModel: VM

    abstract val navigationId: Int

    abstract val provideAdsManager: AdsManager

    abstract fun providePurchaseManager(): PurchaseManager

    val viewBinding: VB get() = binding
}
