/*
 * Collects intent and navigation helpers: closing or restarting the app, opening social pages,
 * store listings and URLs, sharing, showing a question dialog and packing question arguments into
 * bundles. The social methods share one pattern: build a VIEW or SEND intent, confirm with
 * resolveActivity that some app handles it, then start it and return true. Otherwise they log any
 * exception and return false. The store, URL and app-launch methods catch failures themselves and
 * fall back to the browser or a toast.
 */
package com.pribevel.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavOptions
import com.pribevel.dataClasses.QuestionArgs
import com.pribevel.db.models.QuestionModel
import com.pribevel.dialogs.QuestionDialog
import com.pribevel.enums.ESocialNetwork
import com.pribevel.enums.ETopicType
import com.pribevel.findthedifference.R
import com.pribevel.utils.Logger
import com.pribevel.utils.MyUtils
import kotlin.system.exitProcess

object IntentHelper {
    fun closeApp(activity: Activity) {
        val clsName: String = IntentHelper::class.java.simpleName
        try {
            // Finishes this activity and all below it in the task before exitProcess ends the
            // process. exitProcess never returns, so the catch only sees errors thrown by these
            // two calls.
            activity.finishAffinity()
            exitProcess(0)
        } catch (ex: Exception) {
            Logger.logError(ex, "$clsName-> closeApp: TRY/CATCH ERROR - " + ex.message)
        }
    }

    fun createNavOptions(popUpToId: Int): NavOptions {
        // The popUpTo destination itself is popped too, because inclusive is true. Every
        // transition uses the platform fade animations.
        val navOptionsBuilder = NavOptions.Builder()
            .setPopUpTo(popUpToId, true)
            .setEnterAnim(android.R.anim.fade_in)
            .setExitAnim(android.R.anim.fade_out)
            .setPopEnterAnim(android.R.anim.fade_in)
            .setPopExitAnim(android.R.anim.fade_out)
        return navOptionsBuilder.build()
    }

    fun openFacebookPage(activity: Activity, fbPageId: String): Boolean {
        val clsName: String = IntentHelper::class.java.simpleName
        try {
            val uri = "fb://page/$fbPageId"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uri)
            val resolveInfo = activity.packageManager.resolveActivity(intent, 0)
            if (resolveInfo != null) {
                activity.startActivityForResult(intent, 0)
                return true
            }
        } catch (ex: Exception) {
            Logger.logError(ex, "$clsName-> openFacebookPage: TRY/CATCH ERROR - " + ex.message)
        }
        return false
    }

    fun openInstagramPage(activity: Activity, igUsername: String): Boolean {
        val clsName: String = IntentHelper::class.java.simpleName
        try {
            val uri = "http://www.instagram.com/_u/$igUsername"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            // Limiting the intent to the Instagram package means a browser cannot take it. If that
            // app is missing, resolution fails and false is returned.
            intent.setPackage(ESocialNetwork.INSTAGRAM.getPackageName())
            val resolveInfo = activity.packageManager.resolveActivity(intent, 0)
            if (resolveInfo != null) {
                activity.startActivityForResult(intent, 0)
                return true
            }
        } catch (ex: Exception) {
            Logger.logError(ex, "$clsName-> openInstagramPage: TRY/CATCH ERROR - " + ex.message)
        }
        return false
    }

    fun openPlayStoreListing(context: Context, appPackage: String) {
        val appPlayStoreUri = "https://play.google.com/store/apps/details?id=$appPackage"
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(appPlayStoreUri)
            // Pinning the Play Store package makes startActivity throw when the store is absent.
            // The catch then opens the same https link through openUrl.
            intent.setPackage("com.android.vending")
            context.startActivity(intent)
        } catch (exception: Exception) {
            openUrl(context, appPlayStoreUri)
        }
    }

    fun openPrivacyPolicy(context: Context, privacyPolicy: String) {
        openUrl(context, privacyPolicy)
    }

    fun openTiktokPage(activity: Activity, ttUsername: String): Boolean {
        val clsName: String = IntentHelper::class.java.simpleName
        try {
            val uri = "https://www.tiktok.com/@$ttUsername"
            var socialNetwork = ESocialNetwork.TIKTOK
            // TikTok Lite is chosen only when the main TikTok app is not installed. If neither is
            // present, the resolve check below fails.
            if (!MyUtils.isAppInstalled(activity, socialNetwork.getPackageName())) {
                socialNetwork = ESocialNetwork.TIKTOK_LITE
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage(socialNetwork.getPackageName())
            intent.data = Uri.parse(uri)
            val resolveInfo = activity.packageManager.resolveActivity(intent, 0)
            if (resolveInfo != null) {
                activity.startActivityForResult(intent, 0)
                return true
            }
        } catch (ex: Exception) {
            Logger.logError(ex, "$clsName-> openTiktokPage: TRY/CATCH ERROR - " + ex.message)
        }
        return false
    }

    fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK lets startActivity work from a non-activity context. When no app can show
            // the URL, the failure becomes a toast instead of a crash.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (exception: Exception) {
            MyUtils.showToast(context, context.getString(R.string.open_page_error_toast_message))
        }
    }

    fun openAppByPackage(activity: Activity, appPackage: String?) {
        try {
            val pm: PackageManager = activity.packageManager
            // A null package name, or an app with no launch intent, makes one of the !! checks
            // throw, and the catch turns that into a toast.
            activity.startActivity(pm.getLaunchIntentForPackage(appPackage!!)!!)
        } catch (e: Exception) {
            MyUtils.showToast(activity, activity.getString(R.string.open_app_error_toast_message))
        }
    }

    fun shareToWhatsapp(activity: Activity): Boolean {
        val clsName: String = IntentHelper::class.java.simpleName
        try {
            val shareAppLink = "https://applink.example/share_whatsapp"
            // R.string.share_text receives the app name and the share link as its format
            // arguments.
            val share = activity.getString(
                R.string.share_text, activity.getString(R.string.app_name), shareAppLink)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.setPackage(ESocialNetwork.WHATSAPP.getPackageName())
            intent.putExtra(Intent.EXTRA_TEXT, share)
            val resolveInfo = activity.packageManager.resolveActivity(intent, 0)
            if (resolveInfo != null) {
                activity.startActivityForResult(intent, 0)
                return true
            }
        } catch (ex: Exception) {
            Logger.logError(ex, "$clsName-> openWhatsappShare: TRY/CATCH ERROR - " + ex.message)
        }
        return false
    }

    fun restartActivity(activity: Activity) {
        // The intent is read before finish, so the same launch intent, with its extras, starts the
        // new instance.
        val intent: Intent = activity.intent
        activity.finish()
        activity.startActivity(intent)
    }

    fun showQuestionDialog(activity: Activity, question:QuestionModel){
        QuestionDialog(activity,question).show()
    }

    /**
     * Model topicId, levelNum, questionId and position are passed, then the level's question count.
     */
    fun createQuestionBundle(topicType: ETopicType, topicTitle: String, questionModel: QuestionModel, totalQuestions:Int): Bundle {
        // Everything travels under the single questionArgs key, so the screen reading the bundle
        // must use that same key.
        return bundleOf(
            "questionArgs" to QuestionArgs(
                questionModel.topicId ,topicType,
                topicTitle, questionModel.levelNum, questionModel.questionId,questionModel.position, totalQuestions,
            ),)
    }
    /**
     * Builds the same questionArgs bundle as createQuestionBundle, from the same fields.
     */
    fun createQuestionBundleForLevel(topicType: ETopicType, topicTitle: String, questionModel: QuestionModel, totalQuestions:Int): Bundle {
        return bundleOf(
            "questionArgs" to QuestionArgs(
                questionModel.topicId ,topicType,
                topicTitle, questionModel.levelNum, questionModel.questionId,questionModel.position, totalQuestions,
               ),)
    }

    fun createQuestionBundleWithInterstitial(topicType: ETopicType, topicTitle:String, questionModel: QuestionModel, shouldShowInterstitialAd:Boolean): Bundle {
        // Only the topic id, type, title and level number go into QuestionArgs here. The question
        // id, position and count are not passed, and the interstitial flag travels as a separate
        // shouldShowInterstitial entry.
        return bundleOf(
            "questionArgs" to QuestionArgs(
                questionModel.topicId ,topicType,
                topicTitle, questionModel.levelNum
            ),
            "shouldShowInterstitial" to shouldShowInterstitialAd)
    }
}
