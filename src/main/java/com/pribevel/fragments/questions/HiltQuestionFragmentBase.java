/*
 * Gives a view-binding fragment a lazily built component manager, a wrapped context and inflater,
 * and fills its fields once on attach. Both onAttach overloads build the context wrapper first and
 * then call inject, which takes the component from componentManager and passes this fragment to it
 * as a QuestionMcFragment, so subclasses must be of that type. The wrapper, manager and injected
 * flag live for the whole instance.
 */
package com.pribevel.fragments.questions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.pribevel.fragments.ViewBindingFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

public abstract class HiltQuestionFragmentBase<VB extends androidx.viewbinding.ViewBinding> extends ViewBindingFragment<VB> implements GeneratedComponentManagerHolder {
   private ContextWrapper contextWrapper;
   /**
    * Volatile so that the unlocked null check in componentManager sees a fully built manager.
    */
   private volatile FragmentComponentManager componentManager;
   private final Object componentLock = new Object();
   private boolean injected = false;

   private void initContextWrapper() {
      if (this.contextWrapper == null) {
         this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      }

   }

   public final FragmentComponentManager componentManager() {
      // Double-checked locking so the component manager is created only once
      if (this.componentManager == null) {
         synchronized (this.componentLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }

      return this.componentManager;
   }

   public void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper currentWrapper = this.contextWrapper;
      // Throws IllegalStateException when a wrapper from an earlier attach belongs to a different
      // activity; on a first attach the wrapper is still null, so the check passes.
      Preconditions.checkState(currentWrapper == null || FragmentComponentManager.findActivity(currentWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContextWrapper();
      this.inject();
   }

   protected FragmentComponentManager createComponentManager() {
      return new FragmentComponentManager(this);
   }

   public void onAttach(Context context) {
      super.onAttach(context);
      this.initContextWrapper();
      this.inject();
   }

   protected void inject() {
      // Dependencies are injected only once per instance
      if (!this.injected) {
         // The flag is set before the call, so a failing injection is not retried on a later
         // attach.
         this.injected = true;
         ((QuestionMcFragmentInjector)this.generatedComponent()).inject((QuestionMcFragment)dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
      }

   }

   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   public Context getContext() {
      // Null only while no host context and no wrapper exist; once built, the wrapper is returned
      // even if the host context is later gone.
      if (super.getContext() == null && this.contextWrapper == null) {
         return null;
      } else {
         this.initContextWrapper();
         return this.contextWrapper;
      }
   }

   public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   public LayoutInflater onGetLayoutInflater(Bundle bundle) {
      // Wraps the inflater's own context on each call, so inflated views see the same wrapping as
      // getContext.
      return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
   }
}
