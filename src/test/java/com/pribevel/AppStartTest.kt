/*
 * Launches the app under Robolectric and prints the name of each screen the navigation controller
 * reaches. It then waits for the main screen and checks that the header shows the app name and the
 * stored coin count.
 */
package com.pribevel

import android.widget.TextView
import com.pribevel.findthedifference.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start: also the README's start command, which prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val game = GameTestHelper()

    @After
    fun tearDown() = game.close()

    @Test
    fun startReachesMainScreenWithHeader() {
        game.launch(null) {
            game.navController.addOnDestinationChangedListener { _, destination, _ ->
                println("screen: ${game.name(destination.id)}")
            }
        }
        game.waitFor("main screen") { game.navController.currentDestination?.id == R.id.mainFragment }

        assertEquals(game.activity.getString(R.string.app_name), game.activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The expected coin text is whatever preferencesManager holds when the check runs, not a
        // fixed number such as INITIAL_COINS.
        assertEquals(game.component.preferencesManager.getCoins().toString(), game.activity.findViewById<TextView>(R.id.tvCoins).text.toString())
    }
}
