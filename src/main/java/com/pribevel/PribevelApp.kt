package com.pribevel

import android.app.Application
import com.pribevel.di.AppComponent
import io.realm.Realm

/**
 * Creates the app-wide component that owns the singletons.
 */
class PribevelApp : Application() {

    lateinit var component: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        component = AppComponent(this)
    }
}
