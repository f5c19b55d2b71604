/*
 * Plays find-the-difference question 301 through the UI under Robolectric; every test starts on
 * the question opened from its level's grid. The tests tap differences, use the hint or run out of
 * lives, then check the stored question, the coin balance and the screen reached. Taps are built
 * as down and up events at fractions of the first picture's size, so they do not depend on its
 * pixel size.
 */
package com.pribevel

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.EHint
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.fragments.questions.QuestionFtdFragment
import com.pribevel.fragments.questions.QuestionFtdFragmentArgs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Find-the-difference question 301 (topic 3, level 1 of the sample; differences at (0.25, 0.3),
 * (0.7, 0.35) and (0.45, 0.75), radius 0.08), opened from its level's grid.
 */
@RunWith(RobolectricTestRunner::class)
class FtdTest {
    private val game = GameTestHelper()
    private val prefs get() = game.component.preferencesManager

    @Before
    fun setUp() {
        game.launch()
        game.navController.navigate(
            R.id.allQuestionsFragment,
            bundleOf("topicId" to 3, "levelNum" to 1, "topicType" to ETopicType.TYPE_FTD, "topicTitle" to "Differences")
        )
        // Waiting for both cells of the grid means the adapter has bound, so the first cell can be
        // clicked.
        game.waitFor("the level's grid") { grid()?.childCount == 2 }
        grid()!!.getChildAt(0).findViewById<View>(R.id.cvQuestion).performClick()
        game.waitFor("question bound") { isQuestionShown() }
    }

    @After
    fun tearDown() = game.close()

    @Test
    fun findingEveryDifferenceOpensSolvedScreenAndMedalInGrid() {
        tap(0.25f, 0.3f)
        tap(0.7f, 0.35f)
        tap(0.45f, 0.75f)
        // waitAdvancing moves the looper clock on, so a delayed move to the solved screen is
        // reached.
        waitAdvancing("solved screen") { game.navController.currentDestination?.id == R.id.questionFtdFinishFragment }

        val stored = question()
        assertEquals(QuestionModel.STATUS_SOLVED, stored.status)
        assertTrue(stored.ftdPoints.all { it.isFound })
        val time = game.activity.findViewById<TextView>(R.id.tvSolvingTime).text.toString()
        // The expected text formats solvingTime as 0:SS, e.g. 7 gives 0:07, so this holds only for
        // solves under a minute.
        assertEquals(game.activity.getString(R.string.yours, "0:%02d".format(stored.solvingTime)), time)

        game.activity.findViewById<View>(R.id.btnResults).performClick()
        game.waitFor("the level's grid again") { game.navController.currentDestination?.id == R.id.allQuestionsFragment }
        game.waitFor("medal of the solved question") {
            grid()?.childCount == 2 && grid()!!.getChildAt(0).findViewById<View>(R.id.ivBadge).visibility == View.VISIBLE
        }
    }

    @Test
    fun wrongTapsDownToNoLivesOpenFailedScreenWhoseRetryOpensQuestion() {
        // Corner taps miss every difference: (0.05, 0.05) lies about 0.32 from (0.25, 0.3), far
        // beyond the 0.08 radius.
        tap(0.05f, 0.05f)
        tap(0.95f, 0.95f)
        game.settle()
        assertEquals(R.id.questionFtdFragment, game.navController.currentDestination?.id)
        // The third miss is the one that opens the failed screen.
        tap(0.05f, 0.95f)
        game.waitFor("failed screen") { game.navController.currentDestination?.id == R.id.questionFtdFailFragment }
        assertTrue(game.activity.findViewById<TextView>(R.id.tvEmoji).text.isNotEmpty())

        game.activity.findViewById<View>(R.id.btnRetry).performClick()
        game.waitFor("question again") { isQuestionShown() }
        val args = QuestionFtdFragmentArgs.fromBundle(game.currentFragment<QuestionFtdFragment>().requireArguments())
        assertEquals(301, args.questionArgs.questionId)
    }

    @Test
    fun revealOneDifferenceHintMarksOnePointAndSpendsItsPrice() {
        val coins = prefs.getCoins()
        game.activity.findViewById<View>(R.id.btnHelp).performClick()
        game.waitFor("one point found") { question().solvedFtdPointsCount == 1 }
        assertEquals(coins - EHint.REVEAL_ONE_DIFFERENCE.rewardAmount, prefs.getCoins())
        assertEquals(R.id.questionFtdFragment, game.navController.currentDestination?.id)
        assertEquals("-${EHint.REVEAL_ONE_DIFFERENCE.rewardAmount}", game.activity.findViewById<TextView>(R.id.tvCoinsAnim).text.toString())
        // Three seconds of looper time let the coin animations run, after which tvCoins must show
        // the stored balance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(prefs.getCoins().toString(), game.activity.findViewById<TextView>(R.id.tvCoins).text.toString())
    }

    @Test
    fun revealOneDifferenceHintWithTooFewCoinsSpendsNothing() {
        // Leaves rewardAmount - 1 coins: with 300 coins and a price of 50, spending 251 leaves 49,
        // one short.
        prefs.spendCoins(prefs.getCoins() - EHint.REVEAL_ONE_DIFFERENCE.rewardAmount + 1)
        game.activity.findViewById<View>(R.id.btnHelp).performClick()
        game.waitFor("not-enough-coins dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        game.settle()
        // The dialog alone is not enough; the balance and found points must also stay unchanged.
        assertEquals(EHint.REVEAL_ONE_DIFFERENCE.rewardAmount - 1, prefs.getCoins())
        assertEquals(0, question().solvedFtdPointsCount)
    }

    private fun question(): QuestionModel = runBlocking { game.component.database.questionDao().getQuestion("en", 301)!! }

    private fun grid(): RecyclerView? = game.activity.findViewById(R.id.rvQuestions)

    /**
     * Three point markers and a laid-out picture are needed before tap turns ratios into pixels;
     * with width 0 every tap would land at the origin.
     */
    private fun isQuestionShown(): Boolean =
        game.currentFragment<Fragment>() is QuestionFtdFragment &&
            game.activity.findViewById<ViewGroup>(R.id.layoutPoints)?.childCount == 3 && picture().width > 0

    /** The first picture of the board. */
    private fun picture(): View =
        ((game.currentFragment<QuestionFtdFragment>().viewBinding.ftdLayout).getChildAt(0) as ViewGroup).getChildAt(1)

    /** A tap at ratios of the picture. */
    private fun tap(x: Float, y: Float) {
        // Down and up share one timestamp to form a quick tap, and idling the main looper runs
        // what the tap posted.
        val view = picture()
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, it, x * view.width, y * view.height, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Like waitFor, also moving the main looper's clock on, for delayed steps. */
    private fun waitAdvancing(what: String, condition: () -> Boolean) = game.waitFor(what) {
        // Each check first runs main-looper tasks due within the next 100 ms, so a step posted
        // with a delay is reached after a few checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }
}
