/*
 * Base for a BaseFragment subclass that builds its component manager lazily, wraps its context and
 * inflater, and injects its fields on attach. Both onAttach overloads create the context wrapper
 * and then call inject, which gets the component from componentManager and hands this fragment
 * over as a SettingsFragment, so only SettingsFragment subclasses fit. The wrapper, manager and
 * injected flag are kept per instance once set.
 */
package com.pribevel.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.pribevel.fragments.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltSettingsFragmentBase<VB extends androidx.viewbinding.ViewBinding> extends BaseFragment<VB> implements dagger.hilt.internal.GeneratedComponentManagerHolder {
   private ContextWrapper contextWrapper;
   /**
    * Volatile, paired with the lock, so a manager built on one thread is seen complete on another.
    */
   private volatile FragmentComponentManager componentManager;
   private final Object componentLock = new Object();
   private boolean injected = false;

   private void initContextWrapper() {
      // Only the first call with a wrapper still missing creates one; later calls keep it, even if
      // the host context changes.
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

   protected FragmentComponentManager createComponentManager() {
      return new FragmentComponentManager(this);
   }

   public void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper currentWrapper = this.contextWrapper;
      // Fails with IllegalStateException when an existing wrapper points to another activity; with
      // no wrapper yet, as on the first attach, it passes.
      dagger.hilt.internal.Preconditions.checkState(currentWrapper == null || FragmentComponentManager.findActivity(currentWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContextWrapper();
      this.inject();
   }

   public void onAttach(Context context) {
      super.onAttach(context);
      this.initContextWrapper();
      this.inject();
   }

   protected void inject() {
      // Dependencies are injected only once per instance
      if (!this.injected) {
         // Set before injecting, so an exception from the component leaves the fields unfilled for
         // good.
         this.injected = true;
         ((SettingsFragmentInjector)this.generatedComponent()).inject((SettingsFragment)dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
      }

   }

   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   public Context getContext() {
      // Null only while neither a host context nor a wrapper exists; otherwise the wrapper is
      // built if needed and returned.
      if (super.getContext() == null && this.contextWrapper == null) {
         return null;
      } else {
         this.initContextWrapper();
         return this.contextWrapper;
      }
   }

   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   public LayoutInflater onGetLayoutInflater(Bundle bundle) {
      // A new wrapper is made around the inflater's context on each call, matching what getContext
      // returns.
      return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
   }
}
