/*
 * Plays the role of Hilt's generated components, so hilt-android's runtime can inject fragments
 * and build view models from AppComponent's singletons. ActivityComponent hands out a fragment
 * builder that yields a HiltFragmentComponent. That component sets the fields of five fragment
 * types through their field injectors, and it gives Hilt's default view-model factory the keyed
 * class names and a view-model builder. The builder takes the SavedStateHandle Hilt supplies, then
 * creates a HiltViewModelComponent whose map builds QuestionViewModel or QuestionMcViewModel
 * through AppComponent.createViewModel.
 */
package com.pribevel.di

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.pribevel.fragments.questions.QuestionFieldInjector
import com.pribevel.fragments.questions.QuestionFragment
import com.pribevel.fragments.questions.QuestionFragmentInjector
import com.pribevel.fragments.questions.QuestionMcFieldInjector
import com.pribevel.fragments.questions.QuestionMcFragment
import com.pribevel.fragments.questions.QuestionMcFragmentInjector
import com.pribevel.fragments.settings.AboutFieldInjector
import com.pribevel.fragments.settings.AboutFragment
import com.pribevel.fragments.settings.AboutFragmentInjector
import com.pribevel.fragments.settings.SettingsFieldInjector
import com.pribevel.fragments.settings.SettingsFragment
import com.pribevel.fragments.settings.SettingsFragmentInjector
import com.pribevel.fragments.settings.StatisticsFieldInjector
import com.pribevel.fragments.settings.StatisticsFragment
import com.pribevel.fragments.settings.StatisticsFragmentInjector
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Provider

/**
 * The activity's component as hilt-android's FragmentComponentManager asks for it: it builds the
 * component of each fragment with a Hilt base.
 */
class ActivityComponent(private val app: AppComponent) : GeneratedComponent,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint {

    /**
     * Every fragment gets a new HiltFragmentComponent over the same AppComponent, so the managers
     * it injects are shared singletons.
     */
    override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
        // The fragment is not kept, since nothing injected depends on the fragment instance.
        override fun fragment(fragment: Fragment): FragmentComponentBuilder = this
        override fun build(): FragmentComponent = HiltFragmentComponent(app)
    }
}

/**
 * A fragment's component: it injects the fields of the fragments with Hilt bases through their
 * field injectors, and gives Hilt's view-model factory its keys and view-model component.
 */
class HiltFragmentComponent(private val app: AppComponent) : FragmentComponent, GeneratedComponent,
    QuestionFragmentInjector, QuestionMcFragmentInjector, SettingsFragmentInjector, AboutFragmentInjector,
    StatisticsFragmentInjector, DefaultViewModelFactories.FragmentEntryPoint {

    /**
     * Passes the same lazy singletons AppComponent exposes; reading them here creates them on
     * first use.
     */
    override fun inject(instance: QuestionFragment) {
        QuestionFieldInjector.injectAdsManager(instance, app.adsManager)
        QuestionFieldInjector.injectPurchaseManager(instance, app.purchaseManager)
    }

    override fun inject(instance: QuestionMcFragment) {
        QuestionMcFieldInjector.injectAdsManager(instance, app.adsManager)
        QuestionMcFieldInjector.injectPurchaseManager(instance, app.purchaseManager)
    }

    /**
     * Besides the ads and purchase managers, only the settings fragment also receives the sound
     * manager.
     */
    override fun inject(instance: SettingsFragment) {
        SettingsFieldInjector.injectAdsManager(instance, app.adsManager)
        SettingsFieldInjector.injectPurchaseManager(instance, app.purchaseManager)
        SettingsFieldInjector.injectSoundManager(instance, app.soundManager)
    }

    /**
     * The about fragment also receives the tracker singleton.
     */
    override fun inject(instance: AboutFragment) {
        AboutFieldInjector.injectAdsManager(instance, app.adsManager)
        AboutFieldInjector.injectPurchaseManager(instance, app.purchaseManager)
        AboutFieldInjector.injectTracker(instance, app.tracker)
    }

    override fun inject(instance: StatisticsFragment) {
        StatisticsFieldInjector.injectAdsManager(instance, app.adsManager)
        StatisticsFieldInjector.injectPurchaseManager(instance, app.purchaseManager)
    }

    /**
     * Hilt's default factory builds a class through the view-model component only when its name is
     * in these keys. Other view models go to the delegate factory, which is AppComponent's own
     * factory.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            app.application, app.hiltViewModelKeys, ViewModelBuilder()
        )

    /**
     * Hilt calls savedStateHandle before build for each view model it creates. A build without it
     * would throw UninitializedPropertyAccessException from the lateinit field.
     */
    private inner class ViewModelBuilder : ViewModelComponentBuilder {
        private lateinit var handle: SavedStateHandle

        override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = apply { this.handle = handle }

        // Each build makes a new map whose providers capture this handle, so every view model gets
        // the SavedStateHandle of its own back-stack entry.
        override fun build(): ViewModelComponent = HiltViewModelComponent(app.hiltViewModelMap(handle))
    }
}

/** The view-model component: Hilt's map of the keyed view models. */
class HiltViewModelComponent(private val map: Map<String, Provider<ViewModel>>) : ViewModelComponent,
    GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    /**
     * Hilt looks up the requested class name in this map and calls that provider.
     */
    override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> = map
}
