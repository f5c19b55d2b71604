package com.pribevel

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.pribevel.activities.MainActivity
import com.pribevel.di.AppComponent
import com.pribevel.findthedifference.R
import com.pribevel.stubs.GameDataServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as a user does: the game-data stand-in on a loopback port, its URL in the
 * settings, then MainActivity through the real navigation graph.
 */
class GameTestHelper {
    val server = GameDataServer()
    val component: AppComponent get() = AppComponent.of(RuntimeEnvironment.getApplication())
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val navController: NavController
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** Launches the app and, unless null, waits for the splash screen to leave for [expectedDestination]. */
    fun launch(expectedDestination: Int? = R.id.mainFragment, intent: Intent? = null, onCreated: () -> Unit = {}): GameTestHelper {
        component.preferencesManager.setGameDataBaseUrl(server.start())
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        onCreated()
        controller.start().postCreate(null).resume().visible()
        expectedDestination?.let { id -> waitFor("destination ${name(id)}") { navController.currentDestination?.id == id } }
        return this
    }

    /** Runs the main looper until [condition] holds, letting background work (network, Room) finish. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what (at ${name(navController.currentDestination?.id)})")
            Thread.sleep(10)
        }
    }

    /** Idles the main looper for [millis] of real time, for work that must not happen. */
    fun settle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The fragment the navigation host shows now. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> currentFragment(): T =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last() as T

    fun name(id: Int?): String = id?.let { activity.resources.getResourceEntryName(it) } ?: "none"

    fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        server.stop()
    }
}
