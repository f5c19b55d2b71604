package com.pribevel.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.i0;

import com.pribevel.fragments.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Volatile so that a manager created under the lock is fully visible to readers that skip the
 * lock.
 */
public abstract class HiltSettingsFragmentBase<VB extends e.v.a> extends BaseFragment<VB> implements g.a.c.b {
   private ContextWrapper contextWrapper;
   private volatile FragmentComponentManager componentManager;
   private final Object componentLock = new Object();
   private boolean injected = false;

   private void initContextWrapper() {
      if (this.contextWrapper == null) {
         this.contextWrapper = FragmentComponentManager.createContextWrapper(super.i0(), this);
      }

   }

   public final FragmentComponentManager getComponentManager() {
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

   public void e1(Activity activity) {
      super.e1(activity);
      ContextWrapper currentWrapper = this.contextWrapper;
      // True only on the first attach, or when the current wrapper's activity is this same
      // activity.
      g.a.c.c.d(currentWrapper == null || FragmentComponentManager.findActivity(currentWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContextWrapper();
      this.inject();
   }

   public void f1(Context context) {
      super.f1(context);
      this.initContextWrapper();
      this.inject();
   }

   protected void inject() {
      // Dependencies are injected only once per instance
      if (!this.injected) {
         // Flag flips before the inject call, so a failed injection is never attempted again.
         this.injected = true;
         ((SettingsFragmentInjector)this.h()).inject((SettingsFragment)g.a.c.d_2.a(this));
      }

   }

   public final Object h() {
      return this.getComponentManager().generatedComponent();
   }

   public Context i0() {
      // Returns null only before any wrapper exists; afterwards the cached wrapper wins over a
      // missing base context.
      if (super.i0() == null && this.contextWrapper == null) {
         return null;
      } else {
         this.initContextWrapper();
         return this.contextWrapper;
      }
   }

   public i0.b j0() {
      return g.a.b.c.c.a.b(this, super.j0());
   }

   public LayoutInflater r1(Bundle bundle) {
      // Wraps the base inflater context anew on each call, separate from the cached wrapper.
      return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.r1(bundle), this));
   }
}
