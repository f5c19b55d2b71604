/*
 * Contract for filling a SettingsFragment's dependencies in one call.
 */
package com.pribevel.fragments.settings;

public interface SettingsFragmentInjector {
   void inject(SettingsFragment instance);
}
