/*
 * Checks that the app's first launch fetches the sample game data from the local server into the
 * Room database, and that a failed fetch leaves the splash screen up with nothing stored. It also
 * pins the edges of the level unlock rules in LevelModel and the medal thresholds in
 * QuestionModel. Each test gets its own GameTestHelper. Its launch stores the server's URL as the
 * base URL and drives MainActivity until the main screen shows. tearDown destroys the activity and
 * stops the server after every test.
 */
package com.pribevel

import com.pribevel.activities.MainActivity
import com.pribevel.db.models.LevelModel
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The game data: the first download, its failure, and the rules the levels and medals rest on.
 */
@RunWith(RobolectricTestRunner::class)
class GameDataTest {
    /**
     * JUnit builds a new test-class instance for each test method, so every test gets its own
     * helper and server.
     */
    private val game = GameTestHelper()

    @After
    fun tearDown() = game.close()

    @Test
    fun firstStartStoresTheSampleAndASecondStartDoesNotDownloadAgain() {
        game.launch()
        val db = game.component.database
        // The stored "en" topics come back in type order NORMAL, MC, FTD. The next two checks pin
        // the sample's level and question counts.
        val topics = runBlocking { db.topicDao().getTopicsByDbType("en") }
        assertEquals(listOf(ETopicType.TYPE_NORMAL, ETopicType.TYPE_MC, ETopicType.TYPE_FTD), topics.map { it.topicType })
        assertEquals(listOf(1, 2), runBlocking { db.levelDao().getLevels("en", 3) }.map { it.levelNum })
        assertEquals(4, runBlocking { db.questionDao().getQuestions("en", 1, 1) }.size)

        // The request count is taken before the activity is rebuilt. An equal count once the main
        // screen is back means the second start read the stored data and made no request.
        val requests = game.server.requestCount
        game.controller.pause().stop().destroy()
        game.controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        game.waitFor("main screen again") { game.navController.currentDestination?.id == R.id.mainFragment }
        assertEquals(requests, game.server.requestCount)
    }

    @Test
    fun unreachableServerEndsInTheSplashDialogAndStoresNothing() {
        // Stopping the server inside onCreated, between create and start, makes the first fetch
        // fail. Passing null skips waiting for a destination, since the splash never leaves.
        game.launch(null) { game.server.stop() }
        game.waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(R.id.splashFragment, game.navController.currentDestination?.id)
        // After the failure, both the download flag and the topic table stay empty.
        assertFalse(game.component.preferencesManager.isDbDownloaded())
        assertTrue(runBlocking { game.component.database.topicDao().getTopicsByDbType("en") }.isEmpty())
    }

    @Test
    fun unlockAndMedalRulesHoldAtTheirEdges() {
        // With 10 as the last constructor value, level 2 opens at 6 and not 5, level 3 opens at 12
        // and not 11, and level 1 opens at 0.
        val level2 = LevelModel("en", 1, 2, 10)
        val level3 = level2.copy(levelNum = 3)
        assertTrue(level2.copy(levelNum = 1).isLevelUnlocked(0, 10))
        assertFalse(level2.isLevelUnlocked(5, 10))
        assertTrue(level2.isLevelUnlocked(6, 10))
        assertFalse(level3.isLevelUnlocked(11, 10))
        assertTrue(level3.isLevelUnlocked(12, 10))
        // With 11 passed, level 2 reports 7 questions still to go.
        assertEquals(7, level2.getNumOfQuestionsToUnlock(11))
        // A purchased level opens with no answers at all, whatever its number.
        assertTrue(level3.copy(isPurchased = true).isLevelUnlocked(0, 10))
        assertFalse(level2.isLevelMcUnlocked(5, 10))
        assertTrue(level2.isLevelMcUnlocked(6, 10))

        // At the tested edges, 30 gives gold, 31 to 90 give silver and 91 gives bronze.
        assertEquals(R.drawable.ic_medal_gold, QuestionModel.getMedalResForTime(30))
        assertEquals(R.drawable.ic_medal_silver, QuestionModel.getMedalResForTime(31))
        assertEquals(R.drawable.ic_medal_silver, QuestionModel.getMedalResForTime(90))
        assertEquals(R.drawable.ic_medal_bronze, QuestionModel.getMedalResForTime(91))
    }
}
