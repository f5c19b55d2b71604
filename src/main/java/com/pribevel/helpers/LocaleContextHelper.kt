/*
 * Resolves which language or database type the app uses and applies it to a Context. wrapContext
 * reads the saved database type code from shared preferences and maps it to a language. On Android
 * N and later it then builds a new configuration context; on older versions it updates the
 * existing resources in place. Both paths also change the process-wide default Locale.
 */
package com.pribevel.helpers

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.pribevel.enums.EDbType
import com.pribevel.enums.EDbTypeCategory
import com.pribevel.enums.getLanguageCodeForDbTypeCode
import com.pribevel.utils.AppConstants
import com.pribevel.utils.MyUtils
import java.util.Locale

object LocaleContextHelper {
    private fun getSavedLanguage(context: Context): String {
        val prefs = context.getSharedPreferences(
            "SharedPreferences", Context.MODE_PRIVATE
        )
        val currentDbTypeCode = prefs.getString("currentDbTypeCode", "")
        // A missing or empty saved code falls back to the user's language code. Any other code is
        // mapped to its language.
        return if (currentDbTypeCode == null || currentDbTypeCode.isEmpty()) {
            MyUtils.getUserLanguageCode()
        } else {
            getLanguageCodeForDbTypeCode(currentDbTypeCode)
        }
    }

    private fun createLocalizedContext(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        // Working on a copy leaves the original context's configuration unchanged, and the
        // localized context is a new object.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }

    // This method is suppressed because it was only meant to handle older devices (pre-Nougat)
    @Suppress("DEPRECATION")
    private fun updateLocaleLegacy(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        // Here the resources' own configuration is changed in place and the same context is
        // returned.
        val configuration = resources.configuration
        configuration.locale = locale
        configuration.setLayoutDirection(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    /**
     * With a LANGUAGE category the user's language code is checked; otherwise the code mapped from
     * the user's country is checked. Any code absent from DB_TYPE_LIST yields DEFAULT_DB_TYPE's
     * code.
     */
    fun getLanguageCode(context: Context): String {
        // Falls back to the default db type when the resolved code is not supported
        val languagePrefix: String = if (AppConstants.DB_TYPE_CATEGORY == EDbTypeCategory.LANGUAGE) MyUtils.getUserLanguageCode() else MyUtils.getCodeByCountry(
            MyUtils.getUserCountryCode(context))
        return if (!isSupportedDbTypeCode(languagePrefix)) AppConstants.DEFAULT_DB_TYPE.code else languagePrefix
    }

    fun isSupportedDbTypeCode(dbTypeCode:String):Boolean{
        val supportedDbCodes: List<String> = AppConstants.DB_TYPE_LIST.map {it.code}
        // Exact, case-sensitive string match against the codes in DB_TYPE_LIST.
        return supportedDbCodes.any { it == dbTypeCode }
    }

    fun isRtlDbTypeCode(currentDbTypeCode:String):Boolean{
        return currentDbTypeCode == EDbType.IW.code
                || currentDbTypeCode == EDbType.AR.code
                || currentDbTypeCode == EDbType.ISRAEL.code
    }

    fun wrapContext(context: Context): Context {
        val language = getSavedLanguage(context)
        return wrapContextWithLanguage(context, language)
    }

    fun wrapContextWithLanguage(context: Context, language: String): Context {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createLocalizedContext(context, language)
        } else {
            updateLocaleLegacy(context, language)
        }
    }
}
