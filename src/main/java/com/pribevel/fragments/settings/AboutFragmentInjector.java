/*
 * Contract for filling an AboutFragment's dependencies in one call.
 */
package com.pribevel.fragments.settings;

public interface AboutFragmentInjector {
   void inject(AboutFragment instance);
}
