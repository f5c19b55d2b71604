/*
 * Drives two dialogs under Robolectric. The lucky wheel must turn at least five full turns and
 * select the bitmap of the quarter under the top arrow. The question dialog must show the text of
 * question 201 of the "en" edition. The field helper reads private fields of LuckyWheelView by
 * reflection, so the test can record the selection and still run the fragment's own listener.
 */
package com.pribevel

import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView
import com.pribevel.customViews.LuckyWheelView
import com.pribevel.findthedifference.R
import com.pribevel.fragments.LuckyWheelDialogFragment
import com.pribevel.helpers.IntentHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val game = GameTestHelper()

    @After
    fun tearDown() = game.close()

    @Suppress("UNCHECKED_CAST")
    private fun <T> LuckyWheelView.field(name: String): T =
        LuckyWheelView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @Test
    fun spinTurnsTheWheelAndReportsTheItemUnderTheArrow() {
        game.launch()
        game.navController.navigate(R.id.action_global_luckyWheelDialogFragment)
        game.waitFor("lucky wheel") { game.navController.currentDestination?.id == R.id.luckyWheelDialogFragment }
        val dialog = game.currentFragment<LuckyWheelDialogFragment>()
        val wheel = dialog.binding.luckyWheel
        // The fragment's listener is saved before setOnItemSelectListener replaces it, and the new
        // listener calls it, so the dialog still handles the result.
        val fragmentListener = wheel.field<(Bitmap) -> Unit>("onItemSelectListener")
        val bitmaps = wheel.field<List<Bitmap>>("bitmaps")
        assertEquals(4, bitmaps.size)
        var selected: Bitmap? = null
        wheel.setOnItemSelectListener { selected = it; fragmentListener(it) }

        dialog.binding.btnSpin.performClick()
        // Robolectric runs the whole animation while the main looper idles.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(wheel.rotation >= 5 * 360f)
        // The arrow sits above the wheel: the segment under it is the one turned to the top.
        val angleUnderArrow = ((-wheel.rotation) % 360f + 360f) % 360f
        assertSame(bitmaps[(angleUnderArrow / 90f).toInt()], selected)
    }

    @Test
    fun questionDialogShowsTheQuestionText() {
        game.launch()
        val question = runBlocking { game.component.database.questionDao().getQuestion("en", 201) }!!
        IntentHelper.showQuestionDialog(game.activity, question)
        game.settle(100)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Which colour is this?", dialog.findViewById<TextView>(R.id.tvQuestion).text.toString())
    }
}
