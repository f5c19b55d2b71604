/*
 * Tests the splash screen's first fetch and its dialogs, resuming a stored started question, the
 * move of Realm progress into Room with its loader, and the main screen's controls. Each test
 * starts from a fresh MainActivity on the sample data. Most start through GameTestHelper.launch.
 * The rest set the base URL themselves or insert into Realm before launching. click settles the
 * looper for 50 ms so navigation and dialogs happen before the asserts. relaunch destroys the
 * activity and builds a new one over the same preferences and database.
 */
package com.pribevel

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pribevel.activities.MainActivity
import com.pribevel.billing.PurchaseManager
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.EIabProduct
import com.pribevel.enums.EQuestionImageType
import com.pribevel.findthedifference.R
import com.pribevel.fragments.main.MainFragment
import com.pribevel.service.MigrationDbService
import com.pribevel.utils.AppUtils
import com.pribevel.utils.MyUtils
import com.skydoves.balloon.Balloon
import com.sun.net.httpserver.HttpServer
import io.realm.Realm
import io.realm.RealmConfiguration
import java.net.InetSocketAddress
import java.security.Permission
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The splash screen (first download, its dialogs, resuming a question) and the main screen's
 * controls, from the app's start with the sample data ("en": 3 topics, "fr": 1 topic).
 */
@RunWith(RobolectricTestRunner::class)
class SplashMainTest {
    private val game = GameTestHelper()
    private val prefs get() = game.component.preferencesManager
    /**
     * This second HTTP server is created only by serveSampleWithMinVersion and stopped in
     * tearDown.
     */
    private var versionServer: HttpServer? = null

    @After
    fun tearDown() {
        game.close()
        versionServer?.stop(0)
    }

    @Test
    fun startOpensTopicsAndSettingsOpensSettings() {
        game.launch()
        click(R.id.startButton)
        game.waitFor("topics") { game.navController.currentDestination?.id == R.id.topicsFragment }
        game.navController.popBackStack()
        game.waitFor("main") { game.navController.currentDestination?.id == R.id.mainFragment }
        click(R.id.settingsButton)
        game.waitFor("settings") { game.navController.currentDestination?.id == R.id.settingsFragment }
    }

    @Test
    fun failedDownloadShowsDialogWhoseButtonRetries() {
        // A 500 status on every request makes the first fetch fail. launch(null) does not wait for
        // the splash to leave.
        game.server.failWithStatus = 500
        game.launch(null)
        game.waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            game.activity.getString(R.string.app_need_internet_connection_on_first_launch_dialog_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        assertEquals(R.id.splashFragment, game.navController.currentDestination?.id)

        // Clearing the status before pressing the button lets the retry fetch succeed and reach
        // the main screen.
        game.server.failWithStatus = null
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        game.waitFor("main after retry") { game.navController.currentDestination?.id == R.id.mainFragment }
    }

    @Test
    fun newerMinVersionShowsMustUpdateWhoseButtonOpensStoreAndCloses() {
        // The served data asks for minVersionCode 2, which makes the splash show the must-update
        // dialog instead of the main screen.
        prefs.setGameDataBaseUrl(serveSampleWithMinVersion(2))
        game.controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        game.waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            game.activity.getString(R.string.app_must_update_dialog_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )

        // closeApp ends the process; here the exit is refused instead.
        System.setSecurityManager(object : SecurityManager() {
            // Every other permission check passes, so only the exit call is refused with an
            // exception.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            game.settle(50)
        } finally {
            System.setSecurityManager(null)
        }
        // The store intent was started before the exit attempt, and the activity is left
        // finishing.
        val store = shadowOf(game.activity).nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=com.pribevel.findthedifference", store.dataString)
        assertTrue(game.activity.isFinishing)
    }

    @Test
    fun storedOpenedQuestionIsResumedOnNextStart() {
        game.launch()
        val dao = game.component.database.questionDao()
        // Status 1 marks question 102 as started, so the next start navigates straight to it.
        runBlocking { dao.updateQuestion(dao.getQuestion("en", 102)!!.apply { status = 1 }) }
        relaunch()
        game.waitFor("word question") { game.navController.currentDestination?.id == R.id.questionFragment }
        // The resumed screen gets its QuestionArgs under the key "questionArgs". They carry the
        // question's id and its number in the level.
        val args = game.navController.currentBackStackEntry!!.arguments!!.getParcelable<QuestionArgs>("questionArgs")!!
        assertEquals(102, args.questionId)
        assertEquals(2, args.questionNum)
    }

    @Test
    fun migrationShowsLoaderThenCopiesRealmProgressAndHidesIt() {
        // This "en" question, with status 2 and solvingTime 42, is placed in Realm to be copied.
        val config = startMigrationOf(QuestionModel(101, "en", 1, 1, 1, EQuestionImageType.TYPE_NORMAL, status = 2, solvingTime = 42))
        // Waits until the service reports it has stopped and the loader is no longer VISIBLE.
        game.waitFor("migration end") { !MigrationDbService.isRunning() && view(R.id.loaderLayout).visibility != View.VISIBLE }

        val question = runBlocking { game.component.database.questionDao().getQuestion("en", 101)!! }
        assertEquals(2, question.status)
        assertEquals(42L, question.solvingTime)
        // After the copy, the old Realm is left empty.
        assertTrue(Realm.getInstance(config).use { it.isEmpty() })
    }

    @Test
    fun migrationEndingWhileTheAppIsAwayHidesTheLoaderOnReturn() {
        startMigrationOf(QuestionModel(101, "en", 1, 1, 1, EQuestionImageType.TYPE_NORMAL, status = 2))
        // The activity is paused and stopped before the service ends, so the end arrives while it
        // is away. On start and resume, the loader must already be INVISIBLE.
        game.controller.pause().stop()
        game.waitFor("migration end") { !MigrationDbService.isRunning() }
        game.controller.start().resume()
        assertEquals(View.INVISIBLE, view(R.id.loaderLayout).visibility)
    }

    @Test
    fun rewardLongPressAddsCoinsAndHideRefreshesHeader() {
        game.launch()
        val coins = prefs.getCoins()
        // A long press on hideIcon adds 10000 coins to the stored total at once.
        view(R.id.hideIcon).performLongClick()
        assertEquals(coins + 10000, prefs.getCoins())

        // After hideButton, the header text is polled until it shows the new total.
        click(R.id.hideButton)
        game.waitFor("header coins") {
            game.activity.findViewById<TextView>(R.id.tvCoins).text.toString() == (coins + 10000).toString()
        }
    }

    @Test
    fun premiumIconOpensUnpaidPurchaseAndHidesAfterPurchase() {
        game.launch()
        game.waitFor("premium icon") { view(R.id.ivPremium).visibility == View.VISIBLE }
        click(R.id.ivPremium)
        // Waits for the purchase manager to report Unavailable, the state an unpaid purchase
        // reaches in these tests.
        game.waitFor("purchase screen") {
            runBlocking { game.component.purchaseManager.getStates().first() } == PurchaseManager.State.Unavailable
        }
        // Reporting PREMIUM as bought hides the icon with GONE.
        game.component.purchaseManager.setPurchasedForTest(EIabProduct.PREMIUM)
        game.waitFor("icon hidden") { view(R.id.ivPremium).visibility == View.GONE }
    }

    @Test
    fun signInStartsTheSignInStandIn() {
        game.launch()
        click(R.id.signInButton)
        // The sign-in button starts an activity for a result, whose intent carries the sign-in
        // action.
        val intent = shadowOf(game.activity).nextStartedActivityForResult.intent
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", intent.action)
    }

    @Test
    fun dbTypeChosenInDialogIsKeptAndItsSingleTopicOpensOnStart() {
        // The action-key intent makes the main screen show the db type balloon. The pending action
        // list is empty by the time it shows.
        game.launch(intent = Intent(AppUtils.getActionKey(RuntimeEnvironment.getApplication())))
        game.waitFor("new db type balloon") { dbTypeBalloon()?.isShowing == true }
        assertTrue(game.component.actionManager.getPendingActions().isEmpty())

        click(R.id.changeDbTypeLayout)
        game.waitFor("dialog") { game.navController.currentDestination?.id == R.id.changeDbTypeDialogFragment }
        val rows = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.dbTypesLayout)
        (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.single { it.text == "Français" }.performClick()
        assertEquals("fr", prefs.getCurrentDbTypeCode())
        assertTrue(game.activity.isFinishing)

        relaunch()
        game.waitFor("main") { game.navController.currentDestination?.id == R.id.mainFragment }
        assertEquals("fr", prefs.getCurrentDbTypeCode())
        click(R.id.startButton)
        // "fr" has a single topic, so start opens its levels directly instead of the topics
        // screen.
        game.waitFor("levels of Mots") { game.navController.currentDestination?.id == R.id.levelsFragment }
    }

    @Test
    fun backTwiceExits() {
        game.launch()
        // The first back shows the toast and keeps the activity. The second finishes it.
        game.activity.onBackPressed()
        game.settle(50)
        assertEquals(game.activity.getString(R.string.click_again_to_exit_toast_message), ShadowToast.getTextOfLatestToast())
        assertFalse(game.activity.isFinishing)
        game.activity.onBackPressed()
        assertTrue(game.activity.isFinishing)
    }

    /**
     * tooltipBalloon is a private field of MainFragment, read by reflection. It gives null when no
     * balloon is set.
     */
    private fun dbTypeBalloon(): Balloon? = MainFragment::class.java.getDeclaredField("tooltipBalloon")
        .apply { isAccessible = true }.get(game.currentFragment<MainFragment>()) as Balloon?

    /**
     * Keeps [question] in the old Realm of "en", launches the app and runs the migration service
     * that the main screen starts, whose loader shows; returns that Realm's configuration.
     */
    private fun startMigrationOf(question: QuestionModel): RealmConfiguration {
        // The question is inserted in one transaction, and use closes the Realm instance before
        // the app launches.
        val config = MyUtils.getRealmConfigForDbTypeCode("en").build()
        Realm.getInstance(config).use { realm -> realm.executeTransaction { it.insert(question) } }
        game.launch()
        // The main screen only started MigrationDbService. Robolectric records a started service
        // without running it, so the test builds the service from the recorded intent and delivers
        // its start command.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(MigrationDbService::class.java.name, started.component!!.className)

        Robolectric.buildService(MigrationDbService::class.java, started).create().startCommand(0, 1)
        // The loader stays VISIBLE while the migration runs.
        assertEquals(View.VISIBLE, view(R.id.loaderLayout).visibility)
        return config
    }

    private fun view(id: Int): View = game.activity.findViewById<View>(id)!!

    private fun click(id: Int) {
        view(id).performClick()
        game.settle(50)
    }

    private fun relaunch() {
        // setup runs create, start, resume and visible on the new activity.
        game.controller.pause().stop().destroy()
        game.controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Serves the sample games_data.json with another minVersionCode. */
    private fun serveSampleWithMinVersion(version: Int): String {
        // Replaces "minVersionCode": 1, with any spaces after the colon, by the given version,
        // then encodes the text to bytes for the response.
        val json = javaClass.classLoader!!.getResource("games/data/games_data.json")!!.readText()
            .replace(Regex("\"minVersionCode\": *1"), "\"minVersionCode\": $version").toByteArray()
        // Port 0 picks a free loopback port. Every path gets the same JSON with status 200.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, json.size.toLong())
            exchange.responseBody.use { it.write(json) }
        }
        server.start()
        versionServer = server
        // The returned base URL ends in a slash and is stored as the app's game data URL.
        return "http://127.0.0.1:${server.address.port}/"
    }
}
