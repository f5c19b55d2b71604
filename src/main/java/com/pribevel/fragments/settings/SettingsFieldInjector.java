package com.pribevel.fragments.settings;

import com.pribevel.managers.adsManager.AdsManager;
import com.pribevel.billing.PurchaseManager;
import com.pribevel.managers.SoundManager;

/**
 * Static setters; injectPurchaseManager fills soundManager and injectPreferences fills
 * purchaseManager.
 */
public final class SettingsFieldInjector {
   public static void injectAdsManager(SettingsFragment instance, AdsManager adsManager) {
      instance.adsManager = adsManager;
   }

   public static void injectPreferences(SettingsFragment instance, PurchaseManager preferences) {
      instance.purchaseManager = preferences;
   }

   public static void injectPurchaseManager(SettingsFragment instance, SoundManager purchaseManager) {
      instance.soundManager = purchaseManager;
   }
}
