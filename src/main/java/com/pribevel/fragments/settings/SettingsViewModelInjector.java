/*
 * Stores an analytics events manager into the field of an already built SettingsViewModel.
 */
package com.pribevel.fragments.settings;

import com.pribevel.managers.AnalyticsEventsManager;

public final class SettingsViewModelInjector {
   public static void injectAnalyticsEventsManager(SettingsViewModel instance, AnalyticsEventsManager analyticsEventsManager) {
      instance.analyticsEventsManager = analyticsEventsManager;
   }
}
