/*
 * Hosts the main layout and wires its header to two event streams and to the activity's view
 * models. onCreate queues a matching launch action, inflates the layout, finds the header, starts
 * app initialization, then launches two lifecycle-bound collectors. One collector drives header
 * coin animations and a touch-block flag, the other reports completed levels for achievements.
 * Both view models come from a factory built lazily from the app component and the launch intent's
 * extras.
 */
package com.pribevel.activities

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pribevel.dataClasses.HeaderItem
import com.pribevel.di.ActivityComponent
import com.pribevel.di.AppComponent
import com.pribevel.findthedifference.R
import com.pribevel.fragments.levels.McGameSessionViewModel
import com.pribevel.helpers.AppInitializer
import com.pribevel.helpers.CoinAnimationController
import com.pribevel.helpers.GoogleSignInHelper
import com.pribevel.helpers.LocaleContextHelper
import com.pribevel.customViews.CustomHeaderView
import com.pribevel.utils.AppUtils
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The launcher: hosts the navigation graph under the app header and owns the activity-scoped view
 * models.
 */
class MainActivity : AppCompatActivity(), GeneratedComponentManager<Any>, CustomHeaderView.HeaderCallback {

    /**
     * This is resolved on every access. activityComponent and viewModelFactory are built once, on
     * first use.
     */
    private val component: AppComponent get() = AppComponent.of(this)
    private val activityComponent by lazy { ActivityComponent(component) }
    /**
     * The factory is built lazily, on the first view model access, when intent is already set.
     */
    private val viewModelFactory by lazy { component.viewModelFactory(this, intent?.extras) }
    private lateinit var appInitializer: AppInitializer
    private lateinit var header: CustomHeaderView
    /**
     * Set by BlockScreen events; while it is true, dispatchTouchEvent lets no touch through.
     */
    private var isScreenBlocked = false

    /**
     * viewModels() uses getDefaultViewModelProviderFactory, so both models are created by
     * viewModelFactory.
     */
    val mainSharedViewModel: MainSharedViewModel by viewModels()
    val mcGameSessionViewModel: McGameSessionViewModel by viewModels()

    override fun attachBaseContext(newBase: Context) {
        // The context is wrapped before super receives it, so the activity's resources use the
        // wrapped locale.
        super.attachBaseContext(LocaleContextHelper.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch action is queued only when it equals the key that AppUtils returns for this
        // application.
        if (intent?.action == AppUtils.getActionKey(application)) component.actionManager.getPendingActions().add(intent.action!!)
        setContentView(R.layout.activity_main)
        // The header must exist in activity_main; !! fails at startup otherwise.
        header = findViewById(R.id.header)!!
        header.setCallback(this)
        appInitializer = AppInitializer(
            this, component.analyticsEventsManager, component.preferencesManager,
            component.soundManager, component.purchaseManager
        )
        appInitializer.initAppCoreData()
        // lifecycleScope cancels both collectors when the activity is destroyed.
        lifecycleScope.launch {
            CoinAnimationController.getEventFlow().collect { event ->
                when (event) {
                    is CoinAnimationController.CoinAnimationEvent.ShowCoinsAnimation ->
                        header.animateCoins(event.coinsAmount, event.eCountAnimAction)
                    is CoinAnimationController.CoinAnimationEvent.BlockScreen -> isScreenBlocked = event.shouldBlock
                    // ClearCoinsAnimation is matched as an object and resets the header to the
                    // stored coin count.
                    CoinAnimationController.CoinAnimationEvent.ClearCoinsAnimation ->
                        header.setCoins(component.preferencesManager.getCoins())
                }
            }
        }
        lifecycleScope.launch {
            // events comes from a channel, so each event reaches one collector only once.
            mainSharedViewModel.events.collect { event ->
                when (event) {
                    is MainSharedViewModel.Event.LevelCompleted ->
                        GoogleSignInHelper.unlockAchievement(this@MainActivity, event.topicType, event.levelNum)
                }
            }
        }
    }

    /** Shows the screen's header with the coins that PreferencesManager holds. */
    fun bindHeader(headerItem: HeaderItem) {
        header.visibility = if (headerItem.shouldShowHeader) View.VISIBLE else View.GONE
        // The coin count is read fresh from preferences on each bind.
        header.bind(headerItem, component.preferencesManager.getCoins())
    }

    override fun onBackClicked() {
        // The back action goes through the dispatcher so that registered back callbacks run first.
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onCoinsClicked() {
        component.purchaseManager.openPurchaseScreen(this, "header_coins")
    }

    /**
     * While blocked this returns true without dispatching, so no view receives the touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean = isScreenBlocked || super.dispatchTouchEvent(ev)

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = viewModelFactory

    /**
     * Returns the lazily built ActivityComponent.
     */
    override fun generatedComponent(): Any = activityComponent

    override fun onDestroy() {
        // appInitializer is released before super.onDestroy; it is set in onCreate, which runs
        // first.
        appInitializer.destroy()
        super.onDestroy()
    }
}
