/*
 * Wraps an owner producer as a function that resolves the owner and returns its ViewModelStore on
 * each call.
 */
package com.pribevel.fragments.questions

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore =
        ownerProducer().viewModelStore
}
