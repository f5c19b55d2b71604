/*
 * Robolectric tests that drive the word question screen through GameTestHelper. Each test launches
 * the game and opens question 101 with the same bundle a grid cell passes. It then taps keyboard
 * keys, blocks or hint and share buttons, and checks block colours, coins, dialogs, navigation and
 * the row the question DAO returns. The helpers read whichever QuestionFragment is current, so
 * they only work after openSun has reached the screen. The paused main looper is idled by hand,
 * because delayed UI work runs only when it is advanced.
 */
package com.pribevel

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pribevel.customViews.blocksKeyboard.SolutionView
import com.pribevel.db.models.QuestionModel
import com.pribevel.dialogs.ChooseHintDialogFragment
import com.pribevel.enums.EHint
import com.pribevel.enums.ESocialNetwork
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.fragments.questions.QuestionFragment
import com.pribevel.helpers.IntentHelper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The word screen on level 1 of the sample's word topic "Words" (topic 1): SUN (question 101),
 * then TREE (102), APPLE and SEA.
 */
@RunWith(RobolectricTestRunner::class)
class WordQuestionTest {
    private val game = GameTestHelper()
    /**
     * A getter, so game.component is read on each use rather than when the test object is built.
     */
    private val prefs get() = game.component.preferencesManager

    @After
    fun tearDown() = game.close()

    @Test
    fun wrongAnswerMarksTheBlocksWrongAndStoresNothing() {
        game.launch()
        openSun()
        val screen = screen()
        // The snapshot is taken only once the opened status is stored, so the later equality shows
        // that the wrong try wrote nothing.
        game.waitFor("SUN stored as opened") { stored(101).status == 1 }
        val opened = stored(101)
        type("NUS")

        val wrong = ContextCompat.getColor(game.activity, R.color.word_wrong_letter_text_color)
        assertEquals(listOf(wrong, wrong, wrong), blocks().map { it.textView.currentTextColor })
        game.settle()
        assertEquals(opened, stored(101))
        // Each '#' is an empty slot: the three wrong letters never reach lastTry.
        assertEquals("###", opened.lastTry)
        assertEquals(0L, opened.solvingTime)
        assertSame(screen, screen())

        // A tap on a block gives its letter back to the keyboard and clears the marks.
        tapBlock(0)
        assertEquals("", blocks()[0].letter)
        // N went back to the keyboard while U and S stay on blocks, so exactly two keys remain
        // hidden.
        assertEquals(2, screen.binding.keyboardView.keyViews.count { !it.isShown })
        val normal = ContextCompat.getColor(game.activity, R.color.board_solution_letter_text_color)
        assertEquals(normal, blocks()[1].textView.currentTextColor)

        // A block bound again with no try ('#') shows no letter
        blocks()[1].bind(0, 'U', '#', 40, 40, 1, true)
        assertEquals("", blocks()[1].letter)
    }

    @Test
    fun rightAnswerStoresTheQuestionSolvedWithItsTimeAndMovesOn() {
        game.launch()
        openSun()
        type("SU")
        // More than a second passes both in real time and on the main looper, so solvingTime
        // reaches at least 1 whichever clock the timer reads.
        Thread.sleep(1_100)
        advance(1_100)
        type("N")

        game.waitFor("SUN stored solved") { stored(101).status == QuestionModel.STATUS_SOLVED }
        assertTrue(stored(101).solvingTime >= 1)
        game.waitFor("TREE") {
            // The move to the next question is posted with a delay, so each poll advances the
            // looper a little to let it run.
            advance(100)
            (game.currentFragment<Fragment>() as? QuestionFragment)?.viewModel?.wordQuestion?.questionId == 102
        }
        // The main screen is still directly below, so the move to TREE replaced the question
        // screen rather than stacking a second one.
        assertEquals(R.id.mainFragment, game.navController.previousBackStackEntry?.destination?.id)
        assertEquals(4, blocks().size)
    }

    @Test
    fun solvingTheLevelsLastUnsolvedQuestionLeavesTheScreen() {
        game.launch()
        // Questions 102 to 104 are given status 2, which leaves SUN as the level's only other
        // question that is not set that way.
        runBlocking { listOf(102, 103, 104).forEach { game.component.database.questionDao().updateQuestion(stored(it).copy(status = 2)) } }
        openSun()
        type("SUN")
        game.waitFor("main screen") {
            advance(100)
            game.navController.currentDestination?.id == R.id.mainFragment
        }
        assertEquals(QuestionModel.STATUS_SOLVED, stored(101).status)
    }

    @Test
    fun revealLetterHintShowsALetterForItsPriceAndNothingWithTooFewCoins() {
        game.launch()
        openSun()
        val coins = prefs.getCoins()
        chooseRevealLetter()
        game.waitFor("S revealed") { blocks()[0].isHintType() }
        assertEquals("S", blocks()[0].letter)
        assertEquals(coins - EHint.REVEAL_LETTER.rewardAmount, prefs.getCoins())
        assertEquals(0, screen().binding.keyboardView.keyViews.count { it.text == "S" && it.isShown })
        // '@' marks a slot filled by the hint, here the first letter, S.
        game.waitFor("hint stored") { stored(101).lastTry == "@##" }

        // Spending all but 10 coins leaves less than the 20 the hint costs.
        prefs.spendCoins(prefs.getCoins() - 10)
        chooseRevealLetter()
        game.settle()
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        assertTrue(dialog?.isShowing == true)
        assertEquals(game.activity.getString(R.string.not_enough_coins_message),
            dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(10, prefs.getCoins())
        // The refused hint reveals no block and changes no coins or stored try.
        assertFalse(blocks()[1].isHintType())
        assertEquals("@##", stored(101).lastTry)
    }

    @Test
    fun shareSendsTheQuestionPictureToTheChosenApp() {
        val instagram = ESocialNetwork.INSTAGRAM.packageName
        // With a package of that name installed, the share button has a target app to send to.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = instagram })
        game.launch()
        openSun()
        screen().binding.helpsLayout.findViewById<View>(R.id.instagram)!!.performClick()

        val sent = shadowOf(game.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals(instagram, sent.`package`)
        assertTrue(sent.hasExtra(Intent.EXTRA_STREAM))
    }

    /** Opens SUN from the main screen with the arguments its grid cell gives. */
    private fun openSun() {
        val bundle = IntentHelper.createQuestionBundle(ETopicType.TYPE_NORMAL, "Words", stored(101), 4)
        game.navController.navigate(R.id.questionFragment, bundle)
        game.waitFor("SUN") {
            (game.currentFragment<Fragment>() as? QuestionFragment)?.viewModel?.wordQuestion?.questionId == 101 &&
                blocks().size == 3
        }
    }

    private fun chooseRevealLetter() {
        screen().binding.helpsLayout.findViewById<View>(R.id.cvHints)!!.performClick()
        game.waitFor("hints dialog") { game.navController.currentDestination?.id == R.id.chooseHintDialogFragment }
        val hints = game.currentFragment<ChooseHintDialogFragment>().binding.hintsLayout
        // Only the reveal-letter hint is offered, with its price in the label.
        assertEquals(1, hints.childCount)
        assertEquals("Reveal a letter — 20 coins", (hints.getChildAt(0) as TextView).text.toString())
        hints.getChildAt(0).performClick()
        game.waitFor("word screen") { game.navController.currentDestination?.id == R.id.questionFragment }
    }

    /** Taps the keyboard's keys of [letters], one free key per letter. */
    private fun type(letters: String) = letters.forEach { letter ->
        screen().binding.keyboardView.keyViews.first { it.text == letter.toString() && it.isShown }.performClick()
        game.settle(50)
    }

    private fun tapBlock(position: Int) {
        // Lets pending layout and animation work run first, so the block's left, top, width and
        // height are current.
        advance(50)
        val block = blocks()[position]
        val board = screen().binding.questionView.findViewById<View>(R.id.solutionLayout)!!
        val x = block.left + block.width / 2f
        val y = block.top + block.height / 2f
        // A down and an up at the block's centre, sent to the solution layout, count as a tap on
        // that block.
        board.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
        board.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_UP, x, y, 0))
        game.settle(50)
    }

    private fun screen(): QuestionFragment = game.currentFragment()

    private fun blocks(): List<SolutionView> = screen().binding.questionView.blocks

    /**
     * Reads the English row; the !! makes a missing question fail the test at once.
     */
    private fun stored(questionId: Int): QuestionModel =
        runBlocking { game.component.database.questionDao().getQuestion("en", questionId) }!!

    /**
     * Runs every main-looper task that falls due within the next millis milliseconds of looper
     * time.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
