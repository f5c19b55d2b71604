package com.pribevel

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pribevel.billing.PurchaseManager
import com.pribevel.enums.EIabProduct
import com.pribevel.findthedifference.R
import com.pribevel.fragments.ViewBindingFragment
import com.pribevel.fragments.levels.LevelsMcRetryDialogFragment
import com.pribevel.fragments.main.MainFragment
import com.pribevel.fragments.topics.TopicsFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Topics, levels, all-questions and the MC retry dialog, from the app's start with the sample
 * data: "Words" (normal, level 1 of 4 questions, level 2), "Colours" (MC), "Differences" (FTD).
 */
@RunWith(RobolectricTestRunner::class)
class LevelsTest {
    private val game = GameTestHelper()
    private val levelDao get() = game.component.database.levelDao()

    @After
    fun tearDown() = game.close()

    @Test
    fun wordTopicShowsOpenAndLockedLevelsAndItsQuestionsOpenTheWordScreen() {
        game.launch()
        openTopic("Words", R.id.levelsFragment)

        val level1 = row(R.id.rvLevels, 0)
        assertEquals("Level 1", text(level1, R.id.tvLevel))
        assertEquals("0/4", text(level1, R.id.tvProgress))
        // Level 2 needs 60% of level 1's 4 questions, rounded up: 3 answers.
        val level2 = row(R.id.rvLevels, 1)
        assertEquals("Level 2", text(level2, R.id.tvLevel))
        assertEquals("3 more answers to unlock", text(level2, R.id.tvQuestionsLeft))

        level1.performClick()
        game.waitFor("all questions") { game.navController.currentDestination?.id == R.id.allQuestionsFragment }
        val grid = recycler(R.id.rvQuestions)
        game.waitFor("4 questions") { grid.adapter?.itemCount == 4 && grid.adapter?.getItemViewType(0) == R.layout.item_question }

        row(R.id.rvQuestions, 0).findViewById<View>(R.id.cvQuestion).performClick()
        game.waitFor("word question screen") { game.navController.currentDestination?.id == R.id.questionFragment }
    }

    @Test
    fun ftdQuestionOpensTheFindTheDifferenceScreen() {
        game.launch()
        openTopic("Differences", R.id.levelsFragment)
        row(R.id.rvLevels, 0).performClick()
        game.waitFor("all questions") { game.navController.currentDestination?.id == R.id.allQuestionsFragment }
        game.waitFor("questions") { recycler(R.id.rvQuestions).adapter?.getItemViewType(0) == R.layout.item_question }

        row(R.id.rvQuestions, 1).findViewById<View>(R.id.cvQuestion).performClick()
        game.waitFor("FTD question screen") { game.navController.currentDestination?.id == R.id.questionFtdFragment }
    }

    @Test
    fun lockedLevelConfirmStaysLockedUnpaidAndOpensOnlyOnAPurchase() {
        game.launch()
        openTopic("Words", R.id.levelsFragment)
        row(R.id.rvLevels, 1).performClick()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        game.settle()

        assertEquals(PurchaseManager.State.Unavailable, runBlocking { game.component.purchaseManager.getStates().first() })
        assertFalse(runBlocking { levelDao.getLevel("en", 1, 2) }!!.isPurchased)
        assertEquals("3 more answers to unlock", text(row(R.id.rvLevels, 1), R.id.tvQuestionsLeft))

        // Only a purchase reported by the store opens the level chosen in the dialog.
        game.component.purchaseManager.setPurchasedForTest(EIabProduct.OPEN_LOCKED_LEVEL)
        game.waitFor("level 2 open") { recycler(R.id.rvLevels).adapter?.getItemViewType(1) == R.layout.item_level_open }
        assertTrue(runBlocking { levelDao.getLevel("en", 1, 2) }!!.isPurchased)
    }

    @Test
    fun mcLevelWithinTheWaitShowsTheRetryDialogWhoseRetryStartsIt() {
        game.launch()
        triedMinutesAgo(1)
        openTopic("Colours", R.id.levelsMcFragment)
        row(R.id.rvLevels, 0).performClick()

        game.waitFor("retry dialog") { game.navController.currentDestination?.id == R.id.levelsMcRetryDialogFragment }
        val dialog = game.currentFragment<LevelsMcRetryDialogFragment>()
        assertTrue(dialog.binding.tvTimeLeft.text.toString(), dialog.binding.tvTimeLeft.text.contains("29:"))

        dialog.binding.btnRetry.performClick()
        game.waitFor("MC question screen") { game.navController.currentDestination?.id == R.id.questionMcFragment }
    }

    @Test
    fun mcLevelPastTheWaitStarts() {
        game.launch()
        triedMinutesAgo(31)
        openTopic("Colours", R.id.levelsMcFragment)
        row(R.id.rvLevels, 0).performClick()

        game.waitFor("MC question screen") { game.navController.currentDestination?.id == R.id.questionMcFragment }
    }

    /** Level 1 of "Colours" (topic 2) was last played [minutes] ago; the retry wait is 30 minutes. */
    private fun triedMinutesAgo(minutes: Long) = runBlocking {
        levelDao.updateLastTry("en", 1, 2, System.currentTimeMillis() - minutes * 60_000)
    }

    private fun openTopic(title: String, levelsDestination: Int) {
        game.currentFragment<MainFragment>().binding.startButton.performClick()
        game.waitFor("topics") { game.navController.currentDestination?.id == R.id.topicsFragment }
        val topics = game.currentFragment<TopicsFragment>().binding.layoutTopics
        game.waitFor("topic $title") { (0 until topics.childCount).any { text(topics.getChildAt(it)) == title } }
        (0 until topics.childCount).map { topics.getChildAt(it) }.first { text(it) == title }.performClick()
        game.waitFor("levels of $title") { game.navController.currentDestination?.id == levelsDestination }
    }

    private fun recycler(id: Int): RecyclerView =
        game.currentFragment<ViewBindingFragment<*>>().requireView().findViewById(id)

    /** The laid-out row at [position] of the current screen's list [id]. */
    private fun row(id: Int, position: Int): View {
        game.waitFor("row $position") {
            val list = recycler(id)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(position) != null
        }
        return recycler(id).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int = View.NO_ID): String =
        ((if (id == View.NO_ID) view else view.findViewById<View>(id)) as TextView).text.toString()
}
