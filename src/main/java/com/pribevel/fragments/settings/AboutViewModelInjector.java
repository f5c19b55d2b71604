/*
 * Stores an analytics events manager into the field of an already built AboutViewModel.
 */
package com.pribevel.fragments.settings;

import com.pribevel.managers.AnalyticsEventsManager;

public final class AboutViewModelInjector {
   public static void injectAnalyticsEventsManager(AboutViewModel instance, AnalyticsEventsManager analyticsEventsManager) {
      instance.analyticsEventsManager = analyticsEventsManager;
   }
}
