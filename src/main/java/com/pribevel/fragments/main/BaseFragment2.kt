/*
 * Base for main-screen fragments that supply their destination id, ads manager and purchase
 * manager. Each subclass gets a parameterless onViewCreated hook that runs after the framework's
 * view setup.
 */
package com.pribevel.fragments.main

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding
import com.pribevel.billing.PurchaseManager
import com.pribevel.fragments.ViewBindingFragment
import com.pribevel.managers.adsManager.AdsManager

/**
 * Base of the main screen: [onViewCreated] without parameters runs once the view exists.
 */
abstract class BaseFragment2<VB : ViewBinding> : ViewBindingFragment<VB>() {

    abstract fun getFragmentId(): Int

    abstract fun provideAdsManager(): AdsManager

    abstract fun providePurchaseManager(): PurchaseManager

    abstract fun onViewCreated()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base class's setup runs first, so the hook sees whatever ViewBindingFragment
        // prepared.
        super.onViewCreated(view, savedInstanceState)
        onViewCreated()
    }
}
