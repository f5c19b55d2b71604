/*
 * Contract for filling a StatisticsFragment's dependencies in one call.
 */
package com.pribevel.fragments.settings;

public interface StatisticsFragmentInjector {
   void inject(StatisticsFragment instance);
}
