/*
 * Static setters that store an ads manager, a purchase manager and a tracker into an
 * AboutFragment's fields; each writes one field only, so they can be called in any order.
 */
package com.pribevel.fragments.settings;

import com.pribevel.managers.adsManager.AdsManager;
import com.pribevel.billing.PurchaseManager;
import com.pribevel.utils.Tracker;

public final class AboutFieldInjector {
   public static void injectAdsManager(AboutFragment instance, AdsManager adsManager) {
      instance.adsManager = adsManager;
   }

   public static void injectPurchaseManager(AboutFragment instance, PurchaseManager purchaseManager) {
      instance.purchaseManager = purchaseManager;
   }

   public static void injectTracker(AboutFragment instance, Tracker tracker) {
      instance.tracker = tracker;
   }
}
