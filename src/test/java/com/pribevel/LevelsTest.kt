/*
 * Drives the levels screens from the main screen's start button. A locked level shows how many
 * more answers it needs. Tapping it offers a purchase, and the level is stored as purchased only
 * after the purchase manager reports it bought. Each topic type opens its own question screen from
 * the level grid. The MC test writes the level's last try time straight into Room to choose
 * between starting the level and showing its retry dialog. Private helpers wrap
 * GameTestHelper.waitFor, so every step waits for a destination or a laid-out row before acting.
 */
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
import com.pribevel.fragments.questions.QuestionViewModel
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

/** Sample data: "Words" (4 questions in level 1), "Colours" (MC, topic 2), "Differences" (FTD). */
@RunWith(RobolectricTestRunner::class)
class LevelsTest {
    private val game = GameTestHelper()
    /**
     * These are getters, so each use reads from the component of the running application.
     */
    private val db get() = game.component.database
    private val purchases get() = game.component.purchaseManager

    @After
    fun tearDown() = game.close()

    @Test
    fun levelsUnlockDialogAndQuestionScreensByTopicType() {
        game.launch()
        start()
        openTopic("Words", R.id.levelsFragment)
        assertEquals("Level 1 0/4", text(row(R.id.rvLevels, 0), R.id.tvLevel, R.id.tvInfo))
        // 60% of level 1's 4 questions, rounded up
        assertEquals("Level 2 3 more answers to unlock", text(row(R.id.rvLevels, 1), R.id.tvLevel, R.id.tvInfo))

        // Tapping the locked row opens an AlertDialog. Its positive button asks for the purchase,
        // which here ends in State.Unavailable and leaves the row on the lock layout.
        row(R.id.rvLevels, 1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        game.settle()
        assertEquals(PurchaseManager.State.Unavailable, runBlocking { purchases.getStates().first() })
        assertFalse(level2Purchased())
        assertEquals(R.layout.item_level_lock, recycler(R.id.rvLevels).adapter!!.getItemViewType(1))
        // Once setPurchasedForTest reports the level as bought, the row's view type switches from
        // item_level_lock to item_level_open, and the Room row is marked purchased.
        purchases.setPurchasedForTest(EIabProduct.OPEN_LOCKED_LEVEL)
        game.waitFor("open") { recycler(R.id.rvLevels).adapter!!.getItemViewType(1) == R.layout.item_level_open }
        assertTrue(level2Purchased())

        // Back returns to the topics screen, so Words is opened again from there.
        game.activity.onBackPressedDispatcher.onBackPressed()
        openTopic("Words", R.id.levelsFragment)
        openFirstLevelQuestion(4, R.id.questionFragment)

        // Passing false keeps topicsFragment itself on the stack, so the topics screen shows next.
        game.navController.popBackStack(R.id.topicsFragment, false)
        openTopic("Differences", R.id.levelsFragment)
        openFirstLevelQuestion(2, R.id.questionFtdFragment)
    }

    @Test
    fun mcLevelStartsPastTheWaitElseShowsRetryDialog() {
        game.launch()
        // A try 31 minutes ago is past the MC wait, so the first tap starts the level directly.
        // The later 1-minute try is still within it.
        triedMinutesAgo(31)
        start()
        openTopic("Colours", R.id.levelsMcFragment)
        row(R.id.rvLevels, 0).performClick()
        at(R.id.questionMcFragment)

        // A game asking for the levels' update reloads them: one question solved, tried 1 minute ago
        runBlocking { db.questionDao().run { updateQuestion(getQuestion("en", 201)!!.apply { status = 2 }) } }
        triedMinutesAgo(1)
        // This marks the MC levels for reloading, so popping back to levelsMcFragment shows the
        // new score.
        game.activity.mainSharedViewModel.markLevelNeedToBeUpdated(2, QuestionViewModel.QuestionType.MC, false)
        game.navController.popBackStack()
        at(R.id.levelsMcFragment)
        game.waitFor("33%") { text(row(R.id.rvLevels, 0), R.id.tvInfo) == "Score 33%" }

        row(R.id.rvLevels, 0).performClick()
        at(R.id.levelsMcRetryDialogFragment)
        val dialog = game.currentFragment<LevelsMcRetryDialogFragment>().binding
        // The regex accepts 28 or 29 minutes left after a try 1 minute ago, so the check holds at
        // whichever second the clock is read.
        assertTrue(dialog.tvTimeLeft.text.toString(), Regex("in 2[89]:").containsMatchIn(dialog.tvTimeLeft.text))
        dialog.btnRetry.performClick()
        at(R.id.questionMcFragment)
    }

    private fun level2Purchased() = runBlocking { db.levelDao().getLevel("en", 1, 2)!!.isPurchased }

    /**
     * Moves the level's last try time the given number of minutes into the past, at 60000 ms per
     * minute.
     */
    private fun triedMinutesAgo(minutes: Long) = runBlocking {
        db.levelDao().updateLastTry("en", 1, 2, System.currentTimeMillis() - minutes * 60_000)
    }

    private fun start() = game.currentFragment<MainFragment>().binding.startButton.performClick()

    private fun openTopic(title: String, levels: Int) {
        at(R.id.topicsFragment)
        val topics = game.currentFragment<TopicsFragment>().binding.layoutTopics
        // The lambda queries the children again on each poll, because the topic rows may appear
        // after the screen does.
        val row = { (0 until topics.childCount).map { topics.getChildAt(it) }.firstOrNull { text(it) == title } }
        game.waitFor(title) { row() != null }
        row()!!.performClick()
        at(levels)
    }

    private fun openFirstLevelQuestion(questions: Int, screen: Int) {
        row(R.id.rvLevels, 0).performClick()
        at(R.id.allQuestionsFragment)
        game.waitFor("questions") { recycler(R.id.rvQuestions).adapter!!.itemCount == questions }
        // A card whose holder has no position yet ignores the tap
        recycler(R.id.rvQuestions).run { adapter!!.createViewHolder(this, R.layout.item_question) }
            .itemView.findViewById<View>(R.id.cvQuestion)!!.performClick()
        // Row 1 is the second card. Words opens questionFragment and Differences opens
        // questionFtdFragment.
        row(R.id.rvQuestions, 1).findViewById<View>(R.id.cvQuestion)!!.performClick()
        at(screen)
    }

    private fun at(destination: Int) =
        game.waitFor(game.name(destination)) { game.navController.currentDestination?.id == destination }

    private fun recycler(id: Int): RecyclerView =
        game.currentFragment<ViewBindingFragment<*>>().requireView().findViewById(id)!!

    /**
     * Each poll measures and lays out the list at 1920 by 1920 before asking for the holder, so
     * rows exist to be found.
     */
    private fun row(id: Int, position: Int): View {
        game.waitFor("row $position") {
            recycler(id).run {
                val size = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
                measure(size, size)
                layout(0, 0, 1920, 1920)
                findViewHolderForAdapterPosition(position) != null
            }
        }
        return recycler(id).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * With no ids, this reads the view's own text. Otherwise it joins the given children's texts
     * with spaces, as in "Level 1 0/4".
     */
    private fun text(view: View, vararg ids: Int): String =
        (if (ids.isEmpty()) listOf(view) else ids.map { view.findViewById<View>(it)!! })
            .joinToString(" ") { (it as TextView).text.toString() }
}
