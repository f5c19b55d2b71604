/*
 * Static setters that write an ads manager, a purchase manager and a sound manager into a
 * SettingsFragment's fields; each touches one field only, so call order does not matter.
 */
package com.pribevel.fragments.settings;

import com.pribevel.managers.adsManager.AdsManager;
import com.pribevel.billing.PurchaseManager;
import com.pribevel.managers.SoundManager;

public final class SettingsFieldInjector {
   public static void injectAdsManager(SettingsFragment instance, AdsManager adsManager) {
      instance.adsManager = adsManager;
   }

   public static void injectPurchaseManager(SettingsFragment instance, PurchaseManager purchaseManager) {
      instance.purchaseManager = purchaseManager;
   }

   public static void injectSoundManager(SettingsFragment instance, SoundManager soundManager) {
      instance.soundManager = soundManager;
   }
}
