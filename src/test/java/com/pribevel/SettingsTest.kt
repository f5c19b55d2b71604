/*
 * Opens settings, about and statistics from the main screen's settings button and checks what each
 * keeps or shows. The sound switch is written to preferences and read back on reopening. The about
 * buttons start a view intent, or show a toast and start nothing when the target app is missing.
 * Statistics list per-topic counters stored while an FTD question is played. openSettings first
 * waits for the main screen, so it also works after popping back there. back idles the main looper
 * so the pop takes effect before the next step.
 */
package com.pribevel

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.fragments.questions.QuestionFtdFragment
import com.pribevel.fragments.settings.AboutFragment
import com.pribevel.fragments.settings.SettingsFragment
import com.pribevel.fragments.settings.StatisticsFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Settings, about and statistics, each opened from the main screen's settings button.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val game = GameTestHelper()

    @After
    fun tearDown() = game.close()

    private fun openSettings(): SettingsFragment {
        game.waitFor("main screen") { game.navController.currentDestination?.id == R.id.mainFragment }
        game.activity.findViewById<View>(R.id.settingsButton).performClick()
        game.waitFor("settings") { game.navController.currentDestination?.id == R.id.settingsFragment }
        return game.currentFragment()
    }

    private fun back() {
        game.activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun soundSettingIsKeptWhenSettingsOpenAgain() {
        game.launch()
        val settings = openSettings()
        // Sound is on at the first launch, and one click turns it off.
        assertTrue(settings.binding.swSound.isChecked)
        settings.binding.swSound.performClick()
        back()

        // The reopened settings screen is a new fragment, so its switch state comes from the
        // stored preference.
        assertFalse(openSettings().binding.swSound.isChecked)
        assertFalse(game.component.preferencesManager.isSoundEnabled())
    }

    @Test
    fun aboutLinkStartsItsIntentAndMissingAppIsReported() {
        game.launch()
        openSettings().binding.btnAbout.performClick()
        game.waitFor("about") { game.navController.currentDestination?.id == R.id.aboutFragment }
        val about = game.currentFragment<AboutFragment>()
        assertEquals("Version 1.0", about.binding.tvVersion.text.toString())

        about.binding.btnPrivacyPolicy.performClick()
        // nextStartedActivity takes the recorded intent off the queue, so the later null check
        // sees only what the second button started.
        val started = shadowOf(game.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(game.activity.getString(R.string.about_privacy_policy_url), started.dataString)

        about.binding.btnInstagram.performClick()
        // With the target app missing, the button shows this toast and starts no activity.
        assertEquals("Instagram is not installed.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(game.activity).nextStartedActivity)
    }

    @Test
    fun statisticsShowTheHintAndWrongAnswerOfAPlayedQuestion() {
        game.launch()
        playFtdQuestionWithHintAndWrongTap()
        // back leaves the question screen. popBackStack with false then returns to the main screen
        // and keeps it on the stack.
        back()
        game.navController.popBackStack(R.id.mainFragment, false)

        openSettings().binding.btnStatistics.performClick()
        // There is one row per sample "en" topic, three in all. The third, Differences, is the FTD
        // topic just played.
        game.waitFor("statistics rows") {
            game.currentFragment<Fragment>() is StatisticsFragment &&
                game.currentFragment<StatisticsFragment>().binding.statsContainer.childCount == 3
        }
        val rows = game.currentFragment<StatisticsFragment>().binding.statsContainer
        val differences = rows.getChildAt(2)
        assertEquals("Differences", differences.findViewById<TextView>(R.id.tvTopicTitle).text.toString())
        val counters = differences.findViewById<TextView>(R.id.tvCounters).text.toString()
        assertTrue(counters, counters.contains("Wrong answers: 1"))
        assertTrue(counters, counters.contains("Reveal-difference hints: 1"))
        // The first topic was never played, so its wrong-answer count stays 0.
        assertTrue(rows.getChildAt(0).findViewById<TextView>(R.id.tvCounters).text.contains("Wrong answers: 0"))
    }

    /** Opens question 301 from its level's grid, uses the one-difference hint and taps a wrong spot. */
    private fun playFtdQuestionWithHintAndWrongTap() {
        // Navigates straight to the level grid with topic 3, level 1 and the FTD type, skipping
        // the topics and levels screens.
        game.navController.navigate(
            R.id.allQuestionsFragment,
            bundleOf("topicId" to 3, "levelNum" to 1, "topicType" to ETopicType.TYPE_FTD, "topicTitle" to "Differences")
        )
        val grid = { game.activity.findViewById<RecyclerView>(R.id.rvQuestions) }
        // The level grid holds two cards, and the first card opens question 301.
        game.waitFor("the level's grid") { grid()?.childCount == 2 }
        grid().getChildAt(0).findViewById<View>(R.id.cvQuestion).performClick()
        // The picture view is read again on each call, because the question's layout is filled in
        // after the screen opens.
        val picture = {
            ((game.currentFragment<QuestionFtdFragment>().viewBinding.ftdLayout).getChildAt(0) as ViewGroup).getChildAt(1)
        }
        // A picture width above 0 means it is laid out, and layoutPoints must hold three children
        // before the test taps.
        game.waitFor("question shown") {
            game.currentFragment<Fragment>() is QuestionFtdFragment && picture().width > 0 &&
                game.activity.findViewById<ViewGroup>(R.id.layoutPoints)?.childCount == 3
        }

        // btnHelp spends the hint that the statistics count as a reveal-difference hint.
        game.activity.findViewById<View>(R.id.btnHelp).performClick()
        val view = picture()
        // Both events carry the current uptime. The tap at 5% of the width and height lands on no
        // difference, so it counts as one wrong answer.
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, it, 0.05f * view.width, 0.05f * view.height, 0))
        }
        // The counters are written to Room later, so the stats row for topic 3 is polled until
        // both reach 1.
        game.waitFor("counters stored") {
            runBlocking { game.component.database.statsDao().getStats("en") }
                .single { it.stats.topicId == 3 }.stats.let { it.wrongAnswers == 1 && it.revealOneDifferenceHints == 1 }
        }
    }
}
