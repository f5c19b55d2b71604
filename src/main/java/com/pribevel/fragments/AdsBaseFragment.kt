package com.pribevel.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.pribevel.billing.PurchaseManager
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.managers.adsManager.AdsManager

/**
 * Base of the screens that name their hooks createBindingInflater, provideHeader and afterInit.
 */
abstract class AdsBaseFragment : ViewBindingFragment<ViewBinding>() {

    abstract fun getFragmentId(): Int

    abstract fun provideAdsManager(): AdsManager

    abstract fun providePurchaseManager(): PurchaseManager

    abstract fun createBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> ViewBinding

    abstract fun provideHeader(): HeaderItem

    /** Runs once the view is created and the view model is subscribed. */
    abstract fun afterInit()

    final override fun getBindingInflater() = createBindingInflater()

    final override fun getHeaderItem() = provideHeader()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        afterInit()
    }
}
