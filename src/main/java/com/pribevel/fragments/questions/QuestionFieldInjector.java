/*
 * Static setters that store an ads manager and a purchase manager straight into the matching
 * fields of a QuestionFragment.
 */
package com.pribevel.fragments.questions;

import com.pribevel.managers.adsManager.AdsManager;
import com.pribevel.billing.PurchaseManager;

public final class QuestionFieldInjector {
   public static void injectAdsManager(QuestionFragment instance, AdsManager adsManager) {
      instance.adsManager = adsManager;
   }

   public static void injectPurchaseManager(QuestionFragment instance, PurchaseManager purchaseManager) {
      instance.purchaseManager = purchaseManager;
   }
}
