package com.pribevel.fragments.questions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.pribevel.fragments.ViewBindingFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import g.a.c.b;
import g.a.c.c;

public abstract class HiltQuestionFragmentBase<VB extends e.v.a> extends ViewBindingFragment<VB> implements b {
   private ContextWrapper contextWrapper;
   /**
    * Volatile so that a manager built under the lock is seen fully constructed by threads that
    * read it outside the lock.
    */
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

   public void e1(Activity activity) {
      super.e1(activity);
      ContextWrapper currentWrapper = this.contextWrapper;
      // Passes only on the first attach, or when the existing wrapper belongs to this same
      // activity.
      c.d(currentWrapper == null || FragmentComponentManager.findActivity(currentWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContextWrapper();
      this.inject();
   }

   protected FragmentComponentManager createComponentManager() {
      return new FragmentComponentManager(this);
   }

   public void f1(Context context) {
      super.f1(context);
      this.initContextWrapper();
      this.inject();
   }

   protected void inject() {
      // Dependencies are injected only once per instance
      if (!this.injected) {
         // Set before injecting, so if injection throws, a later attach does not retry it.
         this.injected = true;
         ((QuestionMcFragmentInjector)this.h()).inject((QuestionMcFragment)g.a.c.d_2.a(this));
      }

   }

   public final Object h() {
      return this.getComponentManager().generatedComponent();
   }

   public Context i0() {
      // Null only until a wrapper exists; once built, the wrapper is returned even if the base
      // context is gone.
      if (super.i0() == null && this.contextWrapper == null) {
         return null;
      } else {
         this.initContextWrapper();
         return this.contextWrapper;
      }
   }

   public androidx.lifecycle.i0.b j0() {
      return g.a.b.c.c.a.b(this, super.j0());
   }

   public LayoutInflater r1(Bundle bundle) {
      // Builds a fresh wrapper on every call instead of reusing the cached one.
      return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.r1(bundle), this));
   }
}
