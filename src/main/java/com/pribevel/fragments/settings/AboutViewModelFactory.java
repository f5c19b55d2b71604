package com.pribevel.fragments.settings;

import android.app.Application;

import com.pribevel.services.PreferencesManager;

public final class AboutViewModelFactory implements i.a.a {
   /**
    * Builds the view model directly; every call returns a new instance.
    */
   public static AboutViewModel create(Application app, PreferencesManager preferences) {
      return new AboutViewModel(app, preferences);
   }
}
