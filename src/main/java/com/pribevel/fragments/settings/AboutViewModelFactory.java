/*
 * Builds an AboutViewModel by passing an application and a preferences manager straight to its
 * constructor.
 */
package com.pribevel.fragments.settings;

import android.app.Application;

import com.pribevel.managers.PreferencesManager;

public final class AboutViewModelFactory {
   public static AboutViewModel create(Application app, PreferencesManager preferences) {
      return new AboutViewModel(app, preferences);
   }
}
