package com.pribevel.di

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.pribevel.PribevelApp
import com.pribevel.billing.PurchaseManager
import com.pribevel.db.PribevelDatabase
import com.pribevel.fragments.questions.QuestionMcViewModel
import com.pribevel.fragments.questions.QuestionMcViewModelKeyProvider
import com.pribevel.fragments.questions.QuestionViewModel
import com.pribevel.fragments.questions.QuestionViewModelKeyProvider
import com.pribevel.fragments.settings.AboutViewModel
import com.pribevel.fragments.settings.AboutViewModelFactory
import com.pribevel.fragments.settings.AboutViewModelInjector
import com.pribevel.fragments.settings.SettingsViewModel
import com.pribevel.fragments.settings.SettingsViewModelFactory
import com.pribevel.fragments.settings.SettingsViewModelInjector
import com.pribevel.helpers.MigrationHelper
import com.pribevel.managers.ActionManager
import com.pribevel.managers.AnalyticsEventsManager
import com.pribevel.managers.PreferencesManager
import com.pribevel.managers.SoundManager
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.network.GameDataRepository
import com.pribevel.utils.Tracker
import javax.inject.Inject

/**
 * The app's one hand-written component: it owns the singletons, sets `@Inject` fields and builds
 * view models, as Hilt's generated code would.
 */
class AppComponent(val application: Application) {

    private val providers = mutableMapOf<Class<*>, Lazy<Any>>()

    private inline fun <reified T : Any> single(noinline create: () -> T): Lazy<T> =
        lazy(create).also { providers[T::class.java] = it }

    val preferencesManager by single { PreferencesManager(application) }
    val soundManager by single { SoundManager(application, preferencesManager) }
    val analyticsEventsManager by single { AnalyticsEventsManager() }
    val actionManager by single { ActionManager(preferencesManager) }
    val purchaseManager by single { PurchaseManager(preferencesManager) }
    val adsManager by single { AdsManager(application) }
    val tracker by single { Tracker() }
    val database by single { PribevelDatabase.create(application) }
    val migrationHelper by single { MigrationHelper(preferencesManager) }
    val gameDataRepository by single { GameDataRepository(database, preferencesManager) }

    init {
        providers[Application::class.java] = lazyOf(application)
    }

    /** Returns the singleton of [type]; fails for a type the component does not own. */
    fun get(type: Class<*>): Any =
        providers[type]?.value ?: throw IllegalArgumentException("No provider for ${type.name}")

    /** Sets every `@Inject` field of [target] and its super classes. */
    fun inject(target: Any) {
        var cls: Class<*>? = target.javaClass
        while (cls != null && cls != Any::class.java) {
            cls.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }.forEach { field ->
                field.isAccessible = true
                field.set(target, get(field.type))
            }
            cls = cls.superclass
        }
    }

    /**
     * Builds a view model of [modelClass]: through its own factory and injector where it has them,
     * otherwise through its constructor, whose parameters are singletons, the
     * SavedStateHandle or the Application.
     */
    fun <T : ViewModel> createViewModel(modelClass: Class<T>, handle: SavedStateHandle): T {
        val viewModel: Any = when (modelClass) {
            AboutViewModel::class.java -> AboutViewModelFactory.create(application, preferencesManager)
                .also { AboutViewModelInjector.injectAnalyticsEventsManager(it, analyticsEventsManager) }
            SettingsViewModel::class.java ->
                SettingsViewModelFactory.create(application, preferencesManager, actionManager, database)
                    .also { SettingsViewModelInjector.injectAnalyticsEventsManager(it, analyticsEventsManager) }
            else -> {
                val constructor = modelClass.constructors.single { !it.isSynthetic }
                constructor.newInstance(*constructor.parameterTypes.map {
                    if (it == SavedStateHandle::class.java) handle else get(it)
                }.toTypedArray())
            }
        }
        return modelClass.cast(viewModel)!!
    }

    /** Keys of the view models built through Hilt's view-model component. */
    val hiltViewModelKeys: Set<String>
        get() = setOf(QuestionViewModelKeyProvider.getClassName(), QuestionMcViewModelKeyProvider.getClassName())

    /** Hilt's view-model map: the keyed view models, built with the entry's SavedStateHandle. */
    fun hiltViewModelMap(handle: SavedStateHandle): Map<String, javax.inject.Provider<ViewModel>> = mapOf(
        QuestionViewModelKeyProvider.getClassName() to
            javax.inject.Provider<ViewModel> { createViewModel(QuestionViewModel::class.java, handle) },
        QuestionMcViewModelKeyProvider.getClassName() to
            javax.inject.Provider<ViewModel> { createViewModel(QuestionMcViewModel::class.java, handle) }
    )

    /** The default view-model factory of the activity and the fragments. */
    fun viewModelFactory(owner: SavedStateRegistryOwner, defaultArgs: Bundle?) =
        object : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
                createViewModel(modelClass, handle)
        }

    companion object {
        fun of(context: Context): AppComponent = (context.applicationContext as PribevelApp).component
    }
}
