/*
 * Static setters that store an ads manager and a purchase manager straight into the matching
 * fields of a StatisticsFragment.
 */
package com.pribevel.fragments.settings;

import com.pribevel.managers.adsManager.AdsManager;
import com.pribevel.billing.PurchaseManager;

public final class StatisticsFieldInjector {
   public static void injectAdsManager(StatisticsFragment instance, AdsManager adsManager) {
      instance.adsManager = adsManager;
   }

   public static void injectPurchaseManager(StatisticsFragment instance, PurchaseManager purchaseManager) {
      instance.purchaseManager = purchaseManager;
   }
}
