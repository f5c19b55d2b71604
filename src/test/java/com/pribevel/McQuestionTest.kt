/*
 * Plays MC levels of the sample topic Colours through the real screens. It covers moving on after
 * each answer, the shake and delay on a wrong answer, the finish dialog and what it stores in
 * Room, the remove-one-answer hint's coin cost, the back-press quit dialog, and taps on a picture
 * question. Time moves only by idling the main looper for fixed spans. ShadowChoreographer is
 * paused when frames must follow that clock. Helpers measure and lay out the answers list on every
 * read, and they tell questions apart by the text of their first answer.
 */
package com.pribevel

import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pribevel.customViews.TapView
import com.pribevel.dialogs.ChooseHintDialogFragment
import com.pribevel.enums.EHint
import com.pribevel.findthedifference.R
import com.pribevel.fragments.levels.LevelsMcRetryDialogFragment
import com.pribevel.fragments.main.MainFragment
import com.pribevel.fragments.questions.LevelMcFinishDialogFragment
import com.pribevel.fragments.questions.QuestionMcFragment
import com.pribevel.fragments.topics.TopicsFragment
import java.time.Duration
import kotlin.math.absoluteValue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/**
 * Level 1 of the sample's MC topic "Colours" (topic 2): red (answer 0), green (answer 1) and blue
 * (answer 2), each with four answers. Level 2 starts with a tap picture with two tap points.
 */
@RunWith(RobolectricTestRunner::class)
class McQuestionTest {
    private val game = GameTestHelper()
    private val database get() = game.component.database
    private val prefs get() = game.component.preferencesManager

    @After
    fun tearDown() = game.close()

    @Test
    fun playingTheLevelMovesOnAfterEachAnswerAndFinishesWithTheScore() {
        // Answer 0 is right for Red. Advancing 600 ms passes the 500 ms delay, so the Blue
        // question follows.
        startLevel()
        answer(0)
        advance(600)
        waitForQuestion("Blue")

        // Wrong: the card shakes, and the screen stays past the right answer's 500 ms. Frames run
        // only as the clock moves, so the shake can be watched.
        val wrongScreen = screen()
        // While paused, frames run only as advance moves the clock, so each 20 ms step samples the
        // card's translationX.
        ShadowChoreographer.setPaused(true)
        answer(0)
        var maxShift = 0f
        // 35 steps of 20 ms cover 700 ms, which is longer than a right answer's wait, yet the same
        // fragment still shows.
        repeat(35) {
            advance(20)
            maxShift = maxOf(maxShift, wrongScreen.binding.cvQuestion.translationX.absoluteValue)
        }
        ShadowChoreographer.setPaused(false)
        assertTrue(maxShift > 0f)
        assertSame(wrongScreen, screen())
        // 200 ms more, 900 ms in all since the wrong tap, lets the screen move on to the question
        // starting with Yellow.
        advance(200)
        waitForQuestion("Yellow")

        // Answer 2 is right for the third question, blue.
        answer(2)
        advance(600)
        game.waitFor("level finish dialog") { game.navController.currentDestination?.id == R.id.levelMcFinishDialogFragment }
        val dialog = game.currentFragment<LevelMcFinishDialogFragment>()
        // Red and blue were right and the second question was wrong, giving 2 of 3.
        assertEquals("Right answers: 2 of 3", dialog.binding.tvScore.text.toString())

        dialog.binding.btnContinue.performClick()
        game.waitFor("levels") { game.navController.currentDestination?.id == R.id.levelsMcFragment }
        val statuses = runBlocking { database.questionDao().getQuestions("en", 2, 1) }.map { it.status }
        // In question order, status 2 marks a right answer and 3 a wrong one. The stored score of
        // 2 counts the 2s.
        assertEquals(listOf(2, 3, 2), statuses)
        val level = runBlocking { database.levelDao().getLevel("en", 2, 1) }!!
        // One finished play sets lastTimeTried and a tryCount of 1.
        assertTrue(level.lastTimeTried > 0)
        assertEquals(2, level.score)
        assertEquals(1, level.tryCount)

        // Leaving ended the game: playing the level again (within its wait, through the retry
        // dialog) starts at its first question.
        row(levelsList(), 0).performClick()
        game.waitFor("retry dialog") { game.navController.currentDestination?.id == R.id.levelsMcRetryDialogFragment }
        game.currentFragment<LevelsMcRetryDialogFragment>().binding.btnRetry.performClick()
        waitForQuestion("Red")
    }

    @Test
    fun removeOneAnswerHintRemovesAWrongAnswerForCoinsAndNothingWithTooFewCoins() {
        startLevel()
        // The coins are read before choosing the hint, which costs 30.
        val coins = prefs.getCoins()
        chooseRemoveOneAnswerHint()
        game.waitFor("an answer removed") { removedAnswers().size == 1 }
        // Answer 0 is Red's right answer, so the removed answer is never it.
        assertTrue(0 !in removedAnswers())
        assertEquals(coins - 30, prefs.getCoins())

        // This leaves 10 coins, fewer than the 30 the hint costs. A second pick then removes
        // nothing and charges nothing.
        prefs.spendCoins(prefs.getCoins() - 10)
        chooseRemoveOneAnswerHint()
        game.settle()
        assertEquals(1, removedAnswers().size)
        assertEquals(10, prefs.getCoins())
    }

    @Test
    fun backAsksToQuitAndConfirmingLeavesTheLevelAndStoresTheTry() {
        startLevel()
        // Back opens a confirm dialog instead of leaving. The question screen stays the
        // destination until the positive button is pressed.
        game.activity.onBackPressedDispatcher.onBackPressed()
        game.settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(R.id.questionMcFragment, game.navController.currentDestination?.id)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        game.waitFor("levels") { game.navController.currentDestination?.id == R.id.levelsMcFragment }
        assertTrue(runBlocking { database.levelDao().getLevel("en", 2, 1) }!!.lastTimeTried > 0)
        // The question left unanswered stays started, for the next start to resume.
        assertEquals(1, runBlocking { database.questionDao().getQuestion("en", 201) }!!.status)
    }

    @Test
    fun tapPictureShowsMissedTapsAndATapPointSpendsTheTapHint() {
        game.launch()
        // The purchase is stored first, so the second row opens directly.
        runBlocking { database.levelDao().setLevelPurchased("en", 2, 2) }
        // Position 1 is the second level, whose first question starts with the answer Blue.
        openLevel(1, "Blue")
        val coins = prefs.getCoins()
        // A tap at 90% across and 10% down misses every tap point and shows as missed tap 1.
        tapPicture(0.9f, 0.1f)
        assertEquals("Missed tap 1", screen().binding.tvBadTap.text.toString())

        // A tap at 30% by 30% hits a tap point. It charges EHint.TAP.rewardAmount and counts one
        // tap hint for topic 2.
        tapPicture(0.3f, 0.3f)
        assertEquals(coins - EHint.TAP.rewardAmount, prefs.getCoins())
        // The stats row is written later than the coins, so it is polled.
        game.waitFor("tap hint counted") {
            runBlocking { database.statsDao().getStats("en") }.single { it.stats.topicId == 2 }.stats.tapHints == 1
        }
    }

    private fun startLevel() {
        game.launch()
        openLevel(0, "Red")
    }

    /** Opens the level at [position] of "Colours" and waits for its question whose first answer is [firstAnswer]. */
    private fun openLevel(position: Int, firstAnswer: String) {
        game.currentFragment<MainFragment>().binding.startButton.performClick()
        game.waitFor("topics") { game.navController.currentDestination?.id == R.id.topicsFragment }
        val topics = game.currentFragment<TopicsFragment>().binding.layoutTopics
        game.waitFor("Colours") { (0 until topics.childCount).any { text(topics.getChildAt(it)) == "Colours" } }
        (0 until topics.childCount).map { topics.getChildAt(it) }.first { text(it) == "Colours" }.performClick()
        game.waitFor("levels") { game.navController.currentDestination?.id == R.id.levelsMcFragment }
        // row returns the list itself while the holder is missing, so a different reference means
        // the level row is laid out.
        game.waitFor("level ${position + 1}") { row(levelsList(), position) !== levelsList() }
        row(levelsList(), position).performClick()
        waitForQuestion(firstAnswer)
    }

    /** A tap at ratios of the picture's tap overlay. */
    private fun tapPicture(x: Float, y: Float) {
        val picture = screen().binding.komoonaView.findViewById<ViewGroup>(R.id.questionImage)!!
        // The TapView's width stays 0 until layout, and ratios of a zero size would all tap at
        // 0,0.
        game.waitFor("tap overlay laid out") { (0 until picture.childCount).any { (picture.getChildAt(it) as? TapView)?.width ?: 0 > 0 } }
        val view = (0 until picture.childCount).map { picture.getChildAt(it) }.single { it is TapView }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A DOWN and an UP at the same point make one tap. The 50 ms settle then lets its
            // handlers run.
            view.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, it, x * view.width, y * view.height, 0))
        }
        game.settle(50)
    }

    private fun levelsList(): RecyclerView =
        game.currentFragment<Fragment>().requireView().findViewById<RecyclerView>(R.id.rvLevels)!!

    private fun chooseRemoveOneAnswerHint() {
        screen().binding.helpsLayout.findViewById<View>(R.id.cvHints)!!.performClick()
        game.waitFor("hints dialog") { game.navController.currentDestination?.id == R.id.chooseHintDialogFragment }
        val hints = game.currentFragment<ChooseHintDialogFragment>().binding.hintsLayout
        (0 until hints.childCount).map { hints.getChildAt(it) }.first { text(it).startsWith("Remove a wrong answer") }.performClick()
        // Choosing a hint closes the dialog and returns to the question screen.
        game.waitFor("question screen") { game.navController.currentDestination?.id == R.id.questionMcFragment }
    }

    private fun screen(): QuestionMcFragment = game.currentFragment()

    /** Waits for the question screen whose first answer is [firstAnswer]. */
    private fun waitForQuestion(firstAnswer: String) = game.waitFor("question with $firstAnswer") {
        // A non-null mcAnswerState means the fragment has its answers. The first row's text then
        // shows which question is on screen.
        game.navController.currentDestination?.id == R.id.questionMcFragment &&
            (game.currentFragment<Fragment>() as? QuestionMcFragment)?.mcAnswerState != null &&
            text(row(screen().binding.rvAnswers, 0)) == firstAnswer
    }

    private fun answer(index: Int) = row(screen().binding.rvAnswers, index).findViewById<View>(R.id.tvAnswer)!!.performClick()

    /**
     * A removed answer turns INVISIBLE instead of GONE, so its row keeps its position. Only
     * positions 0 to 3 are checked.
     */
    private fun removedAnswers(): List<Int> = (0 until 4).filter {
        row(screen().binding.rvAnswers, it).findViewById<View>(R.id.tvAnswer)!!.visibility == View.INVISIBLE
    }

    /**
     * idleFor moves Robolectric's main looper clock by the span and runs every task that falls
     * due.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The laid-out row at [position] of [list]. */
    private fun row(list: RecyclerView, position: Int): View {
        // The list is measured and laid out at 1080 by 1920 on each call, so
        // findViewHolderForAdapterPosition can see the rows. With no holder, the list itself is
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)?.itemView ?: list
    }

    /**
     * Reads a TextView directly, or else the tvAnswer inside the view. It gives an empty string
     * when neither is found.
     */
    private fun text(view: View): String =
        ((view as? TextView) ?: view.findViewById<TextView?>(R.id.tvAnswer))?.text?.toString() ?: ""
}
