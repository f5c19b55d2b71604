/*
 * Calls the owner producer on every invocation and returns that owner's ViewModelStore, so the
 * owner is resolved only when the store is needed.
 */
package com.pribevel.fragments.questions

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provides the [ViewModelStore] holder for ViewModel delegation.
 */
internal class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
