package com.pribevel.utils

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import com.pribevel.db.models.QuestionModel
import com.pribevel.enums.EQuestionImageType
import com.pribevel.enums.ESharePlatform
import com.pribevel.helpers.BitmapHelper
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

object AppUtils {
    /**
     * Sub-folder of the cache dir that shared images are written to; res/xml/share_paths.xml
     * exposes it through the FileProvider.
     */
    private const val SHARE_FOLDER = "shared_images"

    /**
     * Language of the current default locale, which LocaleContextHelper sets to the language of
     * the current db type.
     */
    val currentLanguage: String
        get() = getLanguageCode()

    fun getLanguageCode(): String = Locale.getDefault().language

    /**
     * On Android 11+ a package is only visible here when the manifest declares it in <queries>.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun showToast(context: Context?, text: String) {
        if (context == null) return
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Key of the pending action that shows the "new db type" balloon on the main screen.
     */
    fun getActionKey(app: Application): String = "${app.packageName}.action.new_db_type"

    /**
     * Draws view into a PNG in the cache dir and sends it with ACTION_SEND to the platform's app.
     * Needs a FileProvider with authority "<applicationId>.fileprovider" and
     * @xml/share_paths in the manifest. Failures are logged.
     */
    fun shareQuestion(context: Context, question: QuestionModel, platform: ESharePlatform, view: View) {
        if (question.questionImageType == EQuestionImageType.TYPE_EMOJI) {
            shareBitmap(context, question, platform, BitmapHelper.createTextBitmap(question.questionTxt))
        } else if (view.width <= 0 || view.height <= 0) {
            Logger.log("AppUtils-> shareQuestion: view is not laid out")
        } else {
            shareBitmap(context, question, platform, view.drawToBitmap())
        }
    }

    /** Writes [bitmap] to the cache and sends it to the platform's app. */
    fun shareBitmap(context: Context, question: QuestionModel, platform: ESharePlatform, bitmap: Bitmap) {
        try {
            val folder = File(context.cacheDir, SHARE_FOLDER)
            folder.mkdirs()
            val file = File(folder, "question_${question.questionId}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            bitmap.recycle()

            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                setPackage(platform.socialNetwork.packageName)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.logError(e, "AppUtils-> shareBitmap: ${platform.socialNetwork.packageName} is not installed")
        } catch (e: Exception) {
            Logger.logError(e, "AppUtils-> shareBitmap: ${e.message}")
        }
    }
}
