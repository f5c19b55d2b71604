/*
 * Creates a SettingsViewModel by handing the application, preferences manager, action manager and
 * database to its constructor in that order, with no other work.
 */
package com.pribevel.fragments.settings;

import android.app.Application;

import com.pribevel.db.PribevelDatabase;
import com.pribevel.managers.ActionManager;
import com.pribevel.managers.PreferencesManager;

public final class SettingsViewModelFactory {
   public static SettingsViewModel create(Application app, PreferencesManager preferences, ActionManager actionManager, PribevelDatabase pribevelDatabase) {
      return new SettingsViewModel(app, preferences, actionManager, pribevelDatabase);
   }
}
