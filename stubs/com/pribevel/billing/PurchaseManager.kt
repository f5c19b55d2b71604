// Stand-in for the store's billing service (in-app purchases). The store is unavailable here:
// nothing is ever bought, so premium and locked levels stay locked. Only a test's own call to
// setPurchasedForTest sets a purchase.
package com.pribevel.billing

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.pribevel.enums.EIabProduct
import com.pribevel.managers.PreferencesManager
import com.pribevel.utils.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class PurchaseManager(private val preferencesManager: PreferencesManager) {
    private val states = MutableStateFlow<State>(State.NotPurchased)

    fun initialize() {
        Logger.log("PurchaseManager-> initialize: no billing service to connect to")
    }

    fun release() {
        Logger.log("PurchaseManager-> release")
    }

    /** Starts as [State.NotPurchased]. */
    fun getStates(): Flow<State> = states.asStateFlow()

    fun openPurchaseScreen(activity: Activity, source: String) {
        Logger.log("PurchaseManager-> openPurchaseScreen from $source: store unavailable")
        states.value = State.Unavailable
    }

    fun purchase(activity: Activity, product: EIabProduct) {
        Logger.log("PurchaseManager-> purchase ${product.productId}: store unavailable")
        states.value = State.Unavailable
    }

    /** Marks [product] as bought; for PREMIUM also stores premium in the preferences. */
    @VisibleForTesting
    fun setPurchasedForTest(product: EIabProduct) {
        if (product == EIabProduct.PREMIUM) {
            preferencesManager.setPremium(true)
        }
        states.value = State.Purchased(product)
    }

    sealed class State {
        object NotPurchased : State()
        data class Purchased(val product: EIabProduct) : State()
        object Unavailable : State()
    }
}
